/*
 * Binds each Location in the list to a two-line system row; ArrayAdapter keeps the list and its
 * count, and getView only fills the two text views of the row for a position.
 */
package edu.sellania.its.gateway.escortvan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import edu.sellania.its.gateway.BaseActivity;

import java.util.ArrayList;

/**
 * One row per escort van stop, in list order: the stop's title, and below it the times and
 * interval (Location.getSchedule()).
 */
public class EscortVanAdapter extends ArrayAdapter<Location> {

    public EscortVanAdapter(BaseActivity activity, ArrayList<Location> locations) {
        super(activity, android.R.layout.simple_list_item_2, locations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has both text views, so it is reused and both texts are
        // overwritten; only when there is none is a new row inflated, unattached, for the parent
        // to add.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Location location = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(location.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(location.getSchedule());
        return row;
    }
}
