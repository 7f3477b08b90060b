package edu.sellania.its.gateway.dining;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flurry.android.FlurryAgent;
import com.orhanobut.logger.Logger;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.Item;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.events.EventsLocationFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This is a fragment for displaying general information and menu for a particular dining location.
 * The menu is downloaded as XML from the feed passed in the arguments.
 */
public class DiningDetailFragment extends BaseFragment
{
    /**
     * Filled by the background parse. Deals, categories and menu items are appended as their tags
     * are read.
     */
    private final DiningDetailInfo diningDetails = new DiningDetailInfo();
    private ListView restaurantInfoListView;

    //Fields to get info from the bundle
    private String restaurantName;
    private String buildingNumber;
    private String locationName;
    private String phoneNumber;
    private Double locationLatitude;
    private Double locationLongitude;
    private ArrayList<String> hoursList;

    //Fields for view generation
    private ArrayAdapter<Item> adapter;
    private AdapterView.OnItemClickListener onClickListener;
    /**
     * Written on the background thread, then read in onPostExecute and by the click listener.
     */
    private ArrayList<Item> items;

    private static final String ITEM_TITLE = "title";
    private static final String ITEM_CAPTION = "caption";

    /**
     * Overriding creation method to inflate XML into view
     * @param inflater Inflater to set the layout of this fragment equal to local XML
     * @param container Container to group views
     * @param savedInstanceState Bundle of previous view data for retreival
     * @return Root view that holds menu data
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.general_listview, container, false);
    }

    /**
     * Part of the Fragment lifecycle; establish any fragment variables and event listeners
     * @param view Gets root view object to save to views
     * @param savedInstanceState saved info
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        restaurantInfoListView = (ListView) view.findViewById(R.id.mainList);

        //Bundle passed
        Bundle feedInfo = getArguments();

        //Resturant name passed to DiningDetailFragment
        restaurantName = feedInfo.getString("feedName");

        //Xml feed URL passed to DiningDetailFragment
        String feedSelection = feedInfo.getString("feedSelection");

        //Building number and location name passed to DiningDetailFragment
        buildingNumber = feedInfo.getString("buildingNumber");

        //Get location information from the bundle
        locationName = feedInfo.getString("locationName");
        phoneNumber = feedInfo.getString("phoneNumber");
        hoursList = feedInfo.getStringArrayList("hoursList");
        // Bundle.getDouble returns 0.0 when the key is absent, so these fields are never null.
        locationLatitude = feedInfo.getDouble("locationLatitude");
        locationLongitude = feedInfo.getDouble("locationLongitude");

        //Give error if not online, else continue
        if (!getApplication().isOnline())
        {
            displayMessage("No internet connection");
        }

        //If the adapter is equal to null then create  and load a new ListView
        else if (adapter == null || onClickListener == null)
        {
            progressDialog.show();
            // The feed URL becomes urls[0] in doInBackground.
            new loadingTask().execute(feedSelection);
        }

        //Else already created, pull info from local variables
        else
        {
            //Reuse the existing adapter and its click listener
            restaurantInfoListView.setAdapter(adapter);
            restaurantInfoListView.setOnItemClickListener(onClickListener);
        }
    }

    @Override
    public String getFragmentTitle()
    {
        return restaurantName;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.logEvent(getClass().getSimpleName());
    }

    /**
     * Background task that downloads and parses the menu XML, then builds the ListView items
     */
    private class loadingTask extends AsyncTask<String, Void, String>
    {
        /**
         * The returned string is ignored. onPostExecute judges success only by whether items holds
         * any rows.
         */
        @Override
        protected String doInBackground(String... urls)
        {
            //Local variable declaration to null
            HttpClient httpclient = new DefaultHttpClient();
            InputStream inputStream = null;
            try
            {
                //Get file returned as a stream
                HttpResponse response = httpclient.execute(new HttpGet(urls[0]));
                StatusLine statusLine = response.getStatusLine();

                //If OK, parse content into usable string
                if (statusLine.getStatusCode() == HttpStatus.SC_OK)
                {
                    // The whole body is buffered in memory, so the connection is done before
                    // parsing starts.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    inputStream = new ByteArrayInputStream(out.toString().getBytes("UTF-8"));

                }
                //Else throw exception and close
                else
                {
                    //Closes the connection and throw error
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            }

            //Catches any exceptions
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            httpclient.getConnectionManager().shutdown();

            //Try to parse XML with a new xml parser class
            try
            {
                //Start a new list of items to display
                items = new ArrayList<>();

                //Getting xml ready for reading
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                //xpp object reads from the downloaded input stream
                xpp.setInput(inputStream, "UTF-8");

                //Values used to assist with XML data retrieval through iterations
                int eventType = xpp.getEventType();
                // Each counter starts at -1, so the first deal, category or item added raises it
                // to index 0. It always points at the element added last.
                int dailyCounter = -1;
                int categoryCounter = -1;
                int itemCounter = -1;

                //Loop that goes through the xml data and parses it into diningDetails
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    String XMLkey;

                    //Switch statement that handles the eventType in XML
                    switch (eventType)
                    {
                        // Beginning of the document ignored
                        case XmlPullParser.START_DOCUMENT:
                            break;

                        // Beginning of an XML tag; check key, and parse/store value
                        case XmlPullParser.START_TAG:
                            // Tag names are matched without regard to case.
                            XMLkey = xpp.getName();
                            if (XMLkey.equalsIgnoreCase("deal_item"))
                            {
                                diningDetails.addDeal();
                                // A deal_title or deal_description tag that comes before any
                                // deal_item calls get(-1), which throws. The catch below turns
                                // that into an empty list.
                                dailyCounter += 1;
                            }
                            else if (XMLkey.equalsIgnoreCase("deal_title"))
                            {
                                // nextText() reads up to the end tag. Trimming and removing line
                                // breaks keep each value on one line.
                                diningDetails.getDaily_deals().get(dailyCounter).setTitle(xpp.nextText().trim().replace("\n", "").replace("\r", ""));
                            }
                            else if (XMLkey.equalsIgnoreCase("deal_description"))
                            {
                                diningDetails.getDaily_deals().get(dailyCounter).setDescription(xpp.nextText().trim().replace("\n", "").replace("\r", ""));
                            }
                            else if (XMLkey.equalsIgnoreCase("category"))
                            {
                                diningDetails.addCat();
                                categoryCounter += 1;
                                // Item indexes are relative to the current category, so the count
                                // restarts for each category.
                                itemCounter = -1;
                            }
                            else if (XMLkey.equalsIgnoreCase("name"))
                            {
                                diningDetails.getCategories().get(categoryCounter).setName(xpp.nextText().trim().replace("\n", "").replace("\r", ""));
                            }
                            else if (XMLkey.equalsIgnoreCase("menu_item"))
                            {
                                diningDetails.getCategories().get(categoryCounter).addItem();
                                itemCounter += 1;
                            }
                            else if (XMLkey.equalsIgnoreCase("product_name"))
                            {
                                diningDetails.getCategories().get(categoryCounter).getItems().get(itemCounter).setName(xpp.nextText().trim().replace("\n", "").replace("\r", ""));
                            }
                            else if (XMLkey.equalsIgnoreCase("description"))
                            {
                                String description = xpp.nextText().trim().replace("\n", "").replace("\r", "");
                                // Empty descriptions are not stored, so the item keeps its earlier
                                // description.
                                if(description.length() != 0)
                                    {
                                        diningDetails.getCategories().get(categoryCounter).getItems().get(itemCounter).setDescription(description);
                                    }
                            }
                            else if (XMLkey.equalsIgnoreCase("price"))
                            {
                                // Prices are not trimmed. Each " # " becomes a line break, so
                                // "$2.00 # $3.00" shows on two lines.
                                diningDetails.getCategories().get(categoryCounter).getItems().get(itemCounter).setPrice(xpp.nextText().replace("\n", "").replace("\r", "").replace(" # ", "\n"));
                            }

                            break;
                        default:
                            break;
                    }

                    //Progress iteration to next event in xpp obj and keep going till done
                    eventType = xpp.next();
                }
            }
            //Usual catches from this style of XML parse and text extraction
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
                // A menu that cannot be read whole is not shown in part.
                items.clear();
            }
            catch(RuntimeException e)
            {
                return "";
            }
            catch(Exception e)
            {
                return "";
            }

