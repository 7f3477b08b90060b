/*
 * Turns either a stored refresh token or a fresh authorization code into a SellaniaCredential, and
 * checks it by fetching the user's personal information. buildCredential must run first: it fills
 * the credential and, in the code case only, a token request that callers execute and copy into
 * the credential. performAPIRequest then reports its outcome through the static
 * OAuthLogin.lastErrorCode.
 */
package edu.sellania.its.gateway.oauth;

import com.google.api.client.auth.oauth2.AuthorizationCodeTokenRequest;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.BasicAuthentication;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.orhanobut.logger.Logger;

import edu.sellania.api.client.oauth.SellaniaCredential;
import edu.sellania.api.client.user.User;

import java.io.IOException;

/**
 * Constructer requires the refreshToken, serviceAPICode, JsonFactory, and HttpTransport
 */
public class PortalCredential {
    /**
     * Set by buildCredential and used by performAPIRequest; null before buildCredential is called.
     */
    private SellaniaCredential credential;
    /**
     * Stays null when a refresh token was given, which is how callers tell that no code exchange
     * is needed.
     */
    private AuthorizationCodeTokenRequest tokenRequest;

    private final String refreshToken;
    private final String serviceAPICode;
    /**
     * Not final because the code branch of buildCredential replaces both with the token request's
     * factory and transport.
     */
    private JsonFactory jsonFactory;
    private HttpTransport httpTransport;

    public PortalCredential(String refreshToken, String serviceAPICode, JsonFactory jsonFactory,
            HttpTransport httpTransport) {
        this.refreshToken = refreshToken;
        this.serviceAPICode = serviceAPICode;
        this.jsonFactory = jsonFactory;
        this.httpTransport = httpTransport;
    }

    AuthorizationCodeTokenRequest getTokenRequest() {
        return tokenRequest;
    }

    /**
     * Only PERSONAL_INFO has a branch in performAPIRequest.
     */
    @SuppressWarnings("unused")
    protected enum API_REQUEST_TYPE {CLASSES, PERSONAL_INFO, GRADES}

    ;

    /**
     * Performs the personal information API request with the current credential,
     * setting OAuthLogin.lastErrorCode according to the outcome.
     */
    Object performAPIRequest() {
        // Reset first so an earlier failure does not linger when this call succeeds.
        OAuthLogin.lastErrorCode = OAuthLogin.ErrorCodes.NONE;

        try {
            // The switch is on a fixed constant, so the personal information request is the one
            // made.
            switch (API_REQUEST_TYPE.PERSONAL_INFO) {
                case PERSONAL_INFO:
                    return new User(httpTransport, jsonFactory, credential,
                            OAuthLogin.WEB_SERVICES_ROOT).personalInformation().get("me").execute();
                default:
                    break;
            }
        } catch (TokenResponseException e) {
            e.printStackTrace();
            OAuthLogin.lastErrorCode = OAuthLogin.ErrorCodes.INVALID_TOKEN;
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            OAuthLogin.lastErrorCode = OAuthLogin.ErrorCodes.NO_NETWORK_CONN;
            return null;
        }

    /* If we reach here, no request was performed, so
     * the return is null.
     */
        OAuthLogin.lastErrorCode = OAuthLogin.ErrorCodes.NULL_RET;

        return null;
    }

    /**
     * Builds a credential from the stored refresh token, or prepares an
     * authorization code token request when there is none.
     */
    SellaniaCredential buildCredential() {
        credential = new SellaniaCredential();
        // With a refresh token, the credential gets the token server URL, Basic client
        // authentication and the refresh token, and no token request is created.
        if (refreshToken != null) {
            Logger.d("Already have refresh token");
            SellaniaCredential.Builder builder = new SellaniaCredential.Builder();
            builder.setJsonFactory(jsonFactory);
            builder.setTransport(httpTransport);
            builder.setClientAuthentication(
                    new BasicAuthentication(OAuthLogin.CLIENT_ID, OAuthLogin.CLIENT_SECRET));
            builder.setTokenServerUrl(new GenericUrl(OAuthLogin.TOKEN_REQUEST_URL));
            credential = builder.build();
            credential.setRefreshToken(refreshToken);
        } else {
            // Without a refresh token, a code exchange request is prepared from serviceAPICode but
            // not executed; the caller runs it and copies the response into the returned
            // credential.
            tokenRequest =
                    new AuthorizationCodeTokenRequest(httpTransport, jsonFactory, new GenericUrl(
                            OAuthLogin.TOKEN_REQUEST_URL), serviceAPICode)
                            .setRedirectUri(OAuthLogin.REDIRECT_URI).setClientAuthentication(
                                    new BasicAuthentication(OAuthLogin.CLIENT_ID,
                                            OAuthLogin.CLIENT_SECRET));
            if (tokenRequest != null) {
                Logger.d("PortalCredential - TokenRequest: " + tokenRequest.toString());
            } else {
                Logger.d("TokenRequest is null!");
            }
            jsonFactory = tokenRequest.getJsonFactory();
            httpTransport = tokenRequest.getTransport();
            SellaniaCredential.Builder builder = new SellaniaCredential.Builder();
            builder.setJsonFactory(jsonFactory);
            builder.setTransport(httpTransport);
            builder.setClientAuthentication(
                    new BasicAuthentication(OAuthLogin.CLIENT_ID, OAuthLogin.CLIENT_SECRET));
            builder.setTokenServerUrl(new GenericUrl(OAuthLogin.TOKEN_REQUEST_URL));
            credential = builder.build();
        }
        return credential;
    }

}
