package edu.sellania.its.gateway;

import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import edu.sellania.example.Host;

/**
 * What the screen tests share: the device and the campus server stand-in set up as the start
 * does, the app launched through its launcher activity, and ways to read and press what a person
 * sees.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestSupport {

    protected ActivityController<BaseActivity> controller;
    protected BaseActivity activity;

    @Before
    public void prepareHost() {
        Host.prepareDevice();
    }

    /** Launches the app past its first launch (New Features already seen) and lets Home settle. */
    protected BaseActivity launchHome() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("first_time", true).commit();
        return launch();
    }

    protected BaseActivity launch() throws Exception {
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
        Host.settle();
        return activity;
    }

    protected BaseFragment current() {
        return activity.getCurrentFragment();
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        Host.waitFor(condition);
    }

    /** The visible texts under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }

    /** The texts of the drawer's rows, top to bottom. */
    protected List<String> drawerTexts() {
        List<String> result = new ArrayList<>();
        RecyclerView list = drawer();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            result.addAll(texts(drawerRow(i)));
        }
        return result;
    }

    /** Presses the drawer row showing the given text, as a tap on it would. */
    protected void clickDrawerRow(String text) throws Exception {
        RecyclerView list = drawer();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = drawerRow(i);
            if (texts(row).contains(text)) {
                View clickable = row.findViewById(R.id.identity_clickable);
                (clickable != null ? clickable : row).performClick();
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + text + " in " + drawerTexts());
    }

    private RecyclerView drawer() {
        return (RecyclerView) activity.findViewById(R.id.nav_drawer);
    }

    private View drawerRow(int position) {
        RecyclerView list = drawer();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }
}
