/*
 * Builds the navigation drawer as one RecyclerView, with items made by createList and drawn by
 * NavDrawerListAdapter. The hosting activity must implement FragmentInteractionListener. onAttach
 * stores it, and list building asks it for the BaseActivity and the login state, so createList
 * only works while the fragment is attached. Items and section headers are added in a fixed order,
 * and some entries depend on login state. A "Most Used" section, ranked by each Clickable item's
 * getSharedPrefsInt value, is then spliced in just before the info section header.
 * refreshNavDrawer rebuilds the whole list, while notifyDataSetChanged only rebinds the items that
 * already exist.
 */
package edu.sellania.its.gateway.navigationdrawer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.orhanobut.logger.Logger;

import edu.sellania.its.gateway.AboutFragment;
import edu.sellania.its.gateway.BaseActivity;
import edu.sellania.its.gateway.LoginFragment;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.SettingsActivity;
import edu.sellania.its.gateway.WelcomeFragment;
import edu.sellania.its.gateway.dining.DiningFragment;
import edu.sellania.its.gateway.escortvan.EscortVanFragment;
import edu.sellania.its.gateway.events.EventsFragment;
import edu.sellania.its.gateway.map.SellaNiaMapFragment;
import edu.sellania.its.gateway.news.NewsReaderFragment;
import edu.sellania.its.gateway.notifications.NotificationsFragment;
import edu.sellania.its.gateway.oauth.OAuthLogin;
import edu.sellania.its.gateway.portalview.ClassesFragment;
import edu.sellania.its.gateway.recreation.RecreationFragment;
import edu.sellania.its.gateway.safety.CrisisFragment;
import edu.sellania.its.gateway.zipcar.ZipcarFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The navigation drawer. All of the navigation items are created here.
 */
public class NavDrawerFragment extends Fragment {

    /**
     * The most entries the Most Used section can hold, not counting its header.
     */
    protected static final int MOST_USED_SIZE = 3;
    /**
     * The host activity, set in onAttach and cleared in onDetach. getBaseActivity and isLoggedIn
     * dereference it, so they need the fragment to be attached.
     */
    private FragmentInteractionListener mListener;
    /**
     * Replaced by a new adapter each time setupLists runs, so notifyDataSetChanged always reaches
     * the current one.
     */
    private RecyclerView.Adapter listAdapter;

    private RecyclerView topListRecyclerView;
    /**
     * The same list instance the adapter holds, rebuilt from scratch on each setupLists call.
     */
    private List<NavDrawerListItem> listItems;

    public NavDrawerFragment() { }

    public static NavDrawerFragment newInstance() {
        return new NavDrawerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a Flurry event named after the concrete class each time the fragment starts.
        FlurryAgent.logEvent(getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_nav_drawer, container, false);
        // Must be looked up before setupLists, which attaches the adapter and layout manager to
        // this view.
        topListRecyclerView = (RecyclerView) root.findViewById(R.id.top_list);
        setupLists();

        return root;
    }

