/*
 * Shows the signed-in user's notifications in a list, newest first, and lets the user mark them
 * read or dismiss them. When the device is online, onViewCreated shows the progress dialog and
 * starts CPNotificationRetriever. The retriever fetches into notifList, then on the UI thread
 * copies, sorts and binds the items to a NotificationAdapter. A row tap reaches markMessageAsRead
 * and a long-press Delete reaches dismissNotification. Both run NotificationActionProcessor, which
 * reuses the userNotif client built by an earlier retrieval and then starts a new retrieval.
 */
package edu.sellania.its.gateway.notifications;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import edu.sellania.api.client.notifications.Notif;
import edu.sellania.api.client.notifications.model.Notification;
import edu.sellania.api.client.notifications.model.NotificationList;
import edu.sellania.api.client.oauth.SellaniaOAuthConstants;
import edu.sellania.its.gateway.BaseActivity;
import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.navigationschema.FragmentBackStack;
import edu.sellania.its.gateway.oauth.OAuthLogin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Displays the notifications screen.
 */
public class NotificationsFragment extends BaseFragment {

    /**
     * Sorted copy of the fetched items that the adapter reads from. It is rebuilt on every
     * successful fetch, and context-menu positions index into it.
     */
    private ArrayList<Notification> notificationList;

    private ListView mainList;
    private TextView none;

    /**
     * Position of the row whose context menu was opened last. It is set in onCreateContextMenu and
     * read when Delete is chosen.
     */
    private int currentListViewItem;

    /**
     * Latest server result. A failed fetch leaves the previous value in place, so the error
     * message appears only if no fetch has succeeded yet.
     */
    private NotificationList notifList = null;

    /**
     * Created lazily by the first retrieval and reused afterwards. NotificationActionProcessor
     * depends on it already existing.
     */
    private Notif userNotif = null;

    /**
     * Keeps the long-press hint toast to the first successful load of this fragment instance.
     */
    private boolean tipShowed = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When offline, the list views are never looked up and no options menu is requested.
        if (!getApplication().isOnline()) {
            displayMessage("No internet connection");
        } else {
            setHasOptionsMenu(true);
            mainList = (ListView) view.findViewById(R.id.notification_list);
            none = (TextView) view.findViewById(R.id.none);
            registerForContextMenu(mainList);
            // Dismissed in the retriever's onPostExecute on both success and failure.
            progressDialog.show();
            updateNotifications();
        }
    }

    @Override
    public String getFragmentTitle() {
        return "Notifications";
    }

    @Override
    public FragmentBackStack.FragmentType getFragmentType(Object source) {
        FragmentBackStack.FragmentType result = super.getFragmentType(source);
        // Opening the screen from the activity itself makes it top level; any other source keeps
        // the base class's type.
        if (source instanceof BaseActivity) {
            result = FragmentBackStack.FragmentType.TOP_LEVEL;
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.notification_listview, container,
                false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item id is taken from the view, so onContextItemSelected matches the item by its
        // title instead.
        menu.add(0, v.getId(), 0, "Delete");
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        currentListViewItem = info.position;
        menu.setHeaderTitle(notificationList.get(currentListViewItem)
                .getMessage());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        // Case-insensitive title match. For example, "delete" and "Delete" both dismiss the row
        // saved in currentListViewItem.
        if (item.getTitle().toString().compareToIgnoreCase("Delete") == 0) {
            dismissNotification(notificationList.get(currentListViewItem));
            result = true;
        }
        return result;
    }

    private void bindNotificationToAdapter() {
        NotificationAdapter adapter = new NotificationAdapter(this,
                notificationList);
        mainList.setAdapter(adapter);
    }

    /**
     * Executes CPNotificationRetriever to update notifications.
     */
    private void updateNotifications() {
        new CPNotificationRetriever().execute();
    }

    public void markMessageAsRead(Notification notif) {
        if (!notif.isRead()) {
            new NotificationActionProcessor(NotificationAction.MARK_AS_READ,
                    notif).execute();
        }
    }

    private void dismissNotification(Notification notif) {
        new NotificationActionProcessor(NotificationAction.DISMISS, notif)
                .execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clears any items added by the superclass, so only Refresh can appear, and only while
        // online.
        menu.clear();
        menu.removeItem(R.id.item_notification);
        if (getApplication().isOnline()) {
            // Menu.FIRST is the id that onOptionsItemSelected checks to trigger a refresh.
            menu.add(0, Menu.FIRST, Menu.FIRST + 1, "Refresh").
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        case Menu.FIRST:
            updateNotifications();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // Newest notifications first
    private class NotificationComparator implements Comparator<Notification> {

        @Override
        public int compare(Notification lhs, Notification rhs) {
            // The arguments are swapped to give a descending order. For example, lhs=100 and
            // rhs=200 compare as 1, so the item created at 200 sorts first.
            return Long.compare(rhs.getCreatedDate().getValue(), lhs.getCreatedDate()
                    .getValue());
        }
    }

    /**
     * Asynchronously retrieves notifications from the web service.
     */
    private class CPNotificationRetriever extends
            AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (userNotif == null) {
                // Built with the credential obtained through the hosting activity and the shared
                // transport and JSON factory.
                userNotif = new Notif(
                        OAuthLogin.httpTransport,
                        OAuthLogin.jsonFactory,
                        OAuthLogin.requestCredential(parentActivity),
                        SellaniaOAuthConstants.WEB_SERVICES_ROOT);
            }
            try {
                // An IOException is only logged, so onPostExecute still runs and decides from
                // notifList whether to show the list or the error.
                notifList = userNotif.notifications().list().execute();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (notifList != null) {
                notificationList = new ArrayList<Notification>();
                mainList.setVisibility(View.VISIBLE);
                none.setVisibility(View.GONE);
                // An empty result hides the list and shows the "none" view, but an empty adapter
                // is still bound below.
                if (notifList.getItems().length == 0) {
                    none.setVisibility(View.VISIBLE);
                    mainList.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < notifList.getItems().length; i++) {
                        notificationList.add(notifList.getItems()[i]);
                    }
                }
                // Sorting must come before binding, because the adapter and the context menu use
                // positions in this sorted list.
                Collections.sort(notificationList, new NotificationComparator());
                bindNotificationToAdapter();
                progressDialog.dismiss();
                if (!tipShowed) {
                    tipShowed = true;
                    Toast.makeText(parentActivity, "Press and hold for options",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                progressDialog.dismiss();
                displayMessage("Notifications could not be loaded");
            }
        }
    }

    /**
     * Sends a single read or dismiss request for one notification off the UI thread.
     */
    private class NotificationActionProcessor extends AsyncTask<Void, Void, Void> {

        private Notification notif;
        private NotificationAction action;

        public NotificationActionProcessor(
                NotificationAction action, Notification notif) {
            this.notif = notif;
            this.action = action;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Every action call goes through userNotif, which only CPNotificationRetriever
                // creates.
                if (action == NotificationAction.MARK_AS_READ) {
                    userNotif.notifications().read(notif.getId())
                            .execute();
                } else if (action == NotificationAction.DISMISS){
                    userNotif.notifications().dismiss(notif.getId())
                            .execute();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Refetches after every action, whether or not the request failed, so the list and
            // read markers always come from the server.
            updateNotifications();
        }
    }
}
