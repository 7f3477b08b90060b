package edu.sellania.its.gateway;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import edu.sellania.its.gateway.map.SellaNiaMapFragment;
import edu.sellania.its.gateway.navigationdrawer.EmplIdFetcher;
import edu.sellania.its.gateway.navigationdrawer.IdentityData;
import edu.sellania.its.gateway.navigationdrawer.IdentityDataProvider;
import edu.sellania.its.gateway.navigationdrawer.NavDrawerFragment;
import edu.sellania.its.gateway.navigationschema.FragmentBackStack;
import edu.sellania.its.gateway.notifications.NotificationDataProvider;
import edu.sellania.its.gateway.notifications.NotificationUpdater;
import edu.sellania.its.gateway.oauth.OAuthLogin;

/**
 * The main activity: a toolbar and a navigation drawer around the frame_layout in which the
 * FragmentBackStack shows the screens. It also supplies the drawer's identity row and unread
 * notification count while the user is logged in.
 */
public class BaseActivity extends AppCompatActivity implements NavDrawerFragment.FragmentInteractionListener,
        IdentityDataProvider, IdentityDataProvider.IdentityDataReceiver,
        NotificationDataProvider, NotificationDataProvider.Receiver {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavDrawerFragment navDrawerFragment;
    private FragmentBackStack backStack;
    private BaseFragment currentFragment;

    /**
     * Null until EmplIdFetcher has answered. getName and getEmplId then throw
     * NullPointerException, which the drawer's adapter takes as "still loading".
     */
    private IdentityData identityData;
    private int unreadNotificationCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer fragment attaches (onAttach(NavDrawerFragment)) while this layout is inflated.
        setContentView(R.layout.activity_base);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        // With the drawer indicator off (child screens) the toolbar's up arrow acts as Back.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        drawerLayout.addDrawerListener(drawerToggle);

        // Shows the Home page; calls setCurrentFragment before backStack is assigned.
        backStack = new DeferringBackStack(this, getSupportFragmentManager(), new WelcomeFragment());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Public because FragmentBackStack calls it. Reads the login state again and rebuilds the
     * drawer.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshDrawer();
    }

    public FragmentBackStack getBackStack() {
        return backStack;
    }

    BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Called by the FragmentBackStack with the fragment it has just shown: puts its title in the
     * toolbar and shows the drawer toggle for HOME and TOP_LEVEL screens, the up arrow for CHILD
     * screens.
     */
    public void setCurrentFragment(BaseFragment fragment, FragmentBackStack.FragmentType type) {
        currentFragment = fragment;
        getSupportActionBar().setTitle(fragment.getFragmentTitle());

        if (type == FragmentBackStack.FragmentType.CHILD) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    /**
     * A current fragment that is a BackPressedObserver may stop the back step; otherwise the back
     * stack goes back one screen, or closes the app on the bottom screen.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof BackPressedObserver
                && !((BackPressedObserver) currentFragment).onBackPressed()) {
            return;
        }
        backStack.backPressed();
    }

    /**
     * The search key opens the map's search box while the map is shown.
     */
    @Override
    public boolean onSearchRequested() {
        if (currentFragment instanceof SellaNiaMapFragment) {
            return ((SellaNiaMapFragment) currentFragment).onSearchRequested();
        }
        return super.onSearchRequested();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawers() {
        drawerLayout.closeDrawers();
    }

    /**
     * Rebuilds the drawer for the current login state. When logged in it also asks for the
     * user's name and EmplID and the unread notification count, which update the drawer when they
     * arrive.
     */
    public void refreshDrawer() {
        if (isLoggedIn()) {
            new EmplIdFetcher(this).execute();
            new NotificationUpdater(this, this).execute();
        } else {
            identityData = null;
            unreadNotificationCount = 0;
        }

        if (navDrawerFragment != null) {
            navDrawerFragment.refreshNavDrawer();
        }
    }

    public void logout() {
        OAuthLogin.logout(this);
        refreshDrawer();
    }

    /*==============================================================================================
     * NavDrawerFragment.FragmentInteractionListener
     */
    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void onAttach(NavDrawerFragment fragment) {
        navDrawerFragment = fragment;
    }

    @Override
    public void onDetach() {
        navDrawerFragment = null;
    }

    @Override
    public boolean isLoggedIn() {
        return OAuthLogin.isLoggedIn(this);
    }

    /*==============================================================================================
     * Identity (EmplIdFetcher)
     */
    @Override
    public String getName() {
        return identityData.getName();
    }

    @Override
    public String getEmplId() {
        return identityData.getEmplId();
    }

    /**
     * @param data null when the request failed; the identity row then keeps showing its progress
     */
    @Override
    public void receiveData(IdentityData data) {
        identityData = data;
        if (navDrawerFragment != null) {
            navDrawerFragment.notifyDataSetChanged();
        }
    }

    /*==============================================================================================
     * Notifications (NotificationUpdater)
     */
    @Override
    public int getUnreadNotificationCount() {
        return unreadNotificationCount;
    }

    /**
     * NotificationUpdater reports the count, or an error (-1), and the drawer is updated on the UI
     * thread.
     */
    @Override
    public void setNotificationCount(int unreadCount) {
        unreadNotificationCount = unreadCount;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (navDrawerFragment != null) {
                    navDrawerFragment.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The back stack commits with commitNow, which the fragment manager refuses while it is still
     * moving fragments: WelcomeFragment.onStart adds New Features on the first launch while the
     * Home page is being started. Such an add is made again on the next pass of the main looper.
     */
    private static class DeferringBackStack extends FragmentBackStack {

        private final Handler handler = new Handler(Looper.getMainLooper());

        DeferringBackStack(BaseActivity activity, FragmentManager manager, WelcomeFragment firstFragment) {
            super(activity, manager, firstFragment);
        }

        @Override
        public void add(final BaseFragment fragment, final Object source) {
            try {
                super.add(fragment, source);
            } catch (IllegalStateException e) {
                // The commit fails before anything is pushed, so the retry makes the same change.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DeferringBackStack.super.add(fragment, source);
                    }
                });
            }
        }
    }
}
