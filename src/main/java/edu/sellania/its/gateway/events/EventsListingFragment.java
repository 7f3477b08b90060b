package edu.sellania.its.gateway.events;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class represents the view of a listing of all the events from a particular event feed.
 */

public class EventsListingFragment extends BaseFragment {
    // Keys
    private static final String ITEM_TITLE = "title";
    private static final String ITEM_CAPTION = "caption";


    private String feedName;         // Name of the chosen feed
    private String feedSelection;    // The link of the chosen feed
    private ListView eventsList;     // The list view for this activity that will hold the headers
    // and items of this RSS feed
    private final ArrayList<Integer> positionRemap = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener;
    private SeparatedListAdapter catAdapter;
    private SwipeRefreshLayout swipeContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.refreshable_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle feedInfo = getArguments();
        feedSelection =  feedInfo.getString("feedSelection");

        eventsList = (ListView) view.findViewById(R.id.mainList);

        feedName = feedInfo.getString("feedName");

        if (getApplication().isOnline()) {
            // Both fields outlive the view, so a recreated view reattaches the parsed list instead
            // of fetching the feed again.
            if (catAdapter != null && onItemClickListener != null) {
                eventsList.setAdapter(catAdapter);
                eventsList.setOnItemClickListener(onItemClickListener);
            }
            else {
                progressDialog.show();
                new loadingTask().execute(feedSelection);
            }
        } else {
            displayMessage("No internet connection");
        }

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh shows only the swipe indicator, not the progress dialog.
                new loadingTask().execute(feedSelection);
            }
        });

        swipeContainer.setColorSchemeResources(R.color.primary, R.color.secondary, R.color.primary_light, R.color.secondary_light);
    }

    @Override
    public String getFragmentTitle() {
        return feedName;
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.logEvent(this.getClass().getSimpleName());
    }

    class loadingTask extends AsyncTask<String, Void, String> {
        Boolean validXML = true;
        // An array list of the EventInfo objects in the RSS feed. Each load fills a list of its
        // own, so a refresh running in the background leaves the list behind the shown rows and
        // their click listener alone.
        final ArrayList<EventInfo> eventInfoList = new ArrayList<>();

        /**
         * Gets the events details from the correct feed and puts it in to an EventInfo array.
         */
        @Override
        protected String doInBackground(String... urls) {
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
            try {
                // creates the URL for the RSS feed using a string
                URL url = new URL(urls[0]);

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);

                // the parser
                XmlPullParser xpp = factory.newPullParser();
                // Bytes are decoded as ISO-8859-1 whatever the feed declares.
                xpp.setInput(url.openStream(), "iso-8859-1");
                int eventType = xpp.getEventType();

                // goes through the RSS feed using XML parse in the Android API
                // it will end when it reaches the end of the file
                while (eventType != XmlPullParser.END_DOCUMENT && validXML) {
                    // Gets the index of the last EventInfo Added to the ArrayList
                    int currPlace = eventInfoList.size() - 1;
                    // procedure for each possible case
                    switch (eventType) {
                        // when it reaches a start tag
                        case XmlPullParser.START_TAG:
                            // creates a new EventInfo item if supposed to; if invalid RSS
                            // feed, does not; saves information in the proper location.
                            if (xpp.getName().equalsIgnoreCase("reservations")) {
                                // A reservations tag marks the feed as not an event feed. The loop
                                // stops and onPostExecute shows "No upcoming events" instead of a
                                // list.
                                validXML = false;
                            } else if (xpp.getName().equalsIgnoreCase("item")) {
                                eventInfoList.add(new EventInfo());
                                // Sets the which feed info in the object
                                eventInfoList.get(eventInfoList.size() - 1).setWhichFeed(feedSelection);
                            } else if (currPlace < 0) {
                                // Tags before the first item, such as the channel's title, belong
                                // to no event.
                            } else if (xpp.getName().equalsIgnoreCase("title")) {
                                // nextText() leaves the parser on this element's end tag, so the
                                // next xpp.next() moves past it.
                                eventInfoList.get(currPlace).setTitle(xpp.nextText().trim());
                            } else if (xpp.getName().equalsIgnoreCase("link")) {
                                eventInfoList.get(currPlace).setLink(xpp.nextText());
                            } else if (xpp.getName().equalsIgnoreCase("event_title")) {
                                eventInfoList.get(currPlace).setEvent_title(xpp.nextText());
                            } else if (xpp.getName().equalsIgnoreCase("event_date")) {
                                eventInfoList.get(currPlace).setEvent_date(xpp.nextText());
                            } else if (xpp.getName().equalsIgnoreCase("event_start_time")) {
                                eventInfoList.get(currPlace).setStart_time(xpp.nextText());
                            } else if (xpp.getName().equalsIgnoreCase("event_end_time")) {
                                eventInfoList.get(currPlace).setEnd_time(xpp.nextText());
                            } else if (xpp.getName().equalsIgnoreCase("space_name")) {
                                eventInfoList.get(currPlace).setSpace_name(xpp.nextText());
                            } else if (xpp.getName().equalsIgnoreCase("space_formal_name")) {
                                eventInfoList.get(currPlace).setSpace_formal_name(xpp.nextText());
                            } else if (xpp.getName().equalsIgnoreCase("registration_link")) {
                                eventInfoList.get(currPlace).setRegistration_link(xpp.nextText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (xpp.getName().equalsIgnoreCase("item")) {
                                Date today = new Date();
                                try {
                                    // Compares current EventInfo item's date to today's date plus
                                    // two weeks (1209600000 ms); the maximum number of events is 30.
                                    if ((df.parse(eventInfoList.get(currPlace).getEvent_date()).getTime() > today.getTime() + 1209600000L)
                                            && (eventInfoList.size() > 30)) {
                                            // Removes the EventInfo object if it is more than two
                                            // weeks away and more items than the max are loaded,
                                            // then stops parsing.
                                            if (eventInfoList.size() > 0) eventInfoList.remove(currPlace);
                                            // An early return still runs onPostExecute with
                                            // validXML true, so the items kept so far are shown.
                                            return "";
                                    }
                                } catch(ParseException e) {
                                    // An unparseable date keeps the item regardless of the size
                                    // limit.
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                    // Sets eventType to the subsequent eventType
                    eventType = xpp.next();
                } // end while
            } catch (MalformedURLException e) {
                // On any read or parse failure the items parsed so far stay in the list and are
                // still displayed.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Called when the task is cancelled; hides the progress and refresh indicators.
         */
        @Override
        protected void onCancelled(String str) {
            super.onCancelled();
            progressDialog.dismiss();
            swipeContainer.setRefreshing(false);
        }

        /**
         * Method called after the class is finished parsing and executing.
         * @param str string parameter for method call
         */
        @Override
        protected void onPostExecute(String str) {
            if (validXML) {
                // initializes the map for the elements organized by category
                final HashMap<Date, ArrayList<Post>> eventSectionsDetailed
                        = new HashMap<>();

                // Cycles through all EventInfo objects from the feed
                // and puts them into the proper date category
                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                for (EventInfo ei : eventInfoList) {
                    try {
                        ei.setEventDateObj(df.parse(ei.getEvent_date()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    ArrayList<Post> postList = new ArrayList<>();

                    // If an ArrayList already exists for given date, creates new ArrayList & adds
                    // all previous events to it, then adds new current EventInfo object.
                    if (eventSectionsDetailed.get(ei.getEventDateObj()) != null) {
                        for (Post event : eventSectionsDetailed.get(ei.getEventDateObj())) {
                            postList.add(event);
                        }
                    }
                    // A missing space name becomes "" so the description does not start with
                    // "null".
                    String spaceName = ei.getSpace_name() == null ? "" : ei.getSpace_name();

                    Post newPost = new Post();
                    newPost.setTitle(ei.getTitle());
                    newPost.setDescription(spaceName + " " + ei.getStart_time() + " - " + ei.getEnd_time());

                    postList.add(newPost);
                    eventSectionsDetailed.put(ei.getEventDateObj(), postList);
                }

                // Makes an ArrayList of the dates and sorts it in ascending order
                ArrayList<Date> dateList = new ArrayList<>();
                // adds all the keys from the post category part of eventSections (all the dates)
                dateList.addAll(eventSectionsDetailed.keySet());
                // HashMap key order is unspecified; sorting gives ascending date sections.
                Collections.sort(dateList);

                // sets up the AdapterView for the list with header/item display style
                catAdapter = new SeparatedListAdapter(parentActivity);
                for (Date day : dateList) {
                    // Headers use the same MM/dd/yyyy pattern the remap loop parses to detect
                    // them.
                    catAdapter.addSection(df.format(day), new EventsListingAdapter(parentActivity, eventSectionsDetailed.get(day)));
                }

                // warns when offline or when there are no events
                if (!getApplication().isOnline()) {
                    Toast connectionError = Toast.makeText(getApplicationContext(), "An internet connection is required to view this feed", Toast.LENGTH_LONG);
                    connectionError.setGravity(Gravity.CENTER, 0, 0);
                    connectionError.show();
                } else {
                    if (dateList.size() == 0)
                    {
                        Toast noEventsToast = Toast.makeText(getApplicationContext(), "There are no planned events in the coming week", Toast.LENGTH_LONG);
                        noEventsToast.setGravity(Gravity.CENTER, 0, 0);
                        noEventsToast.show();
                    }
                }

                eventsList.setAdapter(catAdapter);

                // adds the correct position remapping to the list so that references can easily be found between two different
                // points of the list
                positionRemap.clear();
                int position = 0;
                int numSections = 0;
                // goes through the list until the adapter returns no more items
                while (true) {

                    Object row = catAdapter.getItem(position);

                    if(row != null) {
                        SimpleDateFormat sectionDateFormat = new SimpleDateFormat("MM/dd/yyyy");

                        try {
                            // Any row whose string starts with an MM/dd/yyyy date counts as a
                            // header, because SimpleDateFormat.parse ignores trailing text.
                            // Headers use the same pattern below.
                            sectionDateFormat.parse(row.toString());
                            // if this is a section header then numSections is incremented
                            numSections++;
                        } catch(Exception e) {
                            // Event rows are expected to fail the parse here; they leave the
                            // header count unchanged.
                            e.printStackTrace();
                        }

                        // records the number of headers up to this position
                        positionRemap.add(numSections);
                    } else {
                        // stops because there are no more items
                        break;
                    }
                    // increments to the next position
                    position++;
                } // end while

                onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            Bundle args = new Bundle();
                            // This picks the right event only while eventInfoList is in the same
                            // order as the adapter rows, which are sorted by date.
                            args.putSerializable("EventInfo", eventInfoList.get(position
                                    - positionRemap.get(position)));
                            parentActivity.getBackStack().add(new EventsDetailsFragment(),
                                    args, this);

                        } catch(IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }};
                eventsList.setOnItemClickListener(onItemClickListener);
                // Both indicators are cleared because either the first load or a swipe refresh may
                // have started this task.
                progressDialog.dismiss();
                swipeContainer.setRefreshing(false);
            } // end if
            else {
                progressDialog.dismiss();
                swipeContainer.setRefreshing(false);
                displayMessage("No upcoming events");
            }
        }
    }
}
