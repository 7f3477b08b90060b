/*
 * Drives the app's portal screens end to end against the campus web services at
 * OAuthLogin.WEB_SERVICES_ROOT, using the launch, sign-in and screen-reading helpers of
 * ScreenTestSupport. Most tests launch past New Features, sign in as a student and then press
 * drawer rows, list rows or menu items, checking both what is on screen and what the server
 * reports afterwards. The server-side checks (notif, Auth, refreshWorks) use OAuthLogin's
 * transport, JSON factory and, except in refreshWorks, its current credential, so they act with
 * the same sign-in the app holds. The RecyclerView helpers force a scroll, measure and layout
 * before each lookup so that off-screen rows get a view.
 */
package edu.sellania.its.gateway;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.RefreshTokenRequest;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.BasicAuthentication;
import com.google.api.client.http.GenericUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import edu.sellania.api.client.auth.Auth;
import edu.sellania.api.client.notifications.Notif;
import edu.sellania.api.client.notifications.model.Device;
import edu.sellania.api.client.notifications.model.DeviceType;
import edu.sellania.api.client.notifications.model.Notification;
import edu.sellania.api.client.oauth.SellaniaPasswordTokenRequest;
import edu.sellania.example.Host;
import edu.sellania.its.gateway.events.EventsLocationFragment;
import edu.sellania.its.gateway.newfeatures.NewFeaturesFragment;
import edu.sellania.its.gateway.notifications.GcmIntentService;
import edu.sellania.its.gateway.oauth.OAuthLogin;
import edu.sellania.its.gateway.portalview.ClassDetailFragment;
import edu.sellania.its.gateway.portalview.NoClassFragment;

/**
 * The portal jobs: signing in through the campus sign-in page, push registration, Classes,
 * Notifications, logging out and a revoked refresh token. The browser's part of the sign-in page
 * is done here: fetch the page, post the form, hand the page the browser ends on to the app's
 * OAuthWebViewClient. Notifications this test changes are made by it first.
 */
public class PortalTest extends ScreenTestSupport {

    /**
     * Token endpoint for refreshWorks; CLIENT is the client authentication sent both with refresh
     * requests and with the password grant in the revoked-token test.
     */
    private static final String TOKEN_URL = OAuthLogin.WEB_SERVICES_ROOT + "/oauth/token";
    private static final BasicAuthentication CLIENT = new BasicAuthentication("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");

    @Test
    public void signInFromTheDrawer() throws Exception {
        launchHome();
        signIn("student", "password1");
        assertTrue(current() instanceof WelcomeFragment);
        // Checks the stored refresh token against the server, not just that one was saved.
        assertTrue(refreshWorks(OAuthLogin.getRefreshToken(activity)));
        // Polled rather than asserted at once, so the name row may appear after signIn's settle.
        waitFor(() -> drawerTexts().contains("Sam Rivera"));
        assertFalse(drawerTexts().contains("Log In"));
    }

    @Test
    public void refusingGoesHomeAndAWrongPasswordKeepsTheForm() throws Exception {
        launchHome();
        String form = openSignInForm();
        // No redirect follows a wrong password, so submit returns the page body, which should be
        // the same form with an error.
        String page = submit(form, "username=student&password=wrong&action=allow");
        assertTrue(page, page.contains("Wrong user name or password."));
        assertTrue(current() instanceof LoginFragment);
        assertEquals(View.VISIBLE, loginWebView().getVisibility());

        // The same form URL is posted again; its query carries the hidden fields, so only the
        // visible fields change.
        String end = submit(form, "username=&password=&action=deny");
        assertTrue(end, end.contains("access_denied"));
        assertTrue(current() instanceof WelcomeFragment);
        assertFalse(OAuthLogin.isLoggedIn(activity));
        assertTrue(drawerTexts().contains("Log In"));
    }

