/*
 * Holds the app's OAuth settings and session state in static fields that PortalCredential,
 * TokenRequestTask, LogoutTask and OAuthWebViewClient all read or write. Login starts at
 * getLoginUrl; the web view client then stores the redirect's code in serviceAPICode.
 * getSavedToken or requestCredential turn that code, or a stored refresh token, into the shared
 * credential. After a successful token check, setUpNotifications registers the device with GCM and
 * reports the ID to the notifications service. logout undoes the local state and then tells the
 * server.
 */
package edu.sellania.its.gateway.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.api.client.auth.oauth2.AuthorizationCodeTokenRequest;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson.JacksonFactory;

import edu.sellania.api.client.notifications.Notif;
import edu.sellania.api.client.notifications.model.Device;
import edu.sellania.api.client.notifications.model.DeviceType;
import edu.sellania.api.client.oauth.SellaniaCredential;
import edu.sellania.api.client.user.User;

import java.io.IOException;

public class OAuthLogin {

    /**
     * Sent as client_id in the login URL and as the Basic authentication user name on token
     * requests built by PortalCredential.
     */
    static final String CLIENT_ID = "YOUR_CLIENT_ID";

    static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * Passed both in the login URL and in the code exchange request; OAuth requires the two to
     * match.
     */
    static final String REDIRECT_URI = "cpauth://authorize";

    /**
     * Preferences file holding the refresh token; logout clears the whole file, so anything else
     * kept in it is erased too.
     */
    public static final String APP_PREFS = "SellaNiaAppPrefs";
    static final String REFRESH_TOKEN_KEY = "REFRESH_TOKEN";

    public static final String WEB_SERVICES_ROOT = "https://webservices.campus.example";

    private static final String AUTH_URL = WEB_SERVICES_ROOT + "/oauth/authorize";
    static final String TOKEN_REQUEST_URL = WEB_SERVICES_ROOT + "/oauth/token";

    public static final JsonFactory jsonFactory = new JacksonFactory();
    public static final HttpTransport httpTransport = new NetHttpTransport();

    /**
     * Shared session credential, replaced by each requestCredential call or TokenRequestTask run
     * and read by getUser, LogoutTask and the notification calls; null until one of those runs.
     */
    static SellaniaCredential credential;

    /**
     * Authorization code taken from the redirect URL by OAuthWebViewClient; PortalCredential uses
     * it only when no refresh token is stored.
     */
    static String serviceAPICode;

    /**
     * Outcome of the latest PortalCredential.performAPIRequest call, read by TokenRequestTask to
     * keep or drop the refresh token.
     */
    public static ErrorCodes lastErrorCode = ErrorCodes.NONE;

    /**
     * Only checks that a refresh token is stored, not that the server still accepts it.
     */
    public static boolean isLoggedIn(Context context) {
        return getRefreshToken(context) != null;
    }

