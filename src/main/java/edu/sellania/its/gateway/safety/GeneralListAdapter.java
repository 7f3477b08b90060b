package edu.sellania.its.gateway.safety;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * A plain list of one-line text rows, in list order (the police tab).
 */
public class GeneralListAdapter extends ArrayAdapter<String> {

    public GeneralListAdapter(Context context, ArrayList<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