    @Test
    public void signingInRegistersThisDeviceForPush() throws Exception {
        launchHome();
        signIn("student", "password1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Push registration finishes some time after sign-in, and deviceId is written last, so it
        // is the value to wait for.
        waitFor(() -> prefs.getString("deviceId", null) != null);
        // The push service's id of this device (the stand-in hands the same id to a sender again).
        String registrationId = GoogleCloudMessaging.getInstance(activity).register("YOUR_GCM_SENDER_ID");
        assertEquals(registrationId, prefs.getString("registration_id", null));
        Device registered = null;
        // Keeps the last listed device whose access token is this registration id; registered
        // stays null if none matches.
        for (Device device : notif().devices().list().execute().getItems()) {
            registered = registrationId.equals(device.getAccessToken()) ? device : registered;
        }
        assertNotNull(registered);
        assertEquals(registered.getId().toString(), prefs.getString("deviceId", null));
        assertEquals(DeviceType.ANDROID, registered.getDeviceType());
    }

    @Test
    public void classesShowOneTabPerTermWithSortedClassesAndGpa() throws Exception {
        ViewPager pager = openClasses();
        assertEquals(Arrays.asList("Spring 2028", "Winter 2028", "Fall 2027"), texts(activity.findViewById(R.id.tabs)));
        // Winter 2028 is the current term, though not the last tab.
        assertEquals(1, pager.getCurrentItem());
        // The last row of a term is its GPA summary, so it is cut off here and checked on its own.
        List<String> current = rows(quarterList(1));
        assertEquals(Arrays.asList("COMS 101-09", "Public Speaking", "CSC 102-03", "Object-Oriented Programming",
                "MATH 142-07", "Calculus II", "PHYS 141-01 (Waitlisted)", "General Physics I"),
                current.subList(0, current.size() - 1));
        // Only the end of the summary text is fixed; whatever precedes the cumulative GPA is not
        // checked.
        assertTrue(current.get(current.size() - 1).endsWith(" Cumulative GPA: 3.42"));
        // Past terms add a grade after each class and end with a term GPA row instead of the
        // cumulative one.
        assertEquals(Arrays.asList("CSC 101-01", "Fundamentals of Computer Science", "A",
                "CSC 101-02 (Lab)", "Fundamentals of Computer Science", "A", "ENGL 134-11", "Writing and Rhetoric", "A-",
                "HIST 206-03", "World History", "B", "MATH 141-05", "Calculus I", "B+", "Quarter GPA: 3.50"),
                rows(quarterList(2)));

        // Left before its terms arrive, a new Classes screen takes them without its view.
        activity.onBackPressed();
        controller.pause().resume();
        // AsyncTask work is queued in held instead of run, so the Classes load cannot finish
        // before back is pressed.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            clickDrawerRow("Classes");
            activity.onBackPressed();
            Host.settle();
        } finally {
            // In finally so the executor is restored even when the click or back press fails.
            ShadowPausedAsyncTask.reset();
        }
        // Runs the queued loads only after the Classes screen was left; the test passes if this
        // does not fail and Home is still shown.
        held.forEach(Runnable::run);
        Host.settle();
        assertTrue(current() instanceof WelcomeFragment);
    }

    @Test
    public void classDetailShowsMeetingsRoomInstructorAndGrade() throws Exception {
        openClasses();
        // Position 4 of the past term is the fifth class, MATH 141-05.
        row(quarterList(2), 4).performClick();
        Host.settle();
        assertTrue(current() instanceof ClassDetailFragment);
        RecyclerView detail = (RecyclerView) activity.findViewById(R.id.class_detail_list);
        assertEquals(Arrays.asList("MATH 141-05", "Calculus I", "Monday, Tuesday, Wednesday, Thursday",
                "11:10 AM - 12:00 PM", "52-104", "Science North 104", "Lee Okafor", "lokafor@campus.example",
                "Grade", "B+", "B+"), rows(detail));

        row(detail, 5).performClick();
        // The started activity is a chooser; the email intent itself is its EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("lokafor@campus.example", email.getData().getSchemeSpecificPart());

        row(detail, 3).performClick();
        Host.settle();
        assertTrue(current() instanceof EventsLocationFragment);
        // The arguments are the location screen's target coordinates.
        Bundle args = current().getArguments();
        // Building 52 is "52 Science North", the fifth of the building arrays.
        assertEquals(Double.parseDouble(activity.getResources().getStringArray(R.array.latitude_array)[4]) / 1E6,
                args.getDouble("locationLatitude"), 1E-9);
        assertEquals(Double.parseDouble(activity.getResources().getStringArray(R.array.longitude_array)[4]) / 1E6,
                args.getDouble("locationLongitude"), 1E-9);
        // Building 4 is not on the map; it is reported instead of shown at "14 Science Hall".
        activity.onBackPressed();
        Host.settle();
        // The second back press returns from the class detail to the Classes list.
        activity.onBackPressed();
        Host.settle();
        // Position 3 of the past term is HIST 206-03, whose location row is position 3 of its
        // detail.
        row(quarterList(2), 3).performClick();
        Host.settle();
        row((RecyclerView) activity.findViewById(R.id.class_detail_list), 3).performClick();
        Host.settle();
        assertEquals("An invalid location was given", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof ClassDetailFragment);
    }

    @Test
    public void aStudentWithoutTermsSeesTheNoClassesPage() throws Exception {
        launchHome();
        signIn("newstudent", "password2");
        clickDrawerRow("Classes");
        // The no-classes page replaces the loading screen only after the terms request returns,
        // hence the wait.
        waitFor(() -> current() instanceof NoClassFragment);
        assertEquals(Arrays.asList("You are not enrolled in any classes."), texts(current().getView()));
    }

