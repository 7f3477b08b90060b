/*
 * Restores or creates the login session off the main thread, then records the result on the UI
 * thread. It builds the credential, runs the code exchange when needed and checks the token with a
 * personal information request. It then keeps or drops the stored refresh token according to
 * OAuthLogin.lastErrorCode. The callback doubles as the source of the Activity, so it must be a
 * BaseFragment with parentActivity set.
 */
package edu.sellania.its.gateway.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.api.client.auth.oauth2.AuthorizationCodeTokenRequest;

import edu.sellania.its.gateway.BaseFragment;

import java.io.IOException;

public class TokenRequestTask extends AsyncTask<Void, Void, Void> {

    private final LoginCallback callback;

    public TokenRequestTask(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        PortalCredential portalCredential = new PortalCredential(
                OAuthLogin.getRefreshToken(((BaseFragment) callback).parentActivity),
                OAuthLogin.getServiceAPICode(), OAuthLogin.jsonFactory, OAuthLogin.httpTransport);
        OAuthLogin.credential = portalCredential.buildCredential();
        AuthorizationCodeTokenRequest tokenRequest = portalCredential.getTokenRequest();
        if (tokenRequest != null) {
            try {
                OAuthLogin.getCredential().setFromTokenResponse(tokenRequest.execute());
            } catch (IOException e) {
                // A failed exchange leaves the credential without tokens; the check below still
                // runs and sets the error code.
                OAuthLogin.clearCookies(((BaseFragment) callback).parentActivity);
                e.printStackTrace();
            }
        }
        // Only the lastErrorCode it sets is used, by onPostExecute, and the returned data is
        // discarded.
        portalCredential.performAPIRequest();
        return null;
    }

    /**
     * Sets the current login status in the Activity
     */
    @Override
    protected void onPostExecute(Void param) {

        // A rejected token is removed so isLoggedIn returns false; NO_NETWORK_CONN and NULL_RET
        // leave the stored token untouched.
        if (OAuthLogin.lastErrorCode == OAuthLogin.ErrorCodes.INVALID_TOKEN) {
            SharedPreferences cpPrefs =
                    ((BaseFragment) callback).parentActivity.getSharedPreferences(
                            OAuthLogin.APP_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor cpPrefsEditor = cpPrefs.edit();
            cpPrefsEditor.remove(OAuthLogin.REFRESH_TOKEN_KEY);
            cpPrefsEditor.apply();
        } else if (OAuthLogin.lastErrorCode == OAuthLogin.ErrorCodes.NONE) {
            // the stored token is valid
            SharedPreferences cpPrefs =
                    ((BaseFragment) callback).parentActivity.getSharedPreferences(
                            OAuthLogin.APP_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor cpPrefsEditor = cpPrefs.edit();
            // After a code exchange this is the refresh token from the token response.
            cpPrefsEditor.putString(OAuthLogin.REFRESH_TOKEN_KEY,
                    OAuthLogin.getCredential().getRefreshToken());
            cpPrefsEditor.apply();
            OAuthLogin.setUpNotifications(((BaseFragment) callback).parentActivity);
            ((BaseFragment) callback).parentActivity.refreshDrawer();
        }

        // Called for every outcome, so the callback must check the status itself.
        if (callback != null) {
            callback.onCreateSellaniaCredential();
        }
    }

}
