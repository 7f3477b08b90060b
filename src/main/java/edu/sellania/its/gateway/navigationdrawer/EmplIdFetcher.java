/*
 * Fetches the signed-in user's personal information on a background thread and turns it into an
 * IdentityData holding a display name and an EmplID. doInBackground makes the blocking request and
 * fills in fallbacks for missing values. onPostExecute then passes the result, on the main thread,
 * to the receiver given at construction.
 */
package edu.sellania.its.gateway.navigationdrawer;

import android.os.AsyncTask;

import edu.sellania.api.client.user.model.PersonalInformation;
import edu.sellania.its.gateway.oauth.OAuthLogin;

import java.io.IOException;

public class EmplIdFetcher extends AsyncTask<Void, Void, IdentityData> {

    /**
     * Gets the result from onPostExecute, so it is always called on the main thread.
     */
    private IdentityDataProvider.IdentityDataReceiver receiver;

    public EmplIdFetcher(IdentityDataProvider.IdentityDataReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected IdentityData doInBackground(Void... params) {
        IdentityData result = null;

        try {

            // This request blocks until it finishes, which is only acceptable because
            // doInBackground runs off the main thread.
            PersonalInformation personalInformation = OAuthLogin.getUser().personalInformation().get().execute();

            String emplId = personalInformation.getEmplId();
            // Each name part falls back on its own, so a preferred first name can be paired with a
            // primary last name.
            String firstName = personalInformation.getPreferredName() == null ? null
                    : personalInformation.getPreferredName().getFirstName();
            String lastName = personalInformation.getPreferredName() == null ? null
                    : personalInformation.getPreferredName().getLastName();

            // If preferredName is null, fall back to primaryName
            if(firstName == null) {
                firstName = personalInformation.getPrimaryName().getFirstName();
            }
            if(lastName == null) {
                lastName = personalInformation.getPrimaryName().getLastName();
            }

            // Make sure name isn't null
            if(firstName == null || lastName == null) {
                firstName = "Logged";
                lastName = "in";
            }
            // Make sure EmplID isn't null
            if(emplId == null || emplId.equals("")) {
                emplId = "No EmplID";
            }

            result = new IdentityData(firstName + " " + lastName, emplId);

        } catch (IOException e) {
            // When an IOException occurs the result stays null, and the receiver is handed that
            // null.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(IdentityData identityData) {
        super.onPostExecute(identityData);
        // The receiver must handle a null argument, which means the fetch failed.
        receiver.receiveData(identityData);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
