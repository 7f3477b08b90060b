/*
 * Exercises the web-services client library over real HTTP against a server started once before
 * any test and seeded with fixed data. Most tests sign in with the password grant through
 * passwordRequest and credential, then build a module (User, Notif, Auth or PolyCardModule) from
 * that credential and ROOT and check replies against the seeded values. The notification and
 * push-device tests delete the records they create and then check they are gone from the list.
 */
package edu.sellania.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.BasicAuthentication;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson.JacksonFactory;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import edu.sellania.api.client.auth.Auth;
import edu.sellania.api.client.notifications.Notif;
import edu.sellania.api.client.notifications.model.Device;
import edu.sellania.api.client.notifications.model.DeviceType;
import edu.sellania.api.client.notifications.model.Notification;
import edu.sellania.api.client.oauth.SellaniaAuthorizationCodeFlow;
import edu.sellania.api.client.oauth.SellaniaClientCredentialsTokenRequest;
import edu.sellania.api.client.oauth.SellaniaCredential;
import edu.sellania.api.client.oauth.SellaniaPasswordTokenRequest;
import edu.sellania.api.client.polycard.PolyCardModule;
import edu.sellania.api.client.polycard.model.Balance;
import edu.sellania.api.client.polycard.model.Transaction;
import edu.sellania.api.client.user.User;
import edu.sellania.api.client.user.model.EnrolledClass;
import edu.sellania.api.client.user.model.EnrolledTerm;
import edu.sellania.example.Host;

/**
 * The web-services client library used as a caller uses it, against the campus server stand-in and
 * its data (user student, client YOUR_CLIENT_ID).
 */
public class ClientLibraryTest {

    /**
     * Every module and token request is pointed at this base; TOKEN_URL is the same server's token
     * endpoint.
     */
    private static final String ROOT = "https://webservices.campus.example";
    private static final String TOKEN_URL = ROOT + "/oauth/token";
    /**
     * Sent both in the authorization URL and in the token request; the test also expects the
     * sign-in redirect to start with it followed by "?code=".
     */
    private static final String REDIRECT_URI = "cpauth://authorize";
    private static final HttpTransport TRANSPORT = new NetHttpTransport();
    private static final JsonFactory JSON = new JacksonFactory();
    /**
     * Basic client authentication added to every password request and credential the helpers
     * build.
     */
    private static final BasicAuthentication CLIENT =
            new BasicAuthentication("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");

    @BeforeClass
    public static void startServer() {
        // Runs once for the class before the first test; every test assumes the server and its
        // seeded users, terms, classes, devices and card data are in place.
        Host.startServer();
    }

