/*
 * Robolectric screen tests that drive the home feed and the Dining, Events, News and Recreation
 * sections of the campus app against sample data. They check list rows, fragment titles, loaded
 * pages, started intents and map markers. Every test starts the app with the inherited
 * launchHome() and then works on the shared activity and its current() fragment through the
 * private helpers at the bottom. tap, press and back each call Host.settle() after acting, so the
 * next assertion reads the screen after the action. Preferences and cache files must be written
 * before launchHome(), because the screens read them as they open.
 */
package edu.sellania.its.gateway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import edu.sellania.example.Host;
import edu.sellania.its.gateway.dining.LocationHoursUtil;
import edu.sellania.its.gateway.news.NewsEntryAdapter;

/** Home headlines, Dining, Events, News and Recreation against the campus server's sample data. */
public class CampusLifeTest extends ScreenTestSupport {

    /**
     * Titles of the two Twitter entries in the News source list. Each is used both as a list row
     * and as the title of the fragment it opens.
     */
    private static final String POLICE = "University Police on Twitter";
    private static final String PARKING = "Parking Services on Twitter";

    @Test
    public void homeListsHeadlinesAndOpensArticle() throws Exception {
        // Committed before launch so the home screen finds the news feed switched on when it
        // starts.
        prefs().putBoolean("prefShowNewsfeed", true).commit();
        launchHome();
        // rows() accepts any adapter that has rows, so the wait on the adapter type makes sure the
        // headlines adapter is the one read.
        waitFor(() -> list(R.id.feedView).getAdapter() instanceof NewsEntryAdapter);
        assertEquals(Arrays.asList("Library Extends Hours for Finals Week | Read More...",
                "New Community Garden Opens Near Student Commons and Welcomes... | Read More...",
                "University Union Renovation Begins This Summer | Read More...",
                "Engineering Team Builds Low-Cost Water Sensor | Read More..."), rows(R.id.feedView));
        // The first headline opens its story in the in-app web view, and the headline becomes the
        // fragment title.
        tap(R.id.feedView, 0);
        assertEquals("http://news.example/stories/library-hours", page());
        assertEquals("Library Extends Hours for Finals Week", current().getFragmentTitle());
    }

