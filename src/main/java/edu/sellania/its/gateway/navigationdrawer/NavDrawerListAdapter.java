/*
 * Draws the drawer's NavDrawerListItem list in a RecyclerView, with a layout and ViewHolder
 * subclass for each kind of item. getItemViewType maps each item to a type constant, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then picks what to bind by
 * checking the holder's subclass and casts the item at the same position to the type it expects.
 * The item-kind checks and the holder classes must therefore stay in step. Notification items
 * share the regular layout and holder and differ only in how their title is bound. The adapter
 * keeps the list it was given rather than a copy.
 */
package edu.sellania.its.gateway.navigationdrawer;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import edu.sellania.its.gateway.R;

import java.util.List;

public class NavDrawerListAdapter extends RecyclerView.Adapter<NavDrawerListAdapter.ViewHolder> {

    /**
     * View type ids returned by getItemViewType; they only need to be distinct from one another.
     */
    private static final int REGULAR_ITEM = 0;
    private static final int DIVIDER = 1;
    private static final int IDENTITY_ITEM = 2;
    private static final int LOGIN_ITEM = 3;
    private static final int NOTIFICATION_ITEM = 4;
    private static final int SECTION_HEADER = 5;
    /**
     * The list the fragment built, read by position on every bind.
     */
    private List<NavDrawerListItem> itemList;

    public NavDrawerListAdapter(List<NavDrawerListItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Stays null only for a type not listed below. Every value getItemViewType returns has a
        // case.
        ViewHolder result = null;

        switch (viewType) {
            // Notification rows fall through to the regular layout and holder; only binding tells
            // them apart.
            case NOTIFICATION_ITEM:
            case REGULAR_ITEM:
                result = createRegularViewHolder(parent);
                break;
            case DIVIDER:
                result = createDividerViewHolder(parent);
                break;
            case IDENTITY_ITEM:
                result = createIdentityViewHolder(parent);
                break;
            case LOGIN_ITEM:
                result = createLoginViewHolder(parent);
                break;
            case SECTION_HEADER:
                result = createSectionViewHolder(parent);
                break;
        }

        return result;
    }

    private ViewHolder createRegularViewHolder(ViewGroup parent) {
        // Create a new view.
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drawer_item, parent, false);

