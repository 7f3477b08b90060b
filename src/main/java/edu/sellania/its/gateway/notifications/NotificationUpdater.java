package edu.sellania.its.gateway.notifications;

import android.content.Context;
import android.os.AsyncTask;

import edu.sellania.api.client.notifications.Notif;
import edu.sellania.api.client.notifications.model.NotificationList;
import edu.sellania.api.client.oauth.SellaniaOAuthConstants;
import edu.sellania.its.gateway.oauth.OAuthLogin;

import java.io.IOException;

/**
 * Fetches the notifications and reports the unread count to a
 * {@link NotificationDataProvider.Receiver}, regardless of what object it is.
 */
public class NotificationUpdater extends AsyncTask<Void, Void, Void> {
    private NotificationList notifList = null;
    private Notif userNotif = null;
    private Context context = null;
    private NotificationDataProvider.Receiver receiver = null;
    
    /**
     * Creates a new update service.
     * 
     * @param listener the object that should receive the updates
     */
    public NotificationUpdater(Context context, NotificationDataProvider.Receiver listener) {
        receiver = listener;
        this.context = context;
    }
    
    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected Void doInBackground(Void... params) {
        if (userNotif == null) {
            userNotif = new Notif(OAuthLogin.httpTransport,
                    OAuthLogin.jsonFactory, OAuthLogin.requestCredential(context),
                    SellaniaOAuthConstants.WEB_SERVICES_ROOT);
        }
        try {
            notifList = userNotif.notifications().list().execute();
        } catch (IOException ex) {
            ex.printStackTrace();
            cancel(true);
        }
        return null;
    }

    /**
     * Runs on the UI thread in place of onPostExecute once a failed fetch has cancelled the task.
     */
    @Override
    protected void onCancelled() {
        receiver.setNotificationCount(-1);
    }
    
    /**
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Void result) {
        int unreadNotificationCount = 0;
        if (notifList != null) {
            for (int i = 0; i < notifList.getItems().length; i++) {
                if (!notifList.getItems()[i].isRead()) {
                    unreadNotificationCount++;
                }
            }
        }
        receiver.setNotificationCount(unreadNotificationCount);
    }
}