    @Test
    public void diningListsPlacesByNameWithTodaysState() throws Exception {
        launchHome();
        clickDrawerRow("Dining");
        // Rows come sorted by name. Library Café's status depends on the real clock, so only the
        // part of its row before the status is fixed.
        List<String> rows = rows(R.id.mainList);
        assertEquals("Campus Market | Bldg. 65 - University Union, ground floor | Status: Open", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("Library Café | Bldg. 26 - Library, main entrance | Status: "));
        assertEquals("Union Grill | Bldg. 65 - University Union, second floor | Status: Closed", rows.get(2));

        // A place with coordinates is shown on the map at them.
        tap(R.id.mainList, 0);
        // Row 1 of the place's detail list is its location, with the building number added in
        // parentheses.
        assertEquals("Location | University Union, ground floor (Building 65) | >", rows(R.id.mainList).get(1));
        tap(R.id.mainList, 1);
        assertEquals(new LatLng(35.29990, -120.65880), marker().getPosition());
        assertEquals("University Union, ground floor", marker().getSnippet());

        // A place open past midnight is still open early the next morning (a Saturday at 1:00).
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2027, 3, 6, 1, 0).getMillis());
        try {
            // Every entry but the sixth is Closed. A true result therefore has to come from that
            // 22:00-02:00 span running past midnight into 1:00.
            assertTrue(LocationHoursUtil.isLocationOpen(new String[] {"Closed", "Closed", "Closed", "Closed",
                    "Closed", "22:00-02:00", "Closed"}));
        } finally {
            // Reset in finally so that a failed assertion does not leave the clock frozen for
            // later tests.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void diningPlaceShowsDetailsDialAndHours() throws Exception {
        launchHome();
        clickDrawerRow("Dining");
        // Called only for its wait: it blocks until the list has rows, so the tap below finds an
        // adapter.
        rows(R.id.mainList);
        tap(R.id.mainList, 1);
        assertEquals("Library Café", current().getFragmentTitle());
        // Section headers such as "General" and "Bakery" are rows with a single text. The hours
        // row has a blank value, and the latte row puts two sizes on separate lines.
        assertEquals(Arrays.asList("General", "Location | Library, main entrance (Building 26) | >",
                "Phone Number | 555-0103 | >", "Hours of Operation |   | >", "Daily Deals",
                "Study Break | Any pastry with a large coffee for $4.00",
                "Early Bird | Half-price drip coffee before 8:00 AM", "Bakery",
                "Blueberry Muffin | $2.75 | Baked fresh every morning", "Butter Croissant | $2.50",
                "Espresso Bar", "Latte | 12 oz $3.50\n16 oz $4.25 | Double shot with steamed milk"),
                rows(R.id.mainList));

        tap(R.id.mainList, 2);
        // ACTION_DIAL opens the dialer and places no call. The dash in "555-0103" is dropped in
        // the tel: URI.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550103", dial.getDataString());

        tap(R.id.mainList, 3);
        // The weekday schedule has two spans, joined by a newline.
        String weekday = "7:00 AM - 11:00 AM\n12:00 PM - 8:00 PM";
        assertEquals(Arrays.asList("Hours Information", "Sunday | Closed", "Monday | " + weekday,
                "Tuesday | " + weekday, "Wednesday | " + weekday, "Thursday | " + weekday,
                "Friday | 7:30 AM - 3:00 PM", "Saturday | Closed"), rows(R.id.mainList));
    }

    @Test
    public void eventsListCategoryEventsAndDetails() throws Exception {
        launchHome();
        clickDrawerRow("Events");
        assertEquals(Arrays.asList("Arts", "Athletics", "Lectures", "Workshops"), rows(R.id.eventsCategoriesList));
        tap(R.id.eventsCategoriesList, 0);
        assertEquals("Arts", current().getFragmentTitle());
        // Date headers sit between the event rows, so event positions count the headers. For
        // example, Jazz Ensemble Night is row 4: header 0, two March 4 events, header 3. The Film
        // Screening location keeps a leading space.
        List<String> arts = Arrays.asList("03/04/2028",
                "Spring Choir Concert | 038-0101 07:30 PM - 09:00 PM",
                "Student Art Exhibit Opening | 038-0120 05:00 PM - 07:00 PM",
                "03/11/2028", "Jazz Ensemble Night | 065-0220 08:00 PM - 10:00 PM",
                "04/02/2028", "Film Screening: Harbor Lights |  026-0105 06:30 PM - 08:30 PM");
        assertEquals(arts, rows(R.id.mainList));

        // Pull to refresh loads the feed again in place of the old rows.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) current().getView().findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout has no public call that fires its listener, so its private mListener
        // field is read by reflection. setRefreshing(true) first stands in for the pull, and the
        // wait ends once the reload clears the spinner.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(arts, rows(R.id.mainList));

        tap(R.id.mainList, 4);
        // The location text is the building code, a space and a newline, then the place name.
        assertEquals(Arrays.asList("Jazz Ensemble Night", "03/11/2028 08:00 PM - 10:00 PM",
                "065-0220 \nUniversity Union Ballroom", "Visit Website", "Register", "Add to Calendar"),
                texts(current().getView()));
        // Both links load in the in-app web view. back() returns to the event details for the next
        // button.
        press(R.id.visitweb);
        assertEquals("http://m.campus.example/events/jazz-night", page());
        back();
        press(R.id.register);
        assertEquals("http://m.campus.example/events/jazz-night/register", page());
        back();

        press(R.id.addToCalendar);
        Intent insert = shadowOf(activity).getNextStartedActivity();
        // The calendar insert is an ACTION_EDIT on the event item type. Its begin and end times
        // are local-time millis built from the "08:00 PM - 10:00 PM" range, which gives 20:00 to
        // 22:00 on March 11.
        assertEquals(Intent.ACTION_EDIT, insert.getAction());
        assertEquals("vnd.android.cursor.item/event", insert.getType());
        assertEquals(new GregorianCalendar(2028, Calendar.MARCH, 11, 20, 0).getTimeInMillis(),
                insert.getLongExtra("beginTime", 0));
        assertEquals(new GregorianCalendar(2028, Calendar.MARCH, 11, 22, 0).getTimeInMillis(),
                insert.getLongExtra("endTime", 0));
        assertEquals("Jazz Ensemble Night", insert.getStringExtra("title"));
        // In the calendar location, code and name are joined by one space, not by the newline used
        // on screen.
        assertEquals("065-0220 University Union Ballroom", insert.getStringExtra("eventLocation"));

        // The location button opens the map at the building's coordinates, with the place name as
        // the title.
        press(R.id.location);
        assertEquals(new LatLng(35.299962, -120.658589), marker().getPosition());
        assertEquals("University Union Ballroom", current().getFragmentTitle());
        // A location given with a leading space is the building all the same.
        back();
        // The second back leaves the details for the event list. Row 6 is Film Screening: Harbor
        // Lights, whose location begins with a space.
        back();
        tap(R.id.mainList, 6);
        press(R.id.location);
        assertEquals(new LatLng(35.302011, -120.66394), marker().getPosition());
    }

    @Test
    public void eventsWithoutUpcomingEventsOrLinks() throws Exception {
        launchHome();
        clickDrawerRow("Events");
        rows(R.id.eventsCategoriesList);
        // Workshops, row 3, has no upcoming events. The screen shows a toast and sets no adapter,
        // so the check goes through list() directly, because rows() waits on an adapter that never
        // comes.
        tap(R.id.eventsCategoriesList, 3);
        assertEquals("No upcoming events", ShadowToast.getTextOfLatestToast());
        assertNull(list(R.id.mainList).getAdapter());

        back();
        rows(R.id.eventsCategoriesList);
        tap(R.id.eventsCategoriesList, 0);
        rows(R.id.mainList);
        // Row 2 is Student Art Exhibit Opening, whose feed entry has no website or registration
        // link. Both buttons are hidden as GONE, not just disabled.
        tap(R.id.mainList, 2);
        assertEquals("Student Art Exhibit Opening", texts(current().getView()).get(0));
        assertEquals(View.GONE, current().getView().findViewById(R.id.visitweb).getVisibility());
        assertEquals(View.GONE, current().getView().findViewById(R.id.register).getVisibility());
    }

    @Test
    public void newsListsSourcesAndOpensPost() throws Exception {
        launchHome();
        clickDrawerRow("News");
        assertEquals(Arrays.asList("Campus News", "Research", POLICE, PARKING), rows(R.id.mainListView));
        tap(R.id.mainListView, 0);
        assertEquals("Campus News", current().getFragmentTitle());
        // A news row holds the title, a summary cut short with "...", and the publication date as
        // the feed gives it.
        assertEquals("Library Extends Hours for Finals Week | The Library will stay open around the clock"
                + " during finals week, with extra study... | Mon, 06 Mar 2028 09:00:00 -0800",
                rows(R.id.newsReaderList).get(0));
        // Unlike a home headline, a news post opens through an ACTION_VIEW intent, not the in-app
        // web view.
        tap(R.id.newsReaderList, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://news.example/stories/library-hours", view.getDataString());
    }

    @Test
    public void newsTwitterEntriesListTheirAccountsTweets() throws Exception {
        launchHome();
        clickDrawerRow("News");
        rows(R.id.mainListView);
        // Row 2 is the police Twitter account. Its rows put a shortened preview ending in "..."
        // before the full tweet text.
        tap(R.id.mainListView, 2);
        assertEquals(POLICE, current().getFragmentTitle());
        List<String> tweets = rows(R.id.newsReaderList);
        assertEquals("Parking lot H-1 is closed toni... | Parking lot H-1 is closed tonight for resurfacing."
                + " Please use lot G-2 instead.", tweets.get(0));
        assertEquals("Lost & found items from th... | Lost & found items from the University Union are now"
                + " at the police station.", tweets.get(2));
        tap(R.id.newsReaderList, 0);
        // Tapping a tweet starts a view intent for that tweet's status URL on twitter.com.
        assertEquals("https://twitter.com/ExampleUniPolice/status/1480000000000000005",
                shadowOf(activity).getNextStartedActivity().getDataString());

        back();
        rows(R.id.mainListView);
        tap(R.id.mainListView, 3);
        assertEquals(PARKING, current().getFragmentTitle());
        assertEquals("Quarterly permits for Spring g... | Quarterly permits for Spring go on sale March 1 at the"
                + " parking office.", rows(R.id.newsReaderList).get(0));
        tap(R.id.newsReaderList, 0);
        assertEquals("https://twitter.com/ExampleUniParking/status/1480000000000000104",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void recreationSectionsOpenEventsAndPages() throws Exception {
        launchHome();
        clickDrawerRow("Recreation");
        // The order of the icon list below matches these five sections.
        assertEquals(Arrays.asList("Aquatics", "Craft Center", "Fitness", "Intramurals", "Outdoor Trips"),
                rows(R.id.mainList));
        // icons() reads the resource each row's thumbnail drawable was created from. Outdoor Trips
        // uses R.drawable.polyescapes.
        assertEquals(Arrays.asList(R.drawable.aquatics, R.drawable.craftcenter, R.drawable.fitness,
                R.drawable.intramurals, R.drawable.polyescapes), icons());
        tap(R.id.mainList, 4);
        assertEquals("Outdoor Trips", current().getFragmentTitle());
        assertEquals(Arrays.asList("02/05/2028", "Coastal Hike | 065-0105 08:00 AM - 02:00 PM",
                "02/19/2028", "Beginner Surf Day | 065-0105 09:00 AM - 01:00 PM"), rows(R.id.mainList));

        back();
        rows(R.id.mainList);
        // Fitness, row 2, opens a sublist instead of an event feed.
        tap(R.id.mainList, 2);
        assertEquals(Arrays.asList("Group Exercise", "Instructional Classes", "Personal Training"), rows(R.id.mainList));
        assertEquals(Arrays.asList(R.drawable.groupexercise, R.drawable.instructionalclasses,
                R.drawable.privatelessons), icons());
        tap(R.id.mainList, 2);
        assertEquals("http://m.campus.example/rec/personal-training", page());
        // Personal Training opens a page in the web view with JavaScript switched on.
        assertTrue(webView().getSettings().getJavaScriptEnabled());
        back();
        rows(R.id.mainList);
        tap(R.id.mainList, 0);
        assertEquals("Group Exercise", current().getFragmentTitle());
        assertEquals("Morning Yoga | 070-0150 07:00 AM - 08:00 AM", rows(R.id.mainList).get(1));

        // Two backs go from the Group Exercise events to the Fitness sublist and then to the
        // section list.
        back();
        back();
        rows(R.id.mainList);
        tap(R.id.mainList, 3);
        assertEquals(Arrays.asList("Leagues", "Schedules", "Rules"), rows(R.id.mainList));
        // Intramurals sub-entries open pages, and the fragment takes the entry's title.
        tap(R.id.mainList, 1);
        assertEquals("http://m.campus.example/rec/intramurals/schedules", page());
        assertEquals("Schedules", current().getFragmentTitle());
    }

    @Test
    public void offlineScreensSaySoInsteadOfLoading() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        prefs().putBoolean("prefShowNewsfeed", true).commit();
        launchHome();
        // The home screen reports the failed feed load with this toast instead of a list.
        assertEquals("A data connection has not been detected, or the server is down",
                ShadowToast.getTextOfLatestToast());

        // Each check reads the latest toast right after its click, so each message belongs to that
        // section. The lists are read through list(), not rows(), because their adapters stay
        // null.
        clickDrawerRow("Dining");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(list(R.id.mainList).getAdapter());
        clickDrawerRow("Events");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(list(R.id.eventsCategoriesList).getAdapter());
        clickDrawerRow("Recreation");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(list(R.id.mainList).getAdapter());
        clickDrawerRow("News");
        // News uses its own wording for the missing connection.
        assertEquals("An internet connection is required to view this feed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedFeedListsRefreshWhenOld() throws Exception {
        // 24 × 60 × 60 × 1000 ms, the unit for the cache ages below.
        long day = 86400000L;
        String sports = "http://news.example/headlines/sports.xml";
        // Headlines are cached per feed URL and fetched again after a day.
        cache(sports.replaceAll("/", "") + ".xml", 2 * day,
                "<rss><channel><item><title>Old Headline</title><link>http://old</link></item></channel></rss>");
        // Feed lists are fetched again after a week, and read from the cache before that.
        cache("eventsfeedlist.xml", 8 * day, "<feeds><feed><title>Old Category</title><link>http://old</link></feed></feeds>");
        // This one was cut off between a title and its link.
        cache("newsfeedlist.xml", 6 * day, "<feeds><feed><title>Cached Source</title><link>http://old</link></feed>"
                + "<feed><title>Cut Off</title>");
        StringBuilder sections = new StringBuilder("<feeds>");
        for (String title : new String[] {"Aquatics", "Craft Center", "Fitness", "Intramurals", "Outdoor Trips", "Club Sports"}) {
            sections.append("<feed><title>").append(title).append("</title><link>http://old</link></feed>");
        }
        // One day is within the week for the Recreation list, so the six cached sections are
        // shown.
        cache("recfeedlist.xml", day, sections.append("</feeds>").toString());
        prefs().putBoolean("prefShowNewsfeed", true).putString("prefFeedSelection", sports).commit();

        launchHome();
        waitFor(() -> list(R.id.feedView).getAdapter() instanceof NewsEntryAdapter);
        // The live headline replaces "Old Headline" because the sports cache was stale.
        assertEquals("Volleyball Wins Conference Opener | Read More...", rows(R.id.feedView).get(0));
        clickDrawerRow("Events");
        assertEquals(Arrays.asList("Arts", "Athletics", "Lectures", "Workshops"), rows(R.id.eventsCategoriesList));
        clickDrawerRow("News");
        // The cached source is followed by the two Twitter rows, as in the live list.
        assertEquals(Arrays.asList("Cached Source", POLICE, PARKING), rows(R.id.mainListView));
        // A download that breaks off leaves the cached copy as it was.
        Context context = RuntimeEnvironment.getApplication();
        byte[] before = Files.readAllBytes(context.getFileStreamPath("newsfeedlist.xml").toPath());
        // The stream throws on its first read, so no byte arrives. The call has no try around it,
        // so writeAppFile must handle the IOException itself or the test fails here.
        FileUtils.writeAppFile(context, "newsfeedlist.xml", new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        });
        // The file is compared whole, byte for byte.
        assertArrayEquals(before, Files.readAllBytes(context.getFileStreamPath("newsfeedlist.xml").toPath()));
        // Sections past the five icons are listed too.
        clickDrawerRow("Recreation");
        // Row 5 has no icon of its own among the five known sections, but it is still listed.
        assertEquals("Club Sports", rows(R.id.mainList).get(5));
    }

    /**
     * Returns a fresh editor each time, and callers must commit. commit() writes at once, unlike
     * apply().
     */
    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private static void cache(String name, long age, String content) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            // Written in ISO-8859-1 into the app's private files directory, where the screens look
            // for their caches.
            out.write(content.getBytes("ISO-8859-1"));
        }
        // The file is back-dated by age ms so the cache reads as that old. The assert catches a
        // file system that refuses the new time, which would quietly keep the file fresh.
        assertTrue(context.getFileStreamPath(name).setLastModified(System.currentTimeMillis() - age));
    }

    private ListView list(int id) {
        // Looks in the current fragment's view, so the id must belong to the screen showing now.
        return (ListView) current().getView().findViewById(id);
    }

    /** Waits for the list's rows; each row's texts joined by " | ". */
    private List<String> rows(final int id) throws Exception {
        // Rows only exist once an adapter with at least one item is set. An empty or null adapter
        // keeps this waiting.
        waitFor(() -> list(id).getAdapter() != null && list(id).getAdapter().getCount() > 0);
        ListView list = list(id);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh with a null convertView, so rows off screen are read as
            // well and no recycled view mixes in.
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private List<Integer> icons() {
        ListView list = list(R.id.mainList);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row must have an R.id.thumb ImageView with a drawable, or the lookup fails.
            ImageView image = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.thumb);
            icons.add(shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    private void tap(int id, int position) throws Exception {
        ListView list = list(id);
        // The row's position is also passed as its id, and the view comes from a fresh getView
        // call.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.settle();
    }

    private void press(int id) throws Exception {
        current().getView().findViewById(id).performClick();
        Host.settle();
    }

    private void back() throws Exception {
        activity.onBackPressed();
        Host.settle();
    }

    private WebView webView() {
        // Fails at once if the current screen is not the web view fragment, so page() never reads
        // a view that does not exist.
        assertTrue(current() instanceof PolyWebViewFragment);
        return (WebView) current().getView().findViewById(R.id.webview);
    }

    private String page() {
        // The last URL loaded into the web view, as recorded by its Robolectric shadow.
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private Marker marker() {
        // The map is a child fragment of the current screen. The first marker is taken, because
        // each map here shows one place.
        SupportMapFragment map = (SupportMapFragment) current().getChildFragmentManager()
                .findFragmentById(R.id.cpmap_fragment);
        return map.getMap().getMarkers().get(0);
    }
}
