/*
 * Background load of the term list for ClassesFragment. It requests all enrolled terms plus the
 * current and next term, builds a ClassesData from them, and delivers it on the main thread. The
 * callback reference is then dropped so the finished task no longer holds the fragment.
 */
package edu.sellania.its.gateway.portalview;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.http.HttpResponseException;
import com.orhanobut.logger.Logger;

import edu.sellania.api.client.user.User;
import edu.sellania.api.client.user.model.EnrolledTerm;
import edu.sellania.api.client.user.model.EnrolledTermList;
import edu.sellania.its.gateway.oauth.OAuthLogin;

import java.io.IOException;

/**
 * Fetches the user's enrolled terms, plus the current and next term, in the background.
 */
public class RetrieveTermListTask extends AsyncTask<Void, ClassesData, ClassesData> {

    private RetrieveTermsCallback callback;

    public RetrieveTermListTask(RetrieveTermsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.showProgressDialog();
    }

    @Override
    protected ClassesData doInBackground(Void... params) {
        // Returned as is when the outer request fails, so the callback always receives a non-null
        // ClassesData.
        ClassesData result = new ClassesData();

        EnrolledTermList enrolledTermList;
        EnrolledTerm nextEnrolledTerm = null, currentEnrolledTerm = null;
        User user = OAuthLogin.getUser();

        try {
            enrolledTermList = user.enrollment().list("me").execute();
            // An HTTP error for the current or next term leaves only that term null; any other
            // IOException ends the whole load through the outer catch.
            try {
                currentEnrolledTerm = user.enrollment().get("current", "me").execute();
            } catch (HttpResponseException e) {
                Logger.i("Current Term is null.");
            }
            try {
                nextEnrolledTerm = user.enrollment().get("next", "me").execute();
            } catch (HttpResponseException e) {
                Logger.i("Next Term is null.");
            }
            result = new ClassesData(enrolledTermList.getItems(), currentEnrolledTerm, nextEnrolledTerm);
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
    protected void onPostExecute(ClassesData result) {
        // Data is delivered before progress is hidden.
        callback.updateClassesData(result);
        callback.hideProgressDialog();
        callback = null;
    }
}
