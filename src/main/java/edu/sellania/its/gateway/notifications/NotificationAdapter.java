package edu.sellania.its.gateway.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import edu.sellania.api.client.notifications.model.Notification;
import edu.sellania.its.gateway.R;

import java.util.ArrayList;

/**
 * Adapter for the notifications screen.
 */
class NotificationAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;
    private ArrayList<Notification> notificationList;
    private NotificationsFragment fragment;

    // Creates a new instance of this adapter
    public NotificationAdapter(NotificationsFragment fragment,
            ArrayList<Notification> notificationList) {
        inflater = (LayoutInflater) fragment.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.notificationList = notificationList;
        this.fragment = fragment;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return notificationList.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int index) {
        return notificationList.get(index);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * All rows are enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Binds a data from the notifications service to the screen.
     * 
     * @param index the index into notificationList
     * @return the view to display on the list
     */
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View row = convertView;
        final int fIndex = index;
        // Check if an existing view is being reused, otherwise inflate the view
        if (row == null) {
            row = inflater.inflate(R.layout.notification_list_item, null);
        }

        ImageView icon = (ImageView) row.findViewById(R.id.icon_read);
        if (notificationList.get(index).isRead()) {
            icon.setVisibility(View.INVISIBLE);
        } else {
            icon.setVisibility(View.VISIBLE);
        }

        // Set title field
        TextView title = (TextView) row.findViewById(R.id.title);
        String titleString = notificationList.get(index).getMessage();
        titleString = titleString.replaceAll("<a href=.*\">", "");
        titleString = titleString.replaceAll("</a>", "");
        title.setText(titleString);
        
        // Set description field
        WebView descriptionView = (WebView) row.findViewById(R.id.webviewDescrtiption);
        String descriptionHtml= "<html><body style=\"margin:0;\"  bgcolor=\"#e8e8e0\"><font face=\"arial\" color=\"#666666\" size=\"2\">" + notificationList.get(index).getDetails() + "</font></html></body>";
        descriptionView.loadData(descriptionHtml,"text/html",null);
        
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.markMessageAsRead(notificationList.get(fIndex));
            }
        });

        return row;
    }
}
