/*
 * Shows the top-level recreation menu: a background task downloads the XML feed list or reuses a
 * cached copy, collects every title and link element into two parallel lists, and the list view
 * shows the titles. A tap routes by title: the rows titled Fitness and Intramurals open their own
 * fragments, and the rest open an events listing for their link. Offline at view creation, only a
 * message is shown and no list is set up. The lists and adapter are fragment fields, so a
 * recreated view with filled lists reattaches the earlier adapter without downloading.
 */
package edu.sellania.its.gateway.recreation;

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
import edu.sellania.its.gateway.FileUtils;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.events.EventsListingFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RecreationFragment extends BaseFragment {
    private final String feedlist = "http://m.campus.example/feeds/recfeedlist.xml";
    /**
     * Titles in document order; entry i pairs with entry i of listOfFeedURLs. Written by the
     * worker thread, read on the main thread.
     */
    private final ArrayList<String> listOfFeedNames = new ArrayList<>();
    private final ArrayList<String> listOfFeedURLs = new ArrayList<>();
    private final String filename = "recfeedlist.xml";
    private ListView recFeedsList;
    /**
     * Set only in onPostExecute, so the reuse branch in onViewCreated finds it after a completed
     * load.
     */
    private RecreationSectionAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.general_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The online check comes first; when offline, recFeedsList and itemClickListener stay
        // unset and no task runs.
        super.onViewCreated(view, savedInstanceState);
        //Display message if unable to connect to the internet
        if (!getApplication().isOnline())
            displayMessage("No internet connection");
        else {
            //Initialize variable once we know there is an internet connection
            recFeedsList = (ListView) view.findViewById(R.id.mainList);
            // Sets listener to launch fragments based on the item clicked
            itemClickListener = new AdapterView.OnItemClickListener() {
                // Positions are compared with indexOf results, so only the first row with each
                // title is routed; a missing title gives -1, which matches no row.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Launch fragments based on the index of the item clicked
                    if (position == listOfFeedNames.indexOf("Fitness"))
                        parentActivity.getBackStack().add(new FitnessFragment(), this);
                    else if (position == listOfFeedNames.indexOf("Intramurals"))
                        parentActivity.getBackStack().add(new IntramuralsFragment(), this);
                    else {
                        // The selected row's link and title go to the events listing in a bundle.
                        Bundle b = new Bundle();
                        b.putString("feedSelection", listOfFeedURLs.get(position));
                        b.putString("feedName", listOfFeedNames.get(position));
                        parentActivity.getBackStack().add(new EventsListingFragment(), b, this);
                    }
                }
            };
            // Reuse needs both lists non-empty and equal in size; otherwise a new load starts, for
            // example when 5 titles came with 4 links.
            if (!listOfFeedNames.isEmpty() && !listOfFeedURLs.isEmpty()
                    && listOfFeedURLs.size() == listOfFeedNames.size()) {
                recFeedsList.setAdapter(adapter);
                recFeedsList.setOnItemClickListener(itemClickListener);
            } else {
                // Dismissed only in onPostExecute.
                progressDialog.show();
                new loadingTask().execute(feedlist);
            }
        }
    }

    @Override
    public String getFragmentTitle() {
        return "Recreation";
    }

    /**
     * Called when the fragment becomes visible to the user, logs that it has been started.
     */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.logEvent(getClass().getSimpleName());
    }

    private class loadingTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... feedlink) {
            // Entries from an earlier load cause an unconditional download before the cache
            // checks; failures only print a trace and keep the existing file.
            if (listOfFeedNames.size() != 0) {
                try {
                    FileUtils.writeAppFile(parentActivity, filename, new URL(feedlist).openStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared together so both lists refill in step from index 0.
            listOfFeedNames.clear();
            listOfFeedURLs.clear();

            // Without a cached file a download is tried only when online; offline the read below
            // gets nothing.
            if (!FileUtils.checkAppFile(parentActivity, filename)) {
                if (getApplication().isOnline())
                    try {
                        FileUtils.writeAppFile(parentActivity, filename, new URL(feedlist).openStream());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            // Re-download when the cached copy is older than a week
            } else if (FileUtils.ifReCache(parentActivity, filename, FileUtils.TIME_WEEK)) {
                if (getApplication().isOnline())
                    try {
                        FileUtils.writeAppFile(parentActivity, filename, new URL(feedlist).openStream());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            InputStream in = FileUtils.readAppFile(parentActivity, filename);

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                // A null encoding lets the parser detect it from the input.
                xpp.setInput(in, null);

                int event = xpp.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            // Under namespace awareness getName gives the local name, so prefixed
                            // title or link elements also match; nextText leaves the parser on the
                            // end tag.
                            if (xpp.getName().equalsIgnoreCase("title"))
                                listOfFeedNames.add(xpp.nextText());
                            else if (xpp.getName().equalsIgnoreCase("link"))
                                listOfFeedURLs.add(xpp.nextText());
                            break;

                        default:
                            break;
                    }
                    event = xpp.next();
                }

            } catch (MalformedURLException e) {
                // Entries collected before an error stay and are shown.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            FileUtils.close(in);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // false selects the five-icon top-level set, paired with rows by position.
            adapter = new RecreationSectionAdapter(parentActivity, listOfFeedNames, false);
            recFeedsList.setAdapter(adapter);
            recFeedsList.setOnItemClickListener(itemClickListener);
            // An empty list means nothing was parsed, so a centred long toast explains the blank
            // list.
            if (listOfFeedNames.size() == 0) {
                Toast toast = Toast.makeText(
                        getApplicationContext(), "An internet connection is required to view this feed",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
}