    @Test
    public void authorizationCodeFlowSignsInThroughTheBrowserForm() throws Exception {
        // The Builder takes the server root and derives the endpoints itself, here with an empty
        // scope list.
        SellaniaAuthorizationCodeFlow flow = new SellaniaAuthorizationCodeFlow.Builder(TRANSPORT, JSON, ROOT,
                "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", Collections.<String>emptyList()).build();
        String url = flow.newAuthorizationUrl().setRedirectUri(REDIRECT_URI).build();

        // The browser's part: open the page, post its sign-in form as student, read the redirect.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        String html = read(page.getInputStream());
        StringBuilder form = new StringBuilder("username=student&password=password1&action=allow");
        // Each hidden input's name and URL-encoded value is copied into the form body, so whatever
        // the page put there goes back unchanged along with the credentials and the allow action.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) {
            form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
        }
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, action.find());
        // The form action is resolved against the page's final URL, so a relative action works
        // even if opening the page followed a redirect.
        HttpURLConnection post = (HttpURLConnection) new URL(page.getURL(), action.group(1)).openConnection();
        // Redirects are not followed, so the reply itself, with its Location header carrying the
        // code, is what the test reads; following it would mean opening the app's own scheme.
        post.setInstanceFollowRedirects(false);
        // With output enabled, HttpURLConnection sends this request as a POST with the form as its
        // body.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String location = post.getHeaderField("Location");
        assertTrue(location, location.startsWith(REDIRECT_URI + "?code="));

        TokenResponse tokens = flow.newTokenRequest(location.substring(location.indexOf("code=") + 5))
                .setRedirectUri(REDIRECT_URI).execute();
        assertNotNull(tokens.getRefreshToken());
        assertEquals("Sam", user(credential().setFromTokenResponse(tokens)).personalInformation().get().execute()
                .getPreferredName().getFirstName());

        // Built through its constructor, the flow asks for the scopes it is given.
        String scoped = new SellaniaAuthorizationCodeFlow(BearerToken.authorizationHeaderAccessMethod(), TRANSPORT,
                JSON, new GenericUrl(TOKEN_URL), CLIENT, "YOUR_CLIENT_ID", ROOT + "/oauth/authorize",
                Collections.singletonList("profile")).newAuthorizationUrl().build();
        assertTrue(scoped, scoped.contains("scope=profile"));
    }

    @Test
    public void passwordAndClientCredentialsGrantsGiveWorkingTokens() throws Exception {
        TokenResponse password = passwordRequest("student", "password1").execute();
        assertNotNull(password.getRefreshToken());
        assertEquals("012345678", user(credential().setFromTokenResponse(password))
                .personalInformation().get().execute().getEmplId());

        // A client's own token has no user: it names the person by guid.
        TokenResponse client = new SellaniaClientCredentialsTokenRequest(TRANSPORT, JSON, ROOT,
                "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", Collections.<String>emptyList()).execute();
        // Unlike the password grant, the client credentials grant gives no refresh token.
        assertNull(client.getRefreshToken());
        assertEquals("Sam", user(credential().setFromTokenResponse(client)).personalInformation().get("student")
                .execute().getPreferredName().getFirstName());
    }

    @Test
    public void credentialGetsItsAccessTokenByRefreshTokenStoredRequestOrServiceAccount() throws Exception {
        TokenResponse first = passwordRequest("student", "password1").execute();
        SellaniaCredential byRefreshToken = credential();
        // Only the refresh token is set, so the credential must fetch its own access token on the
        // first call; assertNotEquals shows it got a new one rather than reusing the password
        // grant's.
        byRefreshToken.setRefreshToken(first.getRefreshToken());
        assertEquals("Sam", firstName(byRefreshToken));
        assertNotEquals(first.getAccessToken(), byRefreshToken.getAccessToken());

        // Given the token request itself rather than its reply, the credential obtains its token
        // by running that request.
        SellaniaCredential byRequest = credential().setFromTokenRequest(passwordRequest("student", "password1"));
        assertEquals("Sam", firstName(byRequest));

        // The server checks the signed JWT with the account's public key (clients.json).
        SellaniaCredential serviceAccount = new SellaniaCredential.Builder(TOKEN_URL)
                .setTransport(TRANSPORT).setJsonFactory(JSON)
                .setServiceAccountPrivateKeyFromPemFile(
                        new File(System.getProperty("campus.data"), "keys/reports-private.pem"))
                .setServiceAccountId("reports@service.campus.example")
                .setServiceAccountUser("student").build();
        // firstName makes the first call, so the credential signs its JWT with the key read from
        // the PEM file and acts as the user given to setServiceAccountUser; the file is found
        // under the directory in the campus.data system property, and if that property is unset,
        // File resolves the child path against the working directory instead.
        assertEquals("Sam", firstName(serviceAccount));
    }

    @Test
    public void userReadsPersonTermsAndClasses() throws Exception {
        User user = user(signIn());
        assertEquals("Rivera", user.personalInformation().get().execute().getPreferredName().getLastName());

        List<String> codes = new ArrayList<>();
        // Terms come back in the server's list order, and that order is part of what is checked.
        for (EnrolledTerm term : user.enrollment().list().execute().getItems()) {
            codes.add(term.getTerm().getTermCode());
        }
        assertEquals(Arrays.asList("2278", "2282", "2284"), codes);
        // "current" and "next" are accepted in place of a term code and resolve to terms of that
        // same list.
        assertEquals("2282", user.enrollment().get("current").execute().getTerm().getTermCode());
        assertEquals("2284", user.enrollment().get("next").execute().getTerm().getTermCode());
        assertEquals("Fall", user.enrollment().get("2278").execute().getTerm().getTermSeason());

        List<String> labels = new ArrayList<>();
        for (EnrolledClass enrolled : user.classes().list("2282").execute().getItems()) {
            labels.add(enrolled.getClassLabel());
        }
        assertEquals(Arrays.asList("CSC102-03", "MATH142-07", "PHYS141-01", "ARTH210-02", "COMS101-09"), labels);
        assertEquals("General Physics I",
                user.classes().get("2282", "PHYS141-01").execute().getCourseCatalogDescription());
    }

    @Test
    public void notificationsCreateGetReadDismiss() throws Exception {
        Notif notif = new Notif(TRANSPORT, JSON, signIn(), ROOT);
        Notification body = new Notification();
        body.setMessage("Library test notice");
        // "me" names the signed-in user as the owner; a new notification starts unread and gets
        // its created date from the server.
        Notification created = notif.notifications().create("me", body).execute();
        assertFalse(created.isRead());
        assertNotNull(created.getCreatedDate());
        assertTrue(notificationIds(notif).contains(created.getId()));
        assertEquals("Library test notice", notif.notifications().get(created.getId()).execute().getMessage());

        // read() returns the updated notification, and the second get shows the change was stored,
        // not only reported.
        assertTrue(notif.notifications().read(created.getId()).execute().isRead());
        assertTrue(notif.notifications().get(created.getId()).execute().isRead());

        // dismiss takes it out of the list, which is how the test checks the deletion.
        notif.notifications().dismiss(created.getId()).execute();
        assertFalse(notificationIds(notif).contains(created.getId()));
    }

    @Test
    public void pushDevicesCreateGetUpdateRemoveWithLowercaseDeviceType() throws Exception {
        Notif notif = new Notif(TRANSPORT, JSON, signIn(), ROOT);
        Device device = new Device();
        device.setAccessToken("lib-registration-1");
        device.setDeviceType(DeviceType.ANDROID);
        device.setGuid("me");
        // The server assigns the id; every later get, update and remove needs it.
        Long id = notif.devices().create(device).execute().getId();
        assertNotNull(id);

        // The server holds what was sent: the JSON value is "android", and it reads back as ANDROID.
        String reply = notif.devices().get(id).executeUnparsed().parseAsString();
        assertTrue(reply, reply.contains("\"deviceType\":\"android\""));
        assertEquals(DeviceType.ANDROID, notif.devices().get(id).execute().getDeviceType());
        assertTrue(deviceIds(notif).contains(id));

        // The id from create is put on the body before update; the later get checks that the new
        // token reached the stored device.
        device.setId(id);
        device.setAccessToken("lib-registration-2");
        notif.devices().update(device).execute();
        assertEquals("lib-registration-2", notif.devices().get(id).execute().getAccessToken());

        notif.devices().remove(id).execute();
        assertFalse(deviceIds(notif).contains(id));
    }

    @Test
    public void authDevicesByNameThenLogoutEndsTheTokens() throws Exception {
        TokenResponse tokens = passwordRequest("student", "password1").execute();
        SellaniaCredential credential = credential().setFromTokenResponse(tokens);
        Auth auth = new Auth(TRANSPORT, JSON, credential, ROOT);

        // A name with a space and a slash stays one path segment.
        assertEquals("Library kiosk 26/101", auth.device().get("Library kiosk 26/101").execute().getName());
        // The named device must also appear in the list, then vanish from it after remove.
        assertTrue(authDeviceNames(auth).contains("Library kiosk 26/101"));
        auth.device().remove("Library kiosk 26/101").execute();
        assertFalse(authDeviceNames(auth).contains("Library kiosk 26/101"));

        // logout is called on the Auth module built from the same credential; the try then expects
        // the next call with that credential to fail with HTTP 401 rather than return a person.
        auth.logout().execute();
        try {
            user(credential).personalInformation().get().execute();
            fail("a logged-out token still works");
        } catch (HttpResponseException e) {
            assertEquals(401, e.getStatusCode());
        }
    }

    @Test
    public void polyCardPatronBalancesAndTransactions() throws Exception {
        PolyCardModule polyCard = new PolyCardModule(TRANSPORT, JSON, signIn(), ROOT);
        // Values are compared as the integers the models return.
        assertEquals(40123, polyCard.patron().get().execute().getPatronId());
        Balance[] balances = polyCard.balances().list().execute().getItems();
        assertEquals(2, balances.length);
        assertEquals("Dining Dollars", balances[0].getPlanName());
        assertEquals(24750, balances[0].getBalance());
        Transaction[] transactions = polyCard.transaction().list().execute().getItems();
        assertEquals(3, transactions.length);
        assertEquals(30000, transactions[0].getValueOfTransaction());
        assertTrue(transactions[0].isPayment());
        assertFalse(transactions[1].isPayment());
    }

    @Test
    public void wrongPasswordAndBadRefreshTokenGiveTokenResponseException() throws Exception {
        try {
            passwordRequest("student", "wrong").execute();
            fail("signed in with a wrong password");
        } catch (TokenResponseException e) {
            // Both failures surface as TokenResponseException carrying the OAuth error code
            // invalid_grant, not as a generic HTTP error.
            assertEquals("invalid_grant", e.getDetails().getError());
        }
        SellaniaCredential credential = credential();
        credential.setRefreshToken("not-a-refresh-token");
        try {
            // refreshToken() is called directly, so the bad-token failure is thrown here rather
            // than inside a later request.
            credential.refreshToken();
            fail("refreshed with a bad refresh token");
        } catch (TokenResponseException e) {
            assertEquals("invalid_grant", e.getDetails().getError());
        }
    }

    /**
     * Builds but does not send the password request, so callers can execute it or hand it to a
     * credential.
     */
    private static SellaniaPasswordTokenRequest passwordRequest(String username, String password) {
        return new SellaniaPasswordTokenRequest(TRANSPORT, JSON, ROOT, username, password)
                .setClientAuthentication(CLIENT);
    }

    /** A credential as the app builds one: Basic client authentication against the token URL. */
    private static SellaniaCredential credential() {
        // The credential holds no tokens yet; callers add them from a reply, a request or a
        // refresh token.
        return new SellaniaCredential.Builder(TOKEN_URL).setTransport(TRANSPORT).setJsonFactory(JSON)
                .setClientAuthentication(CLIENT).build();
    }

    /**
     * Returns a credential already holding the access and refresh tokens of a fresh password
     * sign-in.
     */
    private static SellaniaCredential signIn() throws Exception {
        return credential().setFromTokenResponse(passwordRequest("student", "password1").execute());
    }

    private static User user(SellaniaCredential credential) {
        return new User(TRANSPORT, JSON, credential, ROOT);
    }

    private static String firstName(SellaniaCredential credential) throws Exception {
        return user(credential).personalInformation().get().execute().getPreferredName().getFirstName();
    }

    /**
     * Collects ids so the tests can check membership with contains; each call fetches the list
     * anew.
     */
    private static List<Long> notificationIds(Notif notif) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (Notification notification : notif.notifications().list().execute().getItems()) {
            ids.add(notification.getId());
        }
        return ids;
    }

    private static List<Long> deviceIds(Notif notif) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (Device device : notif.devices().list().execute().getItems()) {
            ids.add(device.getId());
        }
        return ids;
    }

    private static List<String> authDeviceNames(Auth auth) throws Exception {
        List<String> names = new ArrayList<>();
        for (edu.sellania.api.client.auth.model.Device device : auth.device().list().execute().getItems()) {
            names.add(device.getName());
        }
        return names;
    }

    private static String read(InputStream in) throws Exception {
        // The stream is closed when reading ends, also on failure; readAllBytes reads to the end
        // of the body.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
