/*
 * Fills a two-line system row per Post from the list given to the constructor, which ArrayAdapter
 * keeps and counts.
 */
package edu.sellania.its.gateway.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The events of one day: a row per Post with its title and, below, its description (place and
 * times).
 */
public class EventsListingAdapter extends ArrayAdapter<Post> {

    public EventsListingAdapter(Context context, ArrayList<Post> posts) {
        super(context, android.R.layout.simple_list_item_2, posts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Inflates only when there is no row to recycle; both texts are set on every call, so a
        // reused row never shows the previous post, and a null title or description leaves that
        // line empty.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Post post = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(post.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(post.getDescription());
        return row;
    }
}
