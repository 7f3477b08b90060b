/*
 * Shows a list of location names read from a string array resource, but only when the app reports
 * it is online. onViewCreated builds the click listener and starts loadingTask; the task fills
 * listOfZipcarNames in the background and then, on the main thread, attaches the adapter and the
 * listener. Tapping the download entry opens the app's store page, while any other row builds
 * latitude and longitude lists from integer array resources and opens the map fragment in
 * TYPE_ZIPCAR mode with them.
 */
package edu.sellania.its.gateway.zipcar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.escortvan.Location;
import edu.sellania.its.gateway.map.SellaNiaMapFragment;

import java.util.ArrayList;

public class ZipcarFragment extends BaseFragment {
    private final String feedlist = "http://m.university.example";

    ArrayList<String> listOfZipcarNames;
    /**
     * Static, so the latest coordinate lists are shared by all instances and replaced on each map
     * tap.
     */
    static ArrayList<Integer> listOfZipcarLatitudes;
    static ArrayList<Integer> listOfZipcarLongitudes;

    private final String filename = "zipcarfeedlist.xml";
    private ListView zipcarFeedsList;
    private ZipcarSectionAdapter adapter;
    ArrayList<Location> locations;
    private AdapterView.OnItemClickListener itemClickListener;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.activity_zipcar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When offline, only a message is shown and the list, listener and task are not set up.
        if (!getApplication().isOnline()) {
            displayMessage("No internet connection");
        } else {
            zipcarFeedsList = (ListView) view.findViewById(R.id.mainList);
            itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Compares the tapped position with the index of the download-app label;
                    // indexOf gives -1 when the label is absent, and then every row opens the map.
                    if (position ==
                            listOfZipcarNames.indexOf(getResources().getString(R.string.download_zipcar_app))) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.zc.android&hl=en")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.zc.android&hl=en")));
                        }
                    } else {
                        // Fill zipcar globals.
                        listOfZipcarLatitudes = new ArrayList<>();
                        listOfZipcarLongitudes = new ArrayList<>();
                        // Latitudes and longitudes are paired by index; the loop runs over the
                        // latitude array's length, so the longitude array must be at least that
                        // long.
                        int[] zipcarLatitudeArray = getResources().getIntArray(R.array.Zipcar_latitude);
                        int[] zipcarLongitudeArray = getResources().getIntArray(R.array.Zipcar_longitude);

                        for (int j = 0; j < zipcarLatitudeArray.length; j++) {
                            listOfZipcarLatitudes.add(zipcarLatitudeArray[j]);
                            listOfZipcarLongitudes.add(zipcarLongitudeArray[j]);
                        }

                        Bundle args = new Bundle();
                        // The map fragment receives the coordinates under the keys lat and lng.
                        args.putIntegerArrayList("lat", listOfZipcarLatitudes);
                        args.putIntegerArrayList("lng", listOfZipcarLongitudes);
                        args.putInt(SellaNiaMapFragment.MAP_TYPE, SellaNiaMapFragment.TYPE_ZIPCAR);

                        parentActivity.getBackStack().add(new SellaNiaMapFragment(), args, this);
                    }
                }
            };

            new loadingTask().execute(feedlist);
        }
    }

    /**
     * Reads the names in doInBackground and touches views only in onPostExecute, which runs on the
     * main thread after the background work ends.
     */
    private class loadingTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Load the zipcar names from the string array resource.
            listOfZipcarNames = new ArrayList<String>();
            String[] zipcarNameArray = getApplicationContext().getResources().getStringArray(R.array.Zipcar_names);

            for (int i = 0; i < zipcarNameArray.length; i++) {
                listOfZipcarNames.add(zipcarNameArray[i]);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismisses the inherited progressDialog before the list is shown.
            progressDialog.dismiss();
            adapter = new ZipcarSectionAdapter(parentActivity, listOfZipcarNames, false);
            zipcarFeedsList.setAdapter(adapter);
            zipcarFeedsList.setOnItemClickListener(itemClickListener);
            // An empty name array is reported with a centred long toast about the connection.
            if (listOfZipcarNames.size() == 0) {
                Toast connectionError = Toast.makeText(getApplicationContext(),
                        "An internet connection is required to view this feed", Toast.LENGTH_LONG);
                connectionError.setGravity(Gravity.CENTER, 0, 0);
                connectionError.show();
            }
        }
    }

    @Override
    public String getFragmentTitle() {
        return "Zipcar";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs an analytics event named after this class's simple name each time the fragment
        // starts.
        FlurryAgent.logEvent(this.getClass().getSimpleName());
    }
}