    @Test
    public void notificationsAreListedReadDeletedAndRefreshed() throws Exception {
        launchHome();
        signIn("student", "password1");
        Notification older = create("Portal test older");
        // Spaces the two creations apart so the newer one is reliably later and the ordering
        // assertion below holds.
        Thread.sleep(5);
        Notification newer = create("Portal test newer");
        // Unread ones are counted from the server, since the account may hold other unread
        // notifications besides the two just made.
        int unread = 0;
        for (Notification notification : notif().notifications().list().execute().getItems()) {
            unread += notification.isRead() ? 0 : 1;
        }
        // With 2 unread, for example, the drawer row to find reads "2 New Notifications".
        String row = unread + " New Notifications";
        // Back in the foreground, the drawer counts the unread ones again.
        controller.pause().resume();
        waitFor(() -> drawerTexts().contains(row));
        clickDrawerRow(row);
        ListView list = (ListView) activity.findViewById(R.id.notification_list);
        // The adapter is set only once the list has loaded.
        waitFor(() -> list.getAdapter() != null);
        List<String> titles = titles(list);
        assertTrue(titles.contains("Portal test newer"));
        assertTrue(titles.indexOf("Portal test newer") < titles.indexOf("Portal test older"));
        assertTrue(unreadMark(list, "Portal test newer"));

        row(list, "Portal test newer").performClick();
        // Reading is sent to the server in the background, so the mark is polled and the server
        // then checked.
        waitFor(() -> !unreadMark(list, "Portal test newer"));
        assertTrue(notif().notifications().get(newer.getId()).execute().isRead());

        row(list, "Portal test older").performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Delete", menu.getAdapter().getItem(0).toString());
        // Item 0 of the long-press menu, checked above to be Delete, removes the row and the
        // server's copy.
        menu.clickOnItem(0);
        waitFor(() -> !titles(list).contains("Portal test older"));
        for (Notification left : notif().notifications().list().execute().getItems()) {
            assertNotEquals(older.getId(), left.getId());
        }

        Notification fresh = create("Portal test fresh");
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        MenuItem refresh = toolbar.getMenu().getItem(0);
        assertEquals("Refresh", refresh.getTitle().toString());
        // The refresh action is pressed through the toolbar's menu, as a tap would.
        toolbar.getMenu().performIdentifierAction(refresh.getItemId(), 0);
        waitFor(() -> titles(list).contains("Portal test fresh"));
        // Removes the remaining notifications this test made; older was deleted through the list.
        notif().notifications().dismiss(newer.getId()).execute();
        notif().notifications().dismiss(fresh.getId()).execute();

        // With the sign-in revoked at the portal, a first load says it failed instead of spinning.
        new Auth(OAuthLogin.httpTransport, OAuthLogin.jsonFactory, OAuthLogin.getCredential(),
                OAuthLogin.WEB_SERVICES_ROOT).logout().execute();
        controller.pause().resume();
        waitFor(() -> drawerTexts().contains("Notifications"));
        clickDrawerRow("Notifications");
        waitFor(() -> "Notifications could not be loaded".equals(ShadowToast.getTextOfLatestToast()));
        // progressDialog is the fragment's own field; it must be dismissed once the load fails.
        assertFalse(current().progressDialog.isShowing());
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheApp() throws Exception {
        launchHome();
        signIn("student", "password1");
        Application app = RuntimeEnvironment.getApplication();
        // A push delivery: the receive action with the app's package as category and the message
        // in the "message" extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "message=Your <a href=\"https://www.campus.example/grades\">grades</a> are posted"));
        // Runs the broadcast so its receiver starts GcmIntentService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the service is built and started here with
        // the recorded intent.
        Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).size() == 1);
        android.app.Notification shown = shadowOf(manager).getNotification(1);
        // The expected text drops the "message=" prefix and the link markup while keeping the
        // link's text.
        assertEquals("Your grades are posted", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        // The tap intent must start an activity, namely BaseActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertTrue(shadowOf(shown.contentIntent).isActivity());
        assertEquals(BaseActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void logOutTellsTheServerAndClearsTokensAndRegistration() throws Exception {
        launchHome();
        signIn("student", "password1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        waitFor(() -> prefs.getString("deviceId", null) != null);
        // Read before logging out, which clears the app's preferences.
        String refreshToken = OAuthLogin.getRefreshToken(activity);

        clickDrawerRow("Log Out");
        assertTrue(current() instanceof WelcomeFragment);
        // Logging out leaves no entry at all in APP_PREFS.
        assertTrue(activity.getSharedPreferences(OAuthLogin.APP_PREFS, 0).getAll().isEmpty());
        for (String key : new String[] {"registration_id", "deviceId", "appVersion"}) {
            assertFalse(key, prefs.contains(key));
        }
        assertTrue(drawerTexts().contains("Log In"));
        // Polled, so the server's revocation may take effect after the screen has returned to
        // Welcome.
        waitFor(() -> !refreshWorks(refreshToken));
    }

    @Test
    public void aRevokedRefreshTokenIsReportedAndCleared() throws Exception {
        // student's token for this app, revoked at the portal before the app starts.
        TokenResponse token = new SellaniaPasswordTokenRequest(OAuthLogin.httpTransport, OAuthLogin.jsonFactory,
                OAuthLogin.WEB_SERVICES_ROOT, "student", "password1").setClientAuthentication(CLIENT).execute();
        // Logging out with a bearer credential built from that access token revokes the pair,
        // leaving a refresh token the server refuses.
        new Auth(OAuthLogin.httpTransport, OAuthLogin.jsonFactory, new Credential(
                BearerToken.authorizationHeaderAccessMethod()).setAccessToken(token.getAccessToken()),
                OAuthLogin.WEB_SERVICES_ROOT).logout().execute();
        // commit rather than apply, so the token is on disk before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(OAuthLogin.APP_PREFS, 0).edit()
                .putString("REFRESH_TOKEN", token.getRefreshToken()).commit();

        // launch, not launchHome, leaves first_time unset, so the app opens on New Features and
        // signs in from its login button.
        launch();
        assertTrue(current() instanceof NewFeaturesFragment);
        activity.findViewById(R.id.new_features_login).performClick();
        waitFor(() -> "You have revoked access to this device from your portal, please login again"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(OAuthLogin.isLoggedIn(activity));
        Host.settle();
        assertTrue(current() instanceof WelcomeFragment);
        // A revoked token must not close the app.
        assertFalse(activity.isFinishing());
    }

    /** True while the server still gives tokens for this refresh token. */
    private static boolean refreshWorks(String refreshToken) throws Exception {
        try {
            new RefreshTokenRequest(OAuthLogin.httpTransport, OAuthLogin.jsonFactory, new GenericUrl(TOKEN_URL),
                    refreshToken).setClientAuthentication(CLIENT).execute();
            return true;
        } catch (TokenResponseException e) {
            return false;
        }
    }

    /** The notifications web service with the app's credential. */
    private static Notif notif() {
        // Uses the credential the app currently holds, so calls made after a revocation are
        // refused too.
        return new Notif(OAuthLogin.httpTransport, OAuthLogin.jsonFactory, OAuthLogin.getCredential(),
                OAuthLogin.WEB_SERVICES_ROOT);
    }

    private static Notification create(String message) throws Exception {
        Notification notification = new Notification();
        notification.setMessage(message);
        // The details are the message wrapped in a paragraph tag.
        notification.setDetails("<p>" + message + "</p>");
        return notif().notifications().create("me", notification).execute();
    }

    /** The titles of the notification rows, top to bottom. */
    private static List<String> titles(ListView list) {
        // Lets the ListView create its item views so getChildAt has children to return.
        shadowOf(list).populateItems();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(texts(list.getChildAt(i)).get(0));
        }
        return titles;
    }

    private static View row(ListView list, String title) {
        // An absent title gives index -1, for which getChildAt returns null.
        return list.getChildAt(titles(list).indexOf(title));
    }

    private static boolean unreadMark(ListView list, String title) {
        // True while the row's icon_read view is visible.
        return row(list, title).findViewById(R.id.icon_read).getVisibility() == View.VISIBLE;
    }

    /** Signs student in and opens Classes, once the terms have arrived. */
    private ViewPager openClasses() throws Exception {
        launchHome();
        signIn("student", "password1");
        clickDrawerRow("Classes");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.quartersPager);
        // Three pages mean all three terms have arrived.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        // Both term lists read later must have rows; the first tab's list is not waited for.
        waitFor(() -> !rows(quarterList(1)).isEmpty() && !rows(quarterList(2)).isEmpty());
        return pager;
    }

    /** The class list of a term's tab. */
    private RecyclerView quarterList(int tab) {
        // Pages are found by their quarterIndex argument, not by pager position.
        for (Fragment page : current().getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("quarterIndex") == tab) {
                return (RecyclerView) page.getView().findViewById(R.id.classes_list);
            }
        }
        // Fails the test when no child fragment carries that index.
        throw new AssertionError("no tab " + tab);
    }

    /** The texts of all rows of a list, scrolling each into view. */
    private static List<String> rows(RecyclerView list) {
        List<String> result = new ArrayList<>();
        // Counts adapter items, not children, because a RecyclerView only binds the rows it has
        // laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            result.addAll(texts(row(list, i)));
        }
        return result;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling alone only requests a layout; measuring at the current size and laying out at
        // once binds the row, so findViewByPosition does not return null for it.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getLayoutManager().findViewByPosition(position);
    }
}
