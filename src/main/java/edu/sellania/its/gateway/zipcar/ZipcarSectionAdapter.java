package edu.sellania.its.gateway.zipcar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import edu.sellania.its.gateway.R;

import java.util.ArrayList;

/**
 * The Zipcar entries, one text row each in list order. With showIcons every row also carries the
 * Zipcar icon at its start.
 */
public class ZipcarSectionAdapter extends ArrayAdapter<String> {
    private final boolean showIcons;

    public ZipcarSectionAdapter(Context context, ArrayList<String> names, boolean showIcons) {
        super(context, android.R.layout.simple_list_item_1, names);
        this.showIcons = showIcons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setCompoundDrawablesWithIntrinsicBounds(showIcons ? R.drawable.vector_zipcar : 0, 0, 0, 0);
        return row;
    }
}
