/*
 * Shows the fitness sub-list: a background task downloads the XML feed list or reuses a cached
 * copy, collects every title and link element into two parallel lists, and the list view then
 * shows the titles. The two lists are fields shared by the task's worker thread and the
 * main-thread click handler, and they are paired by index, so the i-th title opens the i-th link.
 * A new load starts each time the view is created, and the progress dialog shown before it is
 * dismissed when the task posts its result.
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

public class FitnessFragment extends BaseFragment {
    /**
     * The remote feed list; its content is stored locally under filename, and only that stored
     * copy is ever parsed.
     */
    private final String feedlist = "http://m.campus.example/feeds/fitnessfeed.xml";
    /**
     * Titles in document order; entry i pairs with entry i of listOfFeedURLs. Filled on the worker
     * thread, read by the adapter and click handler on the main thread.
     */
    private final ArrayList<String> listOfFeedNames = new ArrayList<>();
    private final ArrayList<String> listOfFeedURLs = new ArrayList<>();
    private final String filename = "fitnessfeed.xml";
    private ListView fitnessList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.general_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown before the task starts; onPostExecute is the only place that dismisses it.
        progressDialog.show();
        fitnessList = (ListView) view.findViewById(R.id.mainList);
        // The list view is looked up before execute because onPostExecute sets its adapter.
        new loadingTask().execute(feedlist);
    }

    @Override
    public String getFragmentTitle() {
        return "Fitness";
    }

    /**
     * Called when the fragment becomes visible to the user, logs that it has been started.
     */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.logEvent(getClass().getSimpleName());
    }

    /**
     * Downloads and parses off the main thread, then binds the list in onPostExecute. The returned
     * string carries nothing; results travel through the two list fields.
     */
    private class loadingTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... feedlink) {
            // Entries left over from an earlier load cause a fresh download here, without checking
            // online state or cache age; on failure only the trace is printed and the existing
            // file stays.
            if (listOfFeedNames.size() != 0) {
                try {
                    FileUtils.writeAppFile(parentActivity, filename, new URL(feedlist).openStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Both lists are emptied together so the parse refills them from index 0 and keeps
            // titles and links aligned.
            listOfFeedNames.clear();
            listOfFeedURLs.clear();

            // With no cached file a download is tried only when online; offline the read below
            // gets nothing and the lists stay empty.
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
            // Whatever the steps above left on disk is parsed, whether it is fresh or a week-old
            // copy.
            InputStream in = FileUtils.readAppFile(parentActivity, filename);

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                // The stream is decoded as ISO-8859-1 instead of letting the parser detect the
                // encoding.
                xpp.setInput(in, "iso-8859-1");

                int event = xpp.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            // With namespace awareness getName returns the local name, so prefixed
                            // title or link elements also match. nextText reads the element's text
                            // and leaves the parser on its end tag, which next() then steps past.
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
                // A read or parse error keeps whatever entries were collected before it, so a
                // partial list can still be shown.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            FileUtils.close(in);
            // A feed list cut off between a title and its link keeps only the rows that have both.
            while (listOfFeedNames.size() > listOfFeedURLs.size())
                listOfFeedNames.remove(listOfFeedNames.size() - 1);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // The adapter holds the same list object; true selects the three-icon fitness set,
            // matched to rows by position.
            fitnessList.setAdapter(new RecreationSectionAdapter(parentActivity, listOfFeedNames, true));
            fitnessList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // indexOf gives -1 when no title is "Personal Training", which no position
                    // equals, so then every row takes the else branch. Only the first row with
                    // that title opens its link in a web fragment.
                    if (position == listOfFeedNames.indexOf("Personal Training"))
                        parentActivity.getBackStack().add(newWebFragment(listOfFeedNames.get(position),
                                listOfFeedURLs.get(position), true), this);
                    else {
                        // Every other row opens an events listing, handed that row's link and
                        // title in a bundle.
                        Bundle b = new Bundle();
                        b.putString("feedSelection", listOfFeedURLs.get(position));
                        b.putString("feedName", listOfFeedNames.get(position));
                        parentActivity.getBackStack().add(new EventsListingFragment(), b, this);
                    }
                }
            });
            // An empty list means nothing was parsed, for example offline with no cached file, so
            // a centred long toast explains instead of leaving a blank screen.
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