    /**
     * Creates the lists and adds them to their corresponding {@link RecyclerView}s.
     */
    private void setupLists() {
        // Builds a fresh list and a new adapter instead of changing the old ones, so login changes
        // and new usage ordering are picked up.
        listItems = createList();
        listAdapter = new NavDrawerListAdapter(listItems);
        topListRecyclerView.setAdapter(listAdapter);
        topListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Notifies the {@link RecyclerView.Adapter} that the data set has changed. This should be called
     * any time something is done that may change the {@link RecyclerView}s (logging in/out, etc.).
     */
    public void notifyDataSetChanged() {
        // Rebinds the existing items, so it shows changed names or notification counts but not
        // entries added or removed by a login change. Requires setupLists to have run, because
        // listAdapter is null until then.
        listAdapter.notifyDataSetChanged();
    }

    public void refreshNavDrawer() {
        // Rebuilds the items and adapter, which re-checks login state and re-ranks the Most Used
        // section.
        setupLists();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast throws if the activity doesn't implement the interface, and it is rethrown
            // below with a clearer message.
            mListener = (FragmentInteractionListener) activity;
            // Registers this fragment with the host, so the host holds a reference to it while it
            // is attached.
            mListener.onAttach(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host to let go before the listener reference is cleared here.
        mListener.onDetach();
        mListener = null;
    }

    /**
     * Creates the {@link List} that will go in the top of the navigation drawer
     *
     * @return A list of items that will appear at the top of the navigation drawer
     */
    public List<NavDrawerListItem> createList() {
        // Used only for the OAuthLogin check that decides whether the logout entry appears.
        BaseActivity context = getBaseActivity();
        List<NavDrawerListItem> navDrawerList = new ArrayList<>();

        // The top row is the identity header when logged in and the login entry otherwise; the
        // adapter gives each its own view type.
        if(isLoggedIn()) {
            navDrawerList.add(new NavDrawerListItem.IdentityItem(getBaseActivity(), getBaseActivity()));
        } else {
            navDrawerList.add(new NavDrawerListItem.LoginItem(
                    getString(R.string.navdrawer_log_in),
                    getDrawable(R.drawable.vector_login),
                    getBaseActivity(),
                    new LoginFragment()));
        }

        // Home gets arguments that mark it as opened from the drawer.
        Bundle homeArgs = new Bundle();
        homeArgs.putBoolean("fromSidebarSelection", true);

        navDrawerList.add(new NavDrawerListItem.FragmentLaunchItem(
                getString(R.string.navdrawer_home),
                getDrawable(R.drawable.vector_home),
                getBaseActivity(),
                new WelcomeFragment(),
                homeArgs,
                null));

        if(isLoggedIn()) {
            navDrawerList.add(new NavDrawerListItem.NotificationItem(
                    getString(R.string.navdrawer_notifications),
                    getDrawable(R.drawable.vector_notifications),
                    getBaseActivity(),
                    new NotificationsFragment(),
                    null,
                    getBaseActivity(),
                    getString(R.string.navdrawer_multiple_notifications)));
        }

        // The "Most Used" section is inserted right before this header
        NavDrawerListItem mostUsedInsertionPoint = new NavDrawerListItem.SectionHeader(getString(R.string.navdrawer_section_info));
        // Kept in a variable so its position can be found with indexOf after every other item has
        // been added.
        navDrawerList.add(mostUsedInsertionPoint);

        // Classes appears only when the host reports a logged-in user.
        if(isLoggedIn()) {
            navDrawerList.add(new NavDrawerListItem.FragmentLaunchItem(
                    getString(R.string.navdrawer_classes),
                    getDrawable(R.drawable.vector_classes),
                    getBaseActivity(),
                    new ClassesFragment(),
                    getString(R.string.sharedpref_count_classes)));
        }

        navDrawerList.add(new NavDrawerListItem.FragmentLaunchItem(
                getString(R.string.navdrawer_map),
                getDrawable(R.drawable.vector_map),
                getBaseActivity(),
                new SellaNiaMapFragment(),
                getString(R.string.sharedpref_count_map)));

        // Web entries build their address from a shared prefix resource followed by a path
        // resource for each entry.
        navDrawerList.add(new NavDrawerListItem.WebItem(
                getString(R.string.navdrawer_directory),
                getDrawable(R.drawable.vector_directory),
                getBaseActivity(),
                getString(R.string.sharedpref_count_directory),
                getString(R.string.navdrawer_url_prefix) + getString(R.string.navdrawer_directory_url)));

        navDrawerList.add(new NavDrawerListItem.SectionHeader(
                getString(R.string.navdrawer_section_campus_life)));

        navDrawerList.add(new NavDrawerListItem.FragmentLaunchItem(
                getString(R.string.navdrawer_dining),
                getDrawable(R.drawable.vector_dining),
                getBaseActivity(),
                new DiningFragment(),
                getString(R.string.sharedpref_count_dining)));

        navDrawerList.add(new NavDrawerListItem.FragmentLaunchItem(
                getString(R.string.navdrawer_events),
                getDrawable(R.drawable.vector_events),
                getBaseActivity(),
                new EventsFragment(),
                getString(R.string.sharedpref_count_events)));

        navDrawerList.add(new NavDrawerListItem.FragmentLaunchItem(
                getString(R.string.navdrawer_news),
                getDrawable(R.drawable.vector_news),
                getBaseActivity(),
                new NewsReaderFragment(),
                getString(R.string.sharedpref_count_news)));

        navDrawerList.add(new NavDrawerListItem.WebItem(
                getString(R.string.navdrawer_athletics),
                getDrawable(R.drawable.vector_athletics),
                getBaseActivity(),
                getString(R.string.sharedpref_count_athletics),
                getString(R.string.navdrawer_url_prefix) + getString(R.string.navdrawer_athletics_url)));

        navDrawerList.add(new NavDrawerListItem.WebItem(
                getString(R.string.navdrawer_library),
                getDrawable(R.drawable.vector_library),
                getBaseActivity(),
                getString(R.string.sharedpref_count_library),
                getString(R.string.navdrawer_url_prefix) + getString(R.string.navdrawer_library_url)));

        navDrawerList.add(new NavDrawerListItem.SectionHeader(
                getString(R.string.navdrawer_section_health)));

        navDrawerList.add(new NavDrawerListItem.FragmentLaunchItem(
                getString(R.string.navdrawer_safety),
                getDrawable(R.drawable.vector_safety),
                getBaseActivity(),
                new CrisisFragment(),
                getString(R.string.sharedpref_count_safety)));

        navDrawerList.add(new NavDrawerListItem.FragmentLaunchItem(
                getString(R.string.navdrawer_recreation),
                getDrawable(R.drawable.vector_recreation),
                getBaseActivity(),
                new RecreationFragment(),
                getString(R.string.sharedpref_count_recreation)));

        navDrawerList.add(new NavDrawerListItem.SectionHeader(
                getString(R.string.navdrawer_section_services)));

        navDrawerList.add(new NavDrawerListItem.FragmentLaunchItem(
                getString(R.string.navdrawer_escort_van),
                getDrawable(R.drawable.vector_escort_van),
                getBaseActivity(),
                new EscortVanFragment(),
                getString(R.string.sharedpref_count_escort_van)));

        navDrawerList.add(new NavDrawerListItem.WebItem(
                getString(R.string.navdrawer_admissions),
                getDrawable(R.drawable.vector_admissions),
                getBaseActivity(),
                getString(R.string.sharedpref_count_admissions),
                getString(R.string.navdrawer_url_prefix) + getString(R.string.navdrawer_admissions_url)));

        navDrawerList.add(new NavDrawerListItem.FragmentLaunchItem(
                getString(R.string.navdrawer_zipcar),
                getDrawable(R.drawable.vector_zipcar),
                getBaseActivity(),
                new ZipcarFragment(),
                getString(R.string.sharedpref_count_zipcar)));

        navDrawerList.add(new NavDrawerListItem.SectionHeader(
                getString(R.string.navdrawer_section_app)));

        // Settings opens its own activity through an explicit Intent instead of swapping a
        // fragment.
        navDrawerList.add(new NavDrawerListItem.LaunchItem(
                getString(R.string.navdrawer_settings),
                getDrawable(R.drawable.vector_settings),
                getBaseActivity(),
                getIntent(SettingsActivity.class),
                null,
                false));

        navDrawerList.add(new NavDrawerListItem.FragmentLaunchItem(
                getString(R.string.navdrawer_about),
                getDrawable(R.drawable.vector_info),
                getBaseActivity(),
                new AboutFragment(),
                null));

        // Whether Logout appears is decided by OAuthLogin with the activity context, not by the
        // host's isLoggedIn used for the other entries.
        if (OAuthLogin.isLoggedIn(context)) {
            navDrawerList.add(new NavDrawerListItem.LogoutItem(
                    getString(R.string.navdrawer_log_out),
                    getDrawable(R.drawable.vector_login),
                    getBaseActivity()));
        }

        // Index matters - the Most Used list depends on the existing list
        navDrawerList.addAll(navDrawerList.indexOf(mostUsedInsertionPoint), getMostUsedList(navDrawerList));

        // getMostUsedList ranked the complete list before the insertion, and the chosen items are
        // the same objects, so they appear twice. Example: when logged in, the info header sits at
        // index 3 (after identity, Home, Notifications), so Most Used starts there. When logged
        // out it starts at index 2.
        return navDrawerList;
    }

    /**
     * Returns an empty list or a header followed by at most MOST_USED_SIZE items. Example: Map 5,
     * Dining 9, News 2, Events 5 gives Dining, Map, Events, because the stable Collections.sort
     * keeps Map ahead of Events on the tie. News is cut as the fourth entry.
     */
    protected List<NavDrawerListItem> getMostUsedList(List<NavDrawerListItem> originalList) {
        // Works on a copy so sorting and removal leave the caller's list and its order untouched.
        List<NavDrawerListItem> result = new ArrayList<>(originalList);
        int numCounted = 0;

        // Sorting first means the trim below keeps the highest values. Items that aren't Clickable
        // count as -1 and fall to the end.
        Collections.sort(result, new MostUsedComparator());

        // Remove non-Clickable items and those items that have never been clicked
        for (Iterator<NavDrawerListItem> iterator = result.iterator(); iterator.hasNext(); ) {
            NavDrawerListItem currentListItem = iterator.next();
            // Items at zero or below are dropped, so an entry appears only after its value becomes
            // positive.
            if(!(currentListItem instanceof NavDrawerListItem.Clickable) ||
                    ((NavDrawerListItem.Clickable)currentListItem).getSharedPrefsInt() <= 0) {
                iterator.remove();
            }
        }

        // Builds a log line like "Dining (9), Map (5)". Every remaining item passed the Clickable
        // check above, so the cast holds.
        String debug = "";
        String separator = "";
        for(NavDrawerListItem item : result) {
            debug += separator + item.getTitle() + " (" + ((NavDrawerListItem.Clickable)item).getSharedPrefsInt() + ")";
            separator = ", ";
        }
        Logger.d(debug);

        // Trim the excess
        for (Iterator<NavDrawerListItem> iterator = result.iterator(); iterator.hasNext(); ) {
            iterator.next();
            if(++numCounted > MOST_USED_SIZE) {
                iterator.remove();
            }
        }

        // The header is added only if at least one item is left, so no empty Most Used section is
        // shown.
        if(result.size() > 0) {
            result.add(0, new NavDrawerListItem.SectionHeader(getString(R.string.navdrawer_section_most_used)));
        }

        return result;
    }

    private Drawable getDrawable(int resId) {
        // Resolves the drawable against the current activity, so this needs the fragment to be
        // attached.
        return AppCompatDrawableManager.get().getDrawable(getActivity(), resId);
    }

    /*==============================================================================================
     * Convenience Methods
     */
    private BaseActivity getBaseActivity() {
        // Comes from the host instead of getActivity, so it depends on mListener being set.
        return mListener.getBaseActivity();
    }

    private Intent getIntent(Class<?> intentClass) {
        // An explicit Intent that targets the given activity class from the host's context.
        return new Intent(getBaseActivity(), intentClass);
    }

    private boolean isLoggedIn() {
        return mListener.isLoggedIn();
    }

    /*==============================================================================================
     * Used to communicate with the hosting activity
     */
    public interface FragmentInteractionListener {
        /**
         * Contract the hosting activity must implement. Item building uses this for the Context
         * that each item receives.
         */
        BaseActivity getBaseActivity();

        /**
         * The fragment calls these to tell the host it was attached or detached; they are not
         * lifecycle overrides.
         */
        void onAttach(NavDrawerFragment fragment);

        void onDetach();

        /**
         * Decides which login-dependent entries createList adds.
         */
        boolean isLoggedIn();
    }

    /**
     * Orders items by descending getSharedPrefsInt, so the largest value comes first. Equal values
     * compare as 0, which lets a stable sort keep the original order. Example: lhs 4 and rhs 7
     * returns 1, which puts rhs first.
     */
    protected static class MostUsedComparator implements Comparator<NavDrawerListItem> {

        @Override
        public int compare(NavDrawerListItem lhs, NavDrawerListItem rhs) {
            int result;
            int lhsInt = -1;
            int rhsInt = -1;

            // Items that aren't Clickable keep -1, which ranks them below any Clickable with a
            // value of zero or more.
            if(lhs instanceof NavDrawerListItem.Clickable) {
                lhsInt = ((NavDrawerListItem.Clickable)lhs).getSharedPrefsInt();
            }
            if(rhs instanceof NavDrawerListItem.Clickable) {
                rhsInt = ((NavDrawerListItem.Clickable)rhs).getSharedPrefsInt();
            }

            if(lhsInt > rhsInt) {
                result = -1;
            } else if(lhsInt < rhsInt) {
                result = 1;
            } else {
                result = 0;
            }

            return result;
        }
    }
}
