package edu.sellania.its.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import edu.sellania.example.Host;
import edu.sellania.its.gateway.oauth.OAuthLogin;
import edu.sellania.its.gateway.oauth.OAuthWebViewClient;

/**
 * What the screen tests share: the device and the campus server stand-in set up as the start
 * does, the app launched through its launcher activity, and ways to read and press what a person
 * sees.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestSupport {

    protected ActivityController<BaseActivity> controller;
    protected BaseActivity activity;

    @Before
    public void prepareHost() {
        Host.prepareDevice();
    }

    /** Launches the app past its first launch (New Features already seen) and lets Home settle. */
    protected BaseActivity launchHome() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("first_time", true).commit();
        return launch();
    }

    protected BaseActivity launch() throws Exception {
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
        Host.settle();
        return activity;
    }

    protected BaseFragment current() {
        return activity.getCurrentFragment();
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        Host.waitFor(condition);
    }

    /** The visible texts under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }

    /** Opens Log In from the drawer, signs in on the sign-in page and waits for the app's answer. */
    protected void signIn(String user, String password) throws Exception {
        String form = openSignInForm();
        int toasts = ShadowToast.shownToastCount();
        String end = submit(form, "username=" + user + "&password=" + password + "&action=allow");
        assertTrue(end, end.startsWith("cpauth://authorize?code="));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("You have successfully logged in", ShadowToast.getTextOfLatestToast());
        Host.settle();
    }

    /** Opens Log In from the drawer and follows the page the app loads to the credentials form. */
    protected String openSignInForm() throws Exception {
        clickDrawerRow("Log In");
        String authorize = shadowOf(loginWebView()).getLastLoadedUrl();
        assertTrue(authorize, authorize.startsWith(OAuthLogin.WEB_SERVICES_ROOT + "/oauth/authorize?"));
        HttpURLConnection get = (HttpURLConnection) new URL(authorize).openConnection();
        read(get);
        String form = get.getURL().toString();
        assertTrue(form, form.contains("spring_cas_security_check"));
        pageFinished(form);
        return form;
    }

    /**
     * Posts the credentials form as the browser does (its hidden fields are the form URL's query)
     * and hands the app the page the browser ends on: the redirect's target, or the form again.
     * Returns the redirect's target or the page.
     */
    protected String submit(String form, String fields) throws Exception {
        int query = form.indexOf('?');
        HttpURLConnection post = (HttpURLConnection) new URL(form.substring(0, query)).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write((form.substring(query + 1) + "&" + fields).getBytes(StandardCharsets.UTF_8));
        String location = post.getHeaderField("Location");
        String page = read(post);
        // The token request that onLogin starts may begin its work before onPageFinished returns;
        // running it in place makes that order certain.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            pageFinished(location != null ? location : post.getURL().toString());
        } finally {
            ShadowPausedAsyncTask.reset();
        }
        return location != null ? location : page;
    }

    protected void pageFinished(String url) throws Exception {
        ((OAuthWebViewClient) shadowOf(loginWebView()).getWebViewClient()).onPageFinished(loginWebView(), url);
        Host.settle();
    }

    protected WebView loginWebView() {
        return (WebView) activity.findViewById(R.id.webview_login);
    }

    protected static String read(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The texts of the drawer's rows, top to bottom. */
    protected List<String> drawerTexts() {
        List<String> result = new ArrayList<>();
        RecyclerView list = drawer();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            result.addAll(texts(drawerRow(i)));
        }
        return result;
    }

    /** Presses the drawer row showing the given text, as a tap on it would. */
    protected void clickDrawerRow(String text) throws Exception {
        RecyclerView list = drawer();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = drawerRow(i);
            if (texts(row).contains(text)) {
                View clickable = row.findViewById(R.id.identity_clickable);
                (clickable != null ? clickable : row).performClick();
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + text + " in " + drawerTexts());
    }

    private RecyclerView drawer() {
        return (RecyclerView) activity.findViewById(R.id.nav_drawer);
    }

    private View drawerRow(int position) {
        RecyclerView list = drawer();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }
}
