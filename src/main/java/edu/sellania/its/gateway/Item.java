package edu.sellania.its.gateway;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Interface for the algorithm for filling views within a ListView
 */
public interface Item {
    /**
     * Tells row layouts apart, so an adapter reuses convertView only for rows of the same type.
     */
    int getViewType();

    View getView( LayoutInflater inflater, View convertView );
}
