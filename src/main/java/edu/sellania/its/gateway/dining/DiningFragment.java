/*
 * Shows a list of dining locations downloaded from an XML feed and opens a detail screen for the
 * tapped entry. When the view is created, it does one of three things: reports a missing
 * connection, starts loadingTask to fetch and parse the feed, or reuses the adapter from an
 * earlier load. loadingTask downloads and parses on a background thread, adding one
 * DiningLocationInfo per item element to listOfLocations. Back on the UI thread, it sorts that
 * list by name, builds the adapter and attaches the click listener. The listener copies the chosen
 * location's fields into a Bundle for DiningDetailFragment.
 */
package edu.sellania.its.gateway.dining;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.orhanobut.logger.Logger;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.CPApplication;
import edu.sellania.its.gateway.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * DiningFragment defines the initial view for the Dining feature, listing the dining locations.
 * Uses loadingTask in order to parse XML info from the feedlist URL
 */

public class DiningFragment extends BaseFragment {

    private final String feedlist = "https://m.campus.example/r/dininglocations";
    private DiningAdapter adapter;
    /**
     * Collects open-day abbreviations while the seven time tags of one item are parsed. It is
     * stored on that item and emptied after the seventh tag.
     */
    private String daysOpen = "";
    /**
     * Filled only by loadingTask. It lives on the fragment instance, so when the view is recreated
     * and the list is not empty, the download is skipped.
     */
    private ArrayList<DiningLocationInfo> listOfLocations = new ArrayList<DiningLocationInfo>();
    private ListView diningFeedsList;
    private AdapterView.OnItemClickListener itemClickListener;

    public DiningFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.general_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        diningFeedsList = (ListView) view.findViewById(R.id.mainList);

        // Uses position as a direct index into listOfLocations, so rows must appear in the list's
        // order.
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> hoursList = new ArrayList<String>();
                // Copies the week array into an ArrayList because the Bundle carries it through
                // putStringArrayList.
                for (int i=0; i < listOfLocations.get(position).getWeek().length; i++)
                    hoursList.add(listOfLocations.get(position).getWeek()[i]);

                Bundle args = new Bundle();
                args.putString("feedSelection", listOfLocations.get(position).getLink());
                args.putString("feedName", listOfLocations.get(position).getName());
                args.putStringArrayList("hoursList", hoursList);
                args.putString("buildingNumber", listOfLocations.get(position).getBuildingNumber());
                args.putString("locationName", listOfLocations.get(position).getLocationName());
                args.putString("phoneNumber", listOfLocations.get(position).getPhoneNumber());
                args.putString("daysOpen", listOfLocations.get(position).getDaysOpen());
                args.putDouble("locationLatitude", listOfLocations.get(position).getBuildingLatitude());
                args.putDouble("locationLongitude", listOfLocations.get(position).getBuildingLongitude());