            //Our ListView is a group of Items made of Header and ListItem objects
            items.add(new Header("General"));
            if (locationName != null && !locationName.isEmpty())
            {
                // This location is shown without a building number and is not a link, so clicking
                // it does nothing.
                if(locationName.equalsIgnoreCase("Select Campus Locations")) {
                    items.add(new ListItem("Location", "", locationName));
                }
                else
                    items.add(new ListItem("Location", "", locationName + " (Building " + buildingNumber + ")", 18, true));
            }
            else {
                items.add(new ListItem("Location", "", "Location not found"));
            }
            // The phone row is always built as a link, whatever the number.
            items.add(new ListItem("Phone Number", "", phoneNumber, 18, true));
            // price is a single space rather than empty, so the price column stays visible on this
            // row.
            items.add(new ListItem("Hours of Operation", " ", "", 18, true));

            //Header for daily deals from created classes
            items.add(new Header("Daily Deals"));
            for(int i = 0; i < diningDetails.getDaily_deals().size(); i++)
            {
                items.add(new ListItem(diningDetails.getDaily_deals().get(i).getTitle(), "", diningDetails.getDaily_deals().get(i).getDescription()));
            }

            //Loop to enter menu items into ListView
            for(int i = 0; i < diningDetails.getCategories().size(); i ++)
            {
                // Each category contributes a header followed by its items, in feed order.
                items.add(new Header(diningDetails.getCategories().get(i).getName()));
                for(int j = 0; j < diningDetails.getCategories().get(i).getItems().size(); j++)
                {
                    items.add(new ListItem(diningDetails.getCategories().get(i).getItems().get(j).getName(),
                            diningDetails.getCategories().get(i).getItems().get(j).getPrice(),
                            diningDetails.getCategories().get(i).getItems().get(j).getDescription()));
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed on both success and failure.
            progressDialog.dismiss();

            if (items == null || items.size() == 0)
            {
                new MaterialDialog.Builder(parentActivity)
                        .title("Connection Error")
                        .content("Error getting information from Cal Poly servers, please try again later")
                        .positiveText("OK")
                        .show();
            }
            else
            {
                //Adapts the new items array to the ListView adapter for rendering
                adapter = new HeaderArrayAdapter(parentActivity, items);
                restaurantInfoListView.setAdapter(adapter);

                //Determines what happens when an item is clicked on the ListView
                onClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //Only ListItem rows react to clicks
                        if(items.get(position).getClass() == ListItem.class)
                        {
                            //Save the clicked ListItem
                            ListItem clickedListItem = (ListItem) items.get(position);
                            //If clicking on a linked location, open the location view
                            if(clickedListItem.title.equalsIgnoreCase("Location") && clickedListItem.isLink) {
                                Logger.d("Lat: " + String.valueOf(locationLatitude));
                                Logger.d("Long: " + String.valueOf(locationLongitude));
                                Bundle args = new Bundle();
                                args.putString("location", buildingNumber);
                                args.putString("locationName", locationName);
                                args.putDouble("locationLatitude", locationLatitude);
                                args.putDouble("locationLongitude", locationLongitude);

                                parentActivity.getBackStack().add(new EventsLocationFragment(), args, this);
                            }

                            //If clicking on phone number, bring up dialer with appropriately formatted phone number
                            else if(clickedListItem.title.equalsIgnoreCase("Phone Number"))
                            {
                                try
                                {
                                    // Spaces, hyphens and parentheses are stripped, for example
                                    // "(555) 123-4567" becomes "5551234567".
                                    Intent callingIntent = new Intent(Intent.ACTION_DIAL , Uri.parse("tel:" + clickedListItem.description.replaceAll("[\\s\\-()]", "")));
                                    startActivity(callingIntent);
                                }
                                catch(Exception e)
                                {
                                    displayMessage("You don't appear to have a phone (perhaps you own a tablet)");
                                }
                            }

                            //If the item clicked on is hours titlebar, open the dining hours fragment
                            else if(clickedListItem.title.equalsIgnoreCase("Hours of Operation"))
                            {
                                Bundle bundle = new Bundle();
                                bundle.putString("restaurantName", restaurantName);
                                bundle.putStringArrayList("hoursList", hoursList);

                                parentActivity.getBackStack().add(new DiningHoursFragment(), bundle, this);
                            }

                        }
                    }
                };

                //Sets the created onclick to be the active onclick for this class
                restaurantInfoListView.setOnItemClickListener(onClickListener);
            }

        }
    }

    /**
     * Simple class for generating ListItem objects to be displayed in ListView
     */
    public static class ListItem implements Item
    {
        /**
         * The title, price and description of the row. All three must be non-null,
         * because getView calls length() on each.
         */
        public String title = "";
        public String price = "";
        public String description = "";
        private final int defaultTextSize = 14;
        /**
         * Zero means use the 14sp default.
         */
        public int textSize = 0;
        public boolean isLink = false;
        public ListItem(String title, String price, String description)
        {
            this.title = title;
            this.price = price;
            this.description = description;
            this.textSize = 0;
            this.isLink = false;
        }

        public ListItem(String title, String price, String description, int size, boolean link)
        {
            this.title = title;
            this.price = price;
            this.description = description;
            this.textSize = size;
            this.isLink = link;
        }

        @Override
        public int getViewType() {
            return RowType.LIST_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView)
        {
            View view;
            // HeaderArrayAdapter reports separate view types, so a recycled convertView always
            // comes from this same layout.
            if (convertView == null)
            {
                view = inflater.inflate(R.layout.dining_list_item, null);
            } else
            {
                view = convertView;
            }

            TextView titleView = (TextView) view.findViewById(R.id.product_name);
            TextView priceView = (TextView) view.findViewById(R.id.price);
            TextView descriptionView = (TextView) view.findViewById(R.id.desciption);

            // An empty title is made INVISIBLE and keeps its space, while an empty price or
            // description is made GONE and collapses.
            if(title.length() == 0)
            {
                titleView.setVisibility(View.INVISIBLE);
            }
            else
            {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
            // The custom size applies to the title and description only. The price always uses the
            // default size.
            if(textSize != 0)
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            else
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);

            if(price.length() == 0)
            {
                priceView.setText("");
                priceView.setVisibility(View.GONE);
            }
            else
            {
                priceView.setText(price);
                priceView.setVisibility(View.VISIBLE);
            }
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);

            if(description.length() == 0)
            {
                descriptionView.setText("");
                descriptionView.setVisibility(View.GONE);
            }
            else
            {
                descriptionView.setText(description);
                descriptionView.setVisibility(View.VISIBLE);
            }
            if(textSize != 0)
                descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            else
                descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);

            // Both branches set the arrow, so a recycled row never keeps the arrow of another row.
            if(isLink)
                view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);

            else
                view.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);

            return view;
        }
    }

    /**
     * Class that states the header cells in the ListView
     */
    public static class Header implements Item
    {
        private final String name;

        public Header(String name)
        {
            this.name = name;
        }

        @Override
        public int getViewType() {
            return RowType.HEADER_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView)
        {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_header, null);
            } else {
                view = convertView;
            }

            TextView text = (TextView) view.findViewById(R.id.list_header_title);
            text.setText(name);

            return view;
        }
    }

    //View types
    public enum RowType
    {
        /**
         * getViewType returns these ordinals, which must stay below getViewTypeCount.
         */
        LIST_ITEM, HEADER_ITEM
    }

    /**
     * Adapter that renders header and list item cells from the downloaded XML data
      */
    public static class HeaderArrayAdapter extends ArrayAdapter<Item> {

        private final LayoutInflater mInflater;
        private final List<Item> items;

        public HeaderArrayAdapter(Context context, List<Item> objects) {
            // Resource id 0 is unused because getView is overridden.
            super(context, 0, objects);
            // The adapter reads from the same list it was given, not a copy of it.
            this.items = objects;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            return RowType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row inflates and binds its own layout.
            return items.get(position).getView(mInflater, convertView);
        }

    }
}