        // For regular rows the whole root view is the click target, as getClickableView returns
        // itemView.
        return new ViewHolder(root,
                (ImageView) root.findViewById(R.id.section_icon),
                (TextView) root.findViewById(R.id.section_text));
    }

    private ViewHolder createDividerViewHolder(ViewGroup parent) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_divider_line, parent, false);

        return new ViewHolder.Divider(root);
    }

    private ViewHolder createIdentityViewHolder(ViewGroup parent) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.identity_layout, parent, false);

        return new ViewHolder.Identity(root,
                (TextView)root.findViewById(R.id.identity_name),
                (TextView)root.findViewById(R.id.identity_emplid),
                root.findViewById(R.id.identity_progress),
                root.findViewById(R.id.identity_clickable));
    }

    /**
     * Login rows reuse the identity layout. Binding writes only the name view and the click
     * target, not the EmplID view.
     */
    private ViewHolder createLoginViewHolder(ViewGroup parent) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.identity_layout, parent, false);

        return new ViewHolder.Login(root,
                (TextView)root.findViewById(R.id.identity_name),
                (TextView)root.findViewById(R.id.identity_emplid),
                root.findViewById(R.id.identity_progress),
                root.findViewById(R.id.identity_clickable));
    }

    private ViewHolder createSectionViewHolder(ViewGroup parent) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drawer_section_header, parent, false);

        return new ViewHolder.SectionHeader(root, (TextView)root.findViewById(R.id.section_text));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Login must be checked before identity, because Login extends Identity and isIdentity is
        // also true for it.
        if(holder.isLogin()) {
            NavDrawerListItem.LoginItem current = (NavDrawerListItem.LoginItem)itemList.get(position);
            ViewHolder.Login viewHolder = (ViewHolder.Login)holder;

            // The title comes from a string resource, not from the item.
            holder.textView.setText(current.getContext().getResources().getString(R.string.navdrawer_log_in));
            viewHolder.progressBarView.setVisibility(View.GONE);
            viewHolder.clickableView.setClickable(true);
            viewHolder.clickableView.setOnClickListener(current);
        } else  if (holder.isIdentity()) {
            NavDrawerListItem.IdentityItem current = (NavDrawerListItem.IdentityItem)itemList.get(position);
            ViewHolder.Identity viewHolder = (ViewHolder.Identity)holder;
            // A NullPointerException here, for example from a null data provider, is only logged.
            // It skips the steps after the throw, including hiding the progress view and setting
            // the click listener.
            try {
                holder.textView.setText(current.getDataProvider().getName());
                // Shows the label resource, a space, then the EmplID. With the fetcher's fallback
                // that value is "No EmplID".
                viewHolder.emplIdTextView.setText(
                        current.getContext().getResources().getString(R.string.identity_emplid_label) + " " +
                                current.getDataProvider().getEmplId());
                viewHolder.progressBarView.setVisibility(View.GONE);

                // Set again on every bind, because a recycled holder may have been bound to
                // another identity item before.
                current.setDisappearingView(viewHolder.emplIdTextView);
                viewHolder.clickableView.setOnClickListener(current);
            } catch (NullPointerException e) {
                Logger.d("Text or emplId is null");
            }
        } else if (holder.isSectionHeader()) {
            holder.textView.setText(itemList.get(position).getTitle());
        } else if (holder.isDivider()) {
            // Do nothing - don't allow this block to run!
        } else {
            // Covers regular and notification rows. The item must implement Clickable, or the cast
            // below throws ClassCastException.
            holder.imageView.setImageDrawable(itemList.get(position).getDrawable());
            holder.textView.setText(itemList.get(position).getTitle());
            holder.getClickableView().setOnClickListener((NavDrawerListItem.Clickable) itemList.get(position));

            // With unread notifications the title becomes the count plus the plural title, e.g. 3
            // gives "3 " followed by getMultipleItemsTitle(), in bold. Otherwise the weight is
            // reset to normal, which clears bold left on a recycled notification holder.
            if(itemList.get(position).isNotificationItem()) {
                NavDrawerListItem.NotificationItem notificationItem = (NavDrawerListItem.NotificationItem)itemList.get(position);
                int notificationCount = notificationItem.getDataProvider().getUnreadNotificationCount();
                if(notificationCount > 0) {
                    holder.textView.setText(notificationCount + " " + notificationItem.getMultipleItemsTitle());
                    holder.textView.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.textView.setTypeface(null, Typeface.NORMAL);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order and the first match wins, so an item reporting more than one kind
        // gets the earliest type.
        NavDrawerListItem current = itemList.get(position);
        int result;

        if(current.isLoginItem()) {
            result = LOGIN_ITEM;
        } else if (current.isNotificationItem()) {
            result = NOTIFICATION_ITEM;
        } else if (current.isIdentityItem()) {
            result = IDENTITY_ITEM;
        } else if (current.isSectionHeader()) {
            result = SECTION_HEADER;
        } else if (current.isDivider()) {
            result = DIVIDER;
        } else {
            result = REGULAR_ITEM;
        }

        return result;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Base holder whose subclass marks the row kind. imageView is null except in regular rows, and
     * textView is null in dividers.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView textView;

        public ViewHolder(View itemView, ImageView imageView, TextView textView) {
            super(itemView);
            this.imageView = imageView;
            this.textView = textView;
        }

        /**
         * Regular rows use the whole row as the click target; identity and login rows use their
         * own clickableView instead.
         */
        private View getClickableView() {
            return itemView;
        }

        public boolean isLogin() {
            return this instanceof Login;
        }

        public boolean isIdentity() {
            return this instanceof Identity;
        }

        public boolean isDivider() {
            return this instanceof Divider;
        }

        public boolean isSectionHeader() {
            return this instanceof SectionHeader;
        }

        /**
         * Adds the EmplID text, a progress view and a separate click target, all looked up from
         * the identity layout.
         */
        public static class Identity extends ViewHolder {

            protected TextView emplIdTextView;
            protected View progressBarView;
            protected View clickableView;

            public Identity(View itemView, TextView nameTextView, TextView emplIdTextView, View progressBarView, View clickableView) {
                super(itemView, null, nameTextView);
                this.emplIdTextView = emplIdTextView;
                this.progressBarView = progressBarView;
                this.clickableView = clickableView;
            }
        }

        /**
         * Has no members of its own; it exists so that isLogin can tell login rows from identity
         * rows.
         */
        public static class Login extends Identity {

            public Login(View itemView, TextView nameTextView, TextView emplIdTextView, View progressBarView, View clickableView) {
                super(itemView, nameTextView, emplIdTextView, progressBarView, clickableView);
            }
        }

        public static class SectionHeader extends ViewHolder {

            public SectionHeader(View itemView, TextView textView) {
                super(itemView, null, textView);
            }
        }

        public static class Divider extends ViewHolder {

            public Divider(View itemView) {
                super(itemView, null, null);
            }
        }
    }
}
