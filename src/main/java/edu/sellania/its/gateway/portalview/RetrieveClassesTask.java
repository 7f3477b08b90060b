/*
 * One-shot background fetch of one term's classes. onPreExecute shows progress, doInBackground
 * calls the user API with the term code, and onPostExecute hides progress and then hands the
 * array, or null on failure, to the callback with the term code.
 */
package edu.sellania.its.gateway.portalview;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.http.HttpResponseException;

import edu.sellania.api.client.user.User;
import edu.sellania.api.client.user.model.EnrolledClass;
import edu.sellania.its.gateway.oauth.OAuthLogin;

import java.io.IOException;

/**
 * Fetches the user's classes for one term in the background.
 */
public class RetrieveClassesTask extends AsyncTask<Void, Void, EnrolledClass[]> {
    private RetrieveClassesCallback callback;
    private String termCode;

    public RetrieveClassesTask(String termCode, RetrieveClassesCallback callback) {
        this.callback = callback;
        this.termCode = termCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.showProgressDialog();
    }

    @Override
    protected EnrolledClass[] doInBackground(Void... params) {

        // Stays null when any of the caught failures occurs.
        EnrolledClass[] result = null;
        User user = OAuthLogin.getUser();

        try {
            // The network call runs off the main thread.
            result = user.classes().list(termCode).execute().getItems();
        } catch (HttpResponseException e) {
            Log.d("DEBUG", "Invalid user credentials");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("DEBUG", "User information fetch failed!");
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.d("DEBUG", "Class or personal information is missing");
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(EnrolledClass[] enrolledClasses) {
        super.onPostExecute(enrolledClasses);

        // Progress is hidden before the result is delivered.
        callback.hideProgressDialog();
        callback.updateClassList(termCode, enrolledClasses);
    }
}
