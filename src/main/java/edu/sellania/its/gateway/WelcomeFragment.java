package edu.sellania.its.gateway;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import edu.sellania.its.gateway.events.Post;
import edu.sellania.its.gateway.navigationschema.FragmentBackStack;
import edu.sellania.its.gateway.newfeatures.NewFeaturesFragment;
import edu.sellania.its.gateway.news.NewsEntryAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This is the Welcome Page for the user. This page displays the user's news
 * and feed.
 */
public class WelcomeFragment extends BaseFragment {

    private SharedPreferences settings;
    /**
     * True when opened from the sidebar. In that case loadPreferences does not reopen the drawer.
     */
    private boolean fromSidebarSelection;

    private ArrayList<String> customFeedInfo;
    private ArrayList<Post> headlinePosts;

    private ListView customFeed;
    private Button feedSelectButton;
    private String feedUrl;

    private TextView versionText;

    private ImageView bgMain;

    public final static int STYLE_TAG = 1;

    /**
     * Static View to be filled in
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.welcomepage, container, false);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settings = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // allow the fragment to handle toolbar items
        setHasOptionsMenu(true);

        Bundle bundle = this.getArguments();
        try {
            // Arguments may be missing; a null bundle is caught and treated as not coming from the
            // sidebar.
            fromSidebarSelection = bundle.getBoolean("fromSidebarSelection");
        } catch (NullPointerException e) {
            fromSidebarSelection = false;
        }

        customFeed = (ListView) view.findViewById(R.id.feedView);
        TextView feedTitle = (TextView) view.findViewById(R.id.feedTitle);

        feedSelectButton = (Button) view.findViewById(R.id.feedSelectButton);
        // The feed views start hidden. loadPreferences shows the list only when the newsfeed
        // preference is on, and the title and select button stay hidden.
        customFeed.setVisibility(View.GONE);
        feedTitle.setVisibility(View.GONE);
        feedSelectButton.setVisibility(View.GONE);
        customFeedInfo = new ArrayList<String>();
        headlinePosts = new ArrayList<Post>();

        // set top margin based off physical display
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        // Screen height in dp, for example 1920 px at density 3.0 gives 640 dp.
        float dpHeight = outMetrics.heightPixels / density;

        // The list margins come from the dp height: the top margin is half of it and the bottom
        // margin a tenth. For 640 dp the top is 320 and the bottom 64. The cast requires the
        // parent to supply MarginLayoutParams.
        ViewGroup.LayoutParams layoutParams = customFeed.getLayoutParams();
        ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(20, // left
            (int) (dpHeight / 2), // top
            20, // right
            (int) (dpHeight / 10) // bottom
        );

        bgMain = (ImageView) view.findViewById(R.id.mainbg);

        versionText = (TextView) view.findViewById(R.id.versionInfo);
        versionText.setText(CPApplication.getVersionString());

        // Runs last because loadPreferences uses settings, customFeed and bgMain, which are all
        // assigned above.
        loadPreferences();
    }


    @Override
    public String getFragmentTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public FragmentBackStack.FragmentType getFragmentType(Object source) {
        return FragmentBackStack.FragmentType.HOME;
    }

    /**
     * Loads in the user's preferences to see how the Welcome page looks: feed
     * uses Async task to load the data in the background, and display when
     * finished
     */
    public void loadPreferences() {
        // if the preference was set to open the sidebar, do so
        boolean prefSidebarOpen = settings.getBoolean("prefSidebarOpen", false);
        // The preference opens the drawer only when this page was not reached from the sidebar, so
        // choosing this page there does not reopen it.
        if (prefSidebarOpen && !fromSidebarSelection) {
            parentActivity.openDrawer();
        }

        // setting the main feed
        boolean prefShowNewsfeed = settings.getBoolean("prefShowNewsfeed", false);
        String[] defaultFeedUrls;
        if (prefShowNewsfeed) {
            customFeed.setVisibility(View.VISIBLE);
            feedUrl = settings.getString("prefFeedSelection", "");

            // An empty stored selection falls back to the first entry of R.array.feedValues, so
            // that array must not be empty.
            if (feedUrl.length() != 0) {
                // load the headlines of the selected feed
                HeadlineLoadingTask headlineLoadingTask = new HeadlineLoadingTask();
                headlineLoadingTask.execute(feedUrl);

            } else {// default selection for the RSS feed
                defaultFeedUrls = getResources().getStringArray(R.array.feedValues);

                // start async task to load the headline content
                HeadlineLoadingTask headlineLoadingTask = new HeadlineLoadingTask();
                headlineLoadingTask.execute(defaultFeedUrls[0]);
            }
        } else {
            customFeed.setVisibility(View.GONE);
        }

        // check preference for the background image
        String currentImage = settings.getString("prefWallpaperSelection", "default");

        // Any value other than "default" (ignoring case) selects the alternate image, center
        // cropped.
        if (currentImage.equalsIgnoreCase("default")) {
            bgMain.setImageResource(R.drawable.main_splash);
        } else {
            bgMain.setImageResource(R.drawable.main_splash_alt);
            bgMain.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.logEvent(getClass().getSimpleName());

        // show the new features page on first launch
        if (!settings.getBoolean("first_time", false)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("first_time", true);
            editor.apply();
            parentActivity.getBackStack().add(new NewFeaturesFragment(), this);
        }
    }

    /**
     * Retrieves headline content from the selected RSS feed in the background
     */
    private class HeadlineLoadingTask extends AsyncTask<String, Void, String> {
        /**
         * start loading the feed content and display loading
         */
        protected void onPreExecute() {
            feedSelectButton.setVisibility(View.GONE);
            // The list's only item is this placeholder, and onPostExecute removes it at index 0.
            customFeedInfo.clear();
            customFeedInfo.add("Loading Feed...");
            ArrayAdapter<String> listAdapterString = new ArrayAdapter<String>( // context
                CPApplication.getContext(), R.layout.welcomepage_feed, customFeedInfo);
            customFeed.setAdapter(listAdapterString);
        }

        /**
         * retrieve XML from custom feed URL, via this Async task
         * @param urls
         * @return
         */
        protected String doInBackground(String... urls) {
            // setup streams and file name
            InputStream headlineXml = null;
            final String cacheFileName = feedUrl.replaceAll("/", "") + ".xml";

            // create the file reader
            try {
                URL headlineRSS;
                headlineRSS = new URL(urls[0]);

                // With no cached file, download only when online, otherwise stop. With a cached
                // file older than a day, refresh when online, otherwise keep the old copy.
                if (!FileUtils.checkAppFile(getApplicationContext(), cacheFileName)) {
                    // caching will occur only if there is a connection
                    if (!getApplication().isOnline()) {
                        // onPostExecute ignores this string. headlinePosts stays empty, which
                        // shows the connection toast.
                        return "no conection";
                    } else {
                        FileUtils.writeAppFile(getApplicationContext(), cacheFileName, headlineRSS.openStream());
                    }
                } else if (FileUtils.ifReCache(getApplicationContext(), cacheFileName, FileUtils.TIME_DAY)) {
                    // recache every day
                    if (getApplication().isOnline()) {
                        FileUtils.writeAppFile(getApplicationContext(), cacheFileName, headlineRSS.openStream());
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Read after the download attempt. This can be null when nothing has been cached.
            headlineXml = FileUtils.readAppFile(getApplicationContext(), cacheFileName);

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                // The encoding is fixed to ISO-8859-1 rather than taken from the feed.
                xpp.setInput(headlineXml, "iso-8859-1");
                int eventType = xpp.getEventType();
                boolean readingHeadline = false;
                int readHeadlineCount = 0;

                // post currently being read
                Post currentPost = null;

                // only read in the top 16 articles
                while (eventType != XmlPullParser.END_DOCUMENT && readHeadlineCount < 16) {
                    // The loop stops after 16 items, counted at each closing item tag.
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                        break;

                        case XmlPullParser.START_TAG:
                            // found a new item
                            if (xpp.getName().equalsIgnoreCase("item")) {
                                currentPost = new Post();
                                currentPost.setStyleTag();
                                readingHeadline = true;
                            }
                            // Channel-level title and link come before the first item and are
                            // skipped, because readingHeadline is still false there.
                            if (readingHeadline) {
                                // get the title of the headline
                                if (xpp.getName().equalsIgnoreCase("title") && (currentPost != null)) {
                                    currentPost.setDescription("Read More...");
                                    final int headlineTruncate = 60;
                                    // nextText moves the parser to the matching end tag, so the
                                    // END_TAG case never sees this title.
                                    String headline = xpp.nextText();
                                    // Titles longer than 60 characters are cut to 60 plus "...",
                                    // so a 75-character title becomes 63 characters.
                                    if (headline.length() > headlineTruncate) {
                                        currentPost.setTitle(headline.substring(0, headlineTruncate) + "...");
                                    } else {
                                        currentPost.setTitle(headline);
                                    }
                                }

                                // retrieve the link embeded in the headline
                                if (xpp.getName().equalsIgnoreCase("link") && (currentPost != null)) {
                                    currentPost.setUrl(xpp.nextText());
                                }
                            }
                        break;

                        case XmlPullParser.END_TAG:
                            // add the post to our list
                            if (xpp.getName().equalsIgnoreCase("item")) {
                                readHeadlineCount++;
                                headlinePosts.add(currentPost);
                            }
                        break;
                    }

                    eventType = xpp.next();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            FileUtils.close(headlineXml);
            return "";
        }

        /**
         * display custom feed posts selected from user's previous inputs Resets the entire view
         * based on a custom selection
         * @param result
         */
        protected void onPostExecute(String result) {
            // clear the list, and put in the created headlines
            customFeedInfo.remove(0); // remove the placeholder "Loading"

            // put the new headlines into the view
            NewsEntryAdapter listAdapterPosts = new NewsEntryAdapter(CPApplication.getContext(), headlinePosts);
            customFeed.setAdapter(listAdapterPosts);

            /*
             * Handler for selecting individual items in the listView When a user selects this, it
             * should create a WebView that points to the given URL associated with this title.
             */
            customFeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // position indexes headlinePosts directly, matching the adapter built from the
                    // same list.
                    parentActivity.getBackStack().add(newWebFragment(headlinePosts.get(position).getTitle(), headlinePosts.get(position).getUrl()), this);
                }
            });

            // An empty list after loading is reported as a connection problem. This covers failed
            // downloads, a missing cache and feeds that could not be parsed.
            if (headlinePosts.size() == 0) {
                Toast connectionError = Toast.makeText(getApplicationContext(), "A data connection has not been detected, or the server is down", Toast.LENGTH_LONG);
                connectionError.setGravity(Gravity.CENTER, 0, 0);
                connectionError.show();
            }
        }
    }
}
