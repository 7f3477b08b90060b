/*
 * Drives the main activity under Robolectric and checks the frame around every feature: Home's
 * title, background and version line, the one-time New Features screen, where each drawer row
 * leads, Back handling, how saved settings reshape Home, and the drawer's logged-in rows. Each
 * test starts with launchHome or launch from ScreenTestSupport, then reads the current fragment,
 * the action bar title, or shadows of views, toasts and started intents. The two log-in tests
 * share the private logIn helper, which signs in through the drawer and so needs a launched
 * activity first.
 */
package edu.sellania.its.gateway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import edu.sellania.api.client.notifications.Notif;
import edu.sellania.api.client.notifications.model.Notification;
import edu.sellania.example.Host;
import edu.sellania.its.gateway.newfeatures.NewFeaturesFragment;
import edu.sellania.its.gateway.oauth.OAuthLogin;

/**
 * The app's frame: Home, the first launch, the drawer, Back, Settings, About and the logged-in
 * drawer.
 */
public class CoreScreensTest extends ScreenTestSupport {

    /**
     * Shared prefix of the web rows' expected addresses; everyDrawerRowOpensItsScreen also uses it
     * to tell a web row from a screen title.
     */
    private static final String WEB = "https://www.campus.example/";

    @Test
    public void homeShowsItsBackgroundAndVersion() throws Exception {
        launchHome();
        assertTrue(current() instanceof WelcomeFragment);
        assertEquals("Campus Gateway", activity.getSupportActionBar().getTitle());
        ImageView background = (ImageView) activity.findViewById(R.id.mainbg);
        // getCreatedFromResId reports the drawable resource the background was inflated from, so
        // the default wallpaper is identified without comparing bitmaps.
        assertEquals(R.drawable.main_splash, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.versionInfo)).getText().toString());
    }

    @Test
    public void firstLaunchShowsNewFeaturesOnce() throws Exception {
        // On this launch New Features takes Home's place, and Back from it lands on Home.
        launch();
        assertTrue(current() instanceof NewFeaturesFragment);
        assertEquals("New Features", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        assertTrue(current() instanceof WelcomeFragment);

        // The second launch sees the state the first one left, so Home opens directly, which is
        // what makes New Features a one-time screen.
        launch();
        assertTrue(current() instanceof WelcomeFragment);
    }

    @Test
    public void everyDrawerRowOpensItsScreen() throws Exception {
        // Row, then the screen's title, or the web page's address for web rows.
        String[][] rows = {{"Log In", "Log In"}, {"Home", "Campus Gateway"}, {"Map", "Map"},
                {"Directory", WEB + "directory/"}, {"Dining", "Campus Dining"}, {"Events", "Campus Events"},
                {"News", "Example University News Reader"}, {"Athletics", WEB + "athletics/"},
                {"Library", WEB + "library/"}, {"Safety", "Safety"}, {"Recreation", "Recreation"},
                {"Escort Van", "Escort Van Service"}, {"Admissions", WEB + "admissions/"},
                {"Zipcar", "Zipcar"}, {"Settings", null}, {"About", "About"}};
        launchHome();
        // Rows are clicked one after another without relaunching, so each check also proves the
        // drawer works from whatever screen the previous row left.
        for (String[] row : rows) {
            clickDrawerRow(row[0]);
            // A null expectation marks the Settings row, which starts SettingsActivity as its own
            // activity instead of swapping a fragment, so the started intent is checked.
            if (row[1] == null) {
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
            } else if (row[1].startsWith(WEB)) {
                assertTrue(row[0], current() instanceof PolyWebViewFragment);
                assertEquals(row[0], activity.getSupportActionBar().getTitle());
                WebView page = (WebView) current().getView().findViewById(R.id.webview);
                assertEquals(row[1], shadowOf(page).getLastLoadedUrl());
            } else {
                assertEquals(row[1], activity.getSupportActionBar().getTitle());
            }
        }
    }

    @Test
    public void backReturnsToTheScreenBeforeAndClosesTheAppOnHome() throws Exception {
        launchHome();
        clickDrawerRow("About");
        clickDrawerRow("Safety");
        // Top-level screens take each other's place, so Back goes to Home.
        activity.onBackPressed();
        assertTrue(current() instanceof WelcomeFragment);
        // Home is showing and the activity is still alive, so only the second Back finishes it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Home chosen in the drawer is the only screen left.
        launchHome();
        clickDrawerRow("About");
        clickDrawerRow("Home");
        assertTrue(current() instanceof WelcomeFragment);
        // Choosing Home from the drawer leaves nothing behind it, so a single Back finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsChangeWhatHomeShows() throws Exception {
        // setup() takes the settings activity through create, start and resume, so its preference
        // screen exists before findPreference is called.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) settings.findPreference("prefSidebarOpen")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("prefShowNewsfeed")).setChecked(true);
        ListPreference feed = (ListPreference) settings.findPreference("prefFeedSelection");
        // Ties the list's choices to the feedValues resource before one of its values is chosen.
        assertArrayEquals(settings.getResources().getStringArray(R.array.feedValues), feed.getEntryValues());
        feed.setValue("http://news.example/headlines/sports.xml");
        ListPreference wallpaper = (ListPreference) settings.findPreference("prefWallpaperSelection");
        assertEquals("default", wallpaper.getValue());
        // Index 1 of the entry values picks the second wallpaper; the checks below expect
        // main_splash_alt drawn with CENTER_CROP.
        wallpaper.setValue(wallpaper.getEntryValues()[1].toString());

        launchHome();
        final ListView headlines = (ListView) activity.findViewById(R.id.feedView);
        // Until the download finishes, row 0 can hold a String, so the wait ends only when a real
        // headline item is there.
        waitFor(() -> headlines.getAdapter() != null && !(headlines.getAdapter().getItem(0) instanceof String));
        assertEquals("Volleyball Wins Conference Opener",
                texts(headlines.getAdapter().getView(0, null, headlines)).get(0));
        ImageView background = (ImageView) activity.findViewById(R.id.mainbg);
        assertEquals(R.drawable.main_splash_alt, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals(ImageView.ScaleType.CENTER_CROP, background.getScaleType());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        launchHome();
        clickDrawerRow("About");
        assertEquals("About", activity.getSupportActionBar().getTitle());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void loggedInDrawerShowsTheUserAndLogOutBringsBackLogIn() throws Exception {
        launchHome();
        logIn();
        // A notification arrives while the app is in the background.
        Notif notif = new Notif(OAuthLogin.httpTransport, OAuthLogin.jsonFactory, OAuthLogin.getCredential(),
                OAuthLogin.WEB_SERVICES_ROOT);
        Notification arrived = new Notification();
        arrived.setMessage("Core screens test");
        // The new notification is created for the logged-in user, so the unread count taken next
        // includes it.
        arrived = notif.notifications().create("me", arrived).execute();
        // The count comes from the server's list rather than being assumed to be one, since unread
        // notifications may already exist; e.g. two earlier ones plus this one give "3 New
        // Notifications".
        int unread = 0;
        for (Notification notification : notif.notifications().list().execute().getItems()) {
            unread += notification.isRead() ? 0 : 1;
        }
        final String notificationsRow = unread + " New Notifications";
        // Pausing and resuming plays the return from the background; the drawer is then expected
        // to show the recounted row.
        controller.pause().resume();
        waitFor(() -> drawerTexts().contains(notificationsRow));

        List<String> drawer = drawerTexts();
        assertEquals("Alexander Chen", drawer.get(0));
        assertEquals("EmplID: 087654321", drawer.get(1));
        assertTrue(drawer.contains("Classes"));
        assertTrue(drawer.contains("Log Out"));
        assertFalse(drawer.contains("Log In"));
        // Clicking the user's name row hides the ID row below it, and a second click shows it
        // again.
        clickDrawerRow("Alexander Chen");
        assertFalse(drawerTexts().contains("EmplID: 087654321"));
        clickDrawerRow("Alexander Chen");
        assertTrue(drawerTexts().contains("EmplID: 087654321"));
        // Dismissed before logging out, so a later run does not count it as unread.
        notif.notifications().dismiss(arrived.getId()).execute();

        clickDrawerRow("Log Out");
        drawer = drawerTexts();
        assertEquals("Log In", drawer.get(0));
        assertFalse(drawer.contains("Log Out"));
        assertFalse(drawer.contains("Classes"));
        assertFalse(drawer.contains("Notifications"));
        assertTrue(current() instanceof WelcomeFragment);
    }

    @Test
    public void logInWhileLoggedInClosesOnce() throws Exception {
        launchHome();
        logIn();
        // New Features shows again and its Log In button opens the log in screen.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("first_time", false).commit();
        launch();
        // Read before the click so the wait below can expect exactly two more toasts.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.new_features_login).performClick();
        assertEquals("You are currently logged in.", ShadowToast.getTextOfLatestToast());
        // The saved token is checked too, and that check closes the screen a second time.
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        Host.settle();
        assertTrue(current() instanceof WelcomeFragment);
        // The second close does not finish the activity; it ends on Home.
        assertFalse(activity.isFinishing());
    }

    /** Logs newstudent in through the drawer's Log In row and waits for the drawer to show them. */
    private void logIn() throws Exception {
        signIn("newstudent", "password2");
        waitFor(() -> current() instanceof WelcomeFragment && drawerTexts().contains("Alexander Chen"));
    }
}