                parentActivity.getBackStack().add(new DiningDetailFragment(), args, this);
            }
        };

        // An offline device gets only a message. An empty list triggers a fresh download.
        // Otherwise the adapter from the previous load is reattached.
        if (!getApplication().isOnline())
            displayMessage("No internet connection");
        else if (listOfLocations.isEmpty())
            new loadingTask().execute(feedlist);
        else {
            diningFeedsList.setAdapter(adapter);
            diningFeedsList.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Runs the download and parsing in doInBackground and touches the views only in onPreExecute
     * and onPostExecute, which run on the UI thread.
     */
    private class loadingTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... urls) {
            // Stays null when the request fails or returns a non-200 status. The parse step below
            // then runs with it, and any exception there is caught and logged.
            InputStream inputStream = null;
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse response = httpclient.execute(new HttpGet(urls[0]));
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // Holds the whole response body in memory and gives it to the parser as UTF-8
                    // bytes.
                    inputStream = new ByteArrayInputStream(out.toString().getBytes("UTF-8"));
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    // Closes the content first to release the connection. The exception is caught
                    // just below, which leaves inputStream null.
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
            // Runs whether the request succeeded or not, because every exception above is caught.
            httpclient.getConnectionManager().shutdown();

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(inputStream, "UTF-8");

                // Start parsing XML using XMLPullParser
                int eventType = xpp.getEventType();
                // currIndex stays -1 until the first item tag. dayIndex counts time tags from 0
                // (Sunday) to 6 (Saturday).
                int currIndex = -1;
                int dayIndex = 0;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // Move index up to add new values to next available DiningLocationInfo
                            // in arraylist.
                            if ("item".equalsIgnoreCase(xpp.getName())) {
                                // Each item tag appends an empty location. Every tag after it
                                // fills that last entry until the next item arrives.
                                listOfLocations.add(new DiningLocationInfo());
                                currIndex++;
                            }

                            if (currIndex >= 0) { // skip tags that appear before the first item
                                // Switches through the different important tags
                                String tag = xpp.getName().toLowerCase();
                                DiningLocationInfo locationInfo = listOfLocations.get(currIndex);

                                switch (tag) {
                                    case "name":
                                        // nextText consumes the element's text and moves to its
                                        // end tag. Only name is trimmed.
                                        locationInfo.setName(xpp.nextText().trim());
                                        break;
                                    case "link":
                                        locationInfo.setLink(xpp.nextText());
                                        break;
                                    case "location_name":
                                        locationInfo.setLocationName(xpp.nextText());
                                        break;
                                    case "number":
                                        locationInfo.setPhoneNumber(xpp.nextText());
                                        break;
                                    case "building_number":
                                        locationInfo.setBuildingNumber(xpp.nextText());
                                        break;
                                    case "coordinates":
                                        // A value such as "40.1,-75.2" sets latitude 40.1 and
                                        // longitude -75.2. Any other number of parts leaves both
                                        // unset. A non-numeric part throws, and the outer catch
                                        // then ends parsing of the rest of the feed.
                                        String[] latLong = xpp.nextText().split(",");
                                        if (latLong.length == 2) {
                                            locationInfo.setBuildingLatitude(Double.parseDouble(latLong[0]));
                                            locationInfo.setBuildingLongitude(Double.parseDouble(latLong[1]));
                                        }
                                        break;
                                    case "image_link":
                                        locationInfo.setLogoUrl(xpp.nextText());
                                        break;
                                    case "time":
                                        String timeString = xpp.nextText();
                                        // Writes into the location's week array in place, at the
                                        // current day slot.
                                        locationInfo.getWeek()[dayIndex] = timeString;
                                        if(!"closed".equalsIgnoreCase(timeString))
                                        {
                                            // Example: open Sunday to Friday and closed Saturday
                                            // gives "Sun " then "MTWRF", which is "Sun MTWRF".
                                            // Open Monday to Saturday gives "MTWRF" then " Sat",
                                            // which is "MTWRF Sat". Only Saturday open gives "Sat
                                            // ".
                                            switch(dayIndex) {
                                                case 0:
                                                    if(daysOpen.length()==0)
                                                        daysOpen = daysOpen.concat("Sun ");
                                                    else
                                                        daysOpen = daysOpen.concat(" Sun");
                                                    break;
                                                case 1:
                                                    daysOpen = daysOpen.concat("M");
                                                    break;
                                                case 2:
                                                    daysOpen = daysOpen.concat("T");
                                                    break;
                                                case 3:
                                                    daysOpen = daysOpen.concat("W");
                                                    break;
                                                case 4:
                                                    daysOpen = daysOpen.concat("R");
                                                    break;
                                                case 5:
                                                    daysOpen = daysOpen.concat("F");
                                                    break;
                                                case 6:
                                                    if(daysOpen.length()==0)
                                                        daysOpen = daysOpen.concat("Sat ");
                                                    else
                                                        daysOpen = daysOpen.concat(" Sat");
                                                    break;
                                            }
                                        }
                                        dayIndex++;
                                        // dayIndex is reset only here, not when a new item starts.
                                        // Each item is therefore expected to carry exactly seven
                                        // time tags in Sunday-to-Saturday order.
                                        if (dayIndex == 7) {
                                            locationInfo.setDaysOpen(daysOpen);
                                            daysOpen = "";
                                            dayIndex = 0;
                                        }
                                        break;
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    // Advances to the next parse event. The value it returns drives the
                    // END_DOCUMENT check of the loop.
                    eventType = xpp.next();
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            progressDialog.dismiss();

            // The message is chosen by connectivity at the moment the download finishes. The
            // adapter is still built and attached afterward, with an empty list.
            if (listOfLocations.size() == 0) {
                String s;
                if (CPApplication.getInstance().isOnline())
                    s = "Error downloading dining information. Please try again.";
                else
                    s = "No internet connection detected.";
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
            }

            adapter = new DiningAdapter(getContext(), listOfLocations);

            // Orders by name with String.compareTo, which is case-sensitive, so "Zeta Cafe" sorts
            // before "apple Grill".
            class DiningLocationInfoComparator implements Comparator<DiningLocationInfo> {
                @Override
                public int compare(DiningLocationInfo lhs, DiningLocationInfo rhs)
                {
                    return lhs.getName().compareTo(rhs.getName());
                }
            }
            Collections.sort(listOfLocations, new DiningLocationInfoComparator());
            diningFeedsList.setAdapter(adapter);
            diningFeedsList.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs one analytics event, named after this class, each time the fragment starts.
        FlurryAgent.logEvent(getClass().getSimpleName());
    }

    @Override
    public String getFragmentTitle()
    {
        return "Campus Dining";
    }
}
