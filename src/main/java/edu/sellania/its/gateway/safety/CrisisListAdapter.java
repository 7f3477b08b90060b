/*
 * Groups come from headers by position, and each group's children are looked up in the map under
 * that header's text. Every header therefore needs a list in children, or counting or fetching its
 * children fails, and two equal headers share one list. Ids are plain positions and hasStableIds
 * is false, so ids are not kept across data changes.
 */
package edu.sellania.its.gateway.safety;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The help tab: one group per situation, whose children are the titles of its contacts. Children
 * are selectable, so a tap reaches the fragment's child click listener.
 */
public class CrisisListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final ArrayList<String> headers;
    /**
     * Keyed by a group's header text exactly as it appears in headers.
     */
    private final HashMap<String, List<String>> children;

    public CrisisListAdapter(Context context, ArrayList<String> headers,
                             HashMap<String, List<String>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: headers ["A", "B"] with "B" mapped to a two-title list gives 2 for group 1.
        return children.get(headers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so they are unique only together with the group
        // position.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Groups and children use different system layouts, inflated only when no row is
            // recycled; the text is set on every call.
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText((String) getChild(groupPosition, childPosition));
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
