/*
 * Sends the server logout call on a background thread, authenticating with the credential still
 * held in OAuthLogin, and logs when it finishes.
 */
package edu.sellania.its.gateway.oauth;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import edu.sellania.api.client.auth.Auth;

import java.io.IOException;

class LogoutTask extends AsyncTask<Context, String, String>
{

    @Override
    protected String doInBackground(Context... params) {
        Logger.d("Sending logout request to server...");

        Auth auth = new Auth(OAuthLogin.httpTransport, OAuthLogin.jsonFactory, OAuthLogin.getCredential(),
                OAuthLogin.WEB_SERVICES_ROOT);
        try {
            auth.logout().execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        Logger.d("Logout completed successfully!");

    }
}