    public static String getRefreshToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(OAuthLogin.APP_PREFS,
                Context.MODE_PRIVATE);
        return settings.getString(OAuthLogin.REFRESH_TOKEN_KEY, null);
    }

    /**
     * Clears local state first, then starts LogoutTask; the static credential is left in place so
     * the task can still authenticate the server logout.
     */
    public static void logout(Context context) {
        SharedPreferences cpPrefs = context.getSharedPreferences(OAuthLogin.APP_PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor cpPrefsEditor = cpPrefs.edit();
        cpPrefsEditor.clear();
        cpPrefsEditor.apply();
        OAuthLogin.clearCookies(context);
        // Registration data lives in the default preferences, not APP_PREFS, so it is removed key
        // by key; without a stored registration ID, setUpNotifications registers again next time.
        cpPrefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        cpPrefsEditor.remove(PROPERTY_REG_ID);
        cpPrefsEditor.remove(PROPERTY_APP_VERSION);
        cpPrefsEditor.remove(PROPERTY_DEVICE_ID);
        cpPrefsEditor.apply();
        new LogoutTask().execute();
    }

    /**
     * Clears login cookies (used for clearing oauth tokens after the user
     * revokes the app's API access) so they will need to login again.
     *
     * @param context
     */
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    public static String getServiceAPICode() {
        return serviceAPICode;
    }

    /**
     * The response_type=code parameter asks for the authorization code that OAuthWebViewClient
     * later reads from the redirect.
     */
    public static String getLoginUrl() {
        return AUTH_URL + "?client_id=" + CLIENT_ID + "&redirect_uri=" + REDIRECT_URI
                + "&response_type=code";
    }

    /**
     * Creates a new User client on each call, bound to whatever credential is current at that
     * moment.
     */
    public static User getUser() {
        return new User(httpTransport, jsonFactory, credential, WEB_SERVICES_ROOT);
    }

    public static SellaniaCredential getCredential() {
        return credential;
    }

    /**
     * Used for calls from Sellania classes
     *
     * @param context
     * @return SellaniaCredential
     */
    public static SellaniaCredential requestCredential(Context context) {
        // Synchronous counterpart of TokenRequestTask: it may run the code exchange on the
        // caller's thread, and it neither validates the token nor stores the new refresh token.
        PortalCredential portalCredential = new PortalCredential(getRefreshToken(context),
                getServiceAPICode(), jsonFactory, httpTransport);
        credential = portalCredential.buildCredential();
        AuthorizationCodeTokenRequest tokenRequest = portalCredential.getTokenRequest();
        // A token request exists only when no refresh token was stored; otherwise no server call
        // is made here.
        if (tokenRequest != null) {
            try {
                getCredential().setFromTokenResponse(tokenRequest.execute());
            } catch (IOException e) {
                // On failure the credential is still returned, holding no tokens.
                OAuthLogin.clearCookies(context);
                e.printStackTrace();
            }
        }
        return credential;
    }

    /**
     * The callback must be a BaseFragment, since the task casts it to one to reach its activity.
     */
    public static void getSavedToken(LoginCallback callback) {
        new TokenRequestTask(callback).execute();
    }

    /**
     * INVALID_TOKEN marks a rejected token response, NO_NETWORK_CONN any other IOException,
     * NULL_RET a call where no request branch returned.
     */
    public enum ErrorCodes {
        NONE, INVALID_TOKEN, NO_NETWORK_CONN, NULL_RET
    }

    /**
     * Notifications Start here *
     */

    private static GoogleCloudMessaging gcm;
    /**
     * Empty string when nothing is stored; set by prepareRegistrationId and then by
     * registerInBackground.
     */
    private static String regid;

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_DEVICE_ID = "deviceId";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Stores the ID together with the current versionCode; logout removes both keys.
     */
    private static void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * The empty default means regid is never null after this call, and setUpNotifications treats
     * empty as not registered.
     */
    private static void prepareRegistrationId(Context context) {
        regid = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        regid = prefs.getString(PROPERTY_REG_ID, "");
    }

    /**
     * A missing package is turned into an unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Sends the registration ID to the notifications web service and stores
     * the returned device ID.
     *
     * @param context
     */
    private static void sendRegistrationIdToBackend(final Context context) {
        // Runs the network call off the main thread; any exception is printed and swallowed,
        // leaving no device ID stored.
        new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                // Uses the static credential, so the session must already hold tokens;
                // TokenRequestTask calls setUpNotifications only after the token check returned
                // NONE.
                Notif notif =
                        new Notif(httpTransport, jsonFactory, credential, WEB_SERVICES_ROOT);
                Device deviceModel;
                try {
                    deviceModel = new Device();
                    deviceModel.setAccessToken(regid);
                    deviceModel.setDeviceType(DeviceType.ANDROID);
                    deviceModel.setGuid("me");

                    Device devResponse = notif.devices().create(deviceModel).execute();

                    writeDeviceIdToPreferences(context, devResponse.getId());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute(context);
    }

    private static void writeDeviceIdToPreferences(Context context, Long id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Converts the Long to text, e.g. 42 becomes "42"; a null id is stored as "null".
        editor.putString(PROPERTY_DEVICE_ID, id + "");
        editor.apply();
    }

    /**
     * Checks and obtains the registration ID if necessary.
     *
     * @param context
     */
    public static void setUpNotifications(final Context context) {
        prepareRegistrationId(context);
        // checkPlayServices is evaluated only when no ID is stored, so already registered users
        // never see its dialog.
        if ((regid == null || regid.isEmpty()) && checkPlayServices(context)) {
            gcm = GoogleCloudMessaging.getInstance(context);
            // Only register if there is no stored registration ID.
            if (regid.isEmpty()) {
                registerInBackground(context);
            }
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private static boolean checkPlayServices(Context context) {
        // The context must be an Activity: both failure paths cast it, to show the resolution
        // dialog or to finish the activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("tag", "This device is not supported.");
                ((Activity) context).finish();
            }
            // Returns false for recoverable and unsupported results alike, so registration is
            // skipped until setUpNotifications runs again.
            return false;
        }
        return true;
    }

    /**
     * Register for GCM in the background.
     */
    private static void registerInBackground(final Context context) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register blocks on the network, which is why it runs inside doInBackground.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    // The backend task reads the static regid just assigned. If register throws,
                    // neither this call nor the local store runs, so the next setUpNotifications
                    // call retries.
                    sendRegistrationIdToBackend(context);

                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i("Result", msg);
            }
        }.execute(null, null, null);
    }
}
