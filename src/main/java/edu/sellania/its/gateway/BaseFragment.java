package edu.sellania.its.gateway;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import edu.sellania.its.gateway.navigationdrawer.NavDrawerListItem;
import edu.sellania.its.gateway.navigationschema.FragmentBackStack;

/**
 * The base of every screen shown in BaseActivity's frame_layout through the FragmentBackStack.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The hosting activity, set in onAttach (before onCreate). It is kept after the fragment is
     * detached, because tasks started here (TokenRequestTask) still use it after the screen has
     * closed.
     */
    public BaseActivity parentActivity;

    /**
     * A progress dialog for this screen, ready before onCreateView. It is dismissed when the
     * screen's view is destroyed.
     */
    protected ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parentActivity = (BaseActivity) context;
        progressDialog = new ProgressDialog(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog.dismiss();
    }

    /**
     * @return the title shown in the toolbar while this fragment is the current one
     */
    public abstract String getFragmentTitle();

    /**
     * Decides how this fragment enters the back stack when added by the given object. A drawer
     * row opens a top-level screen, anything else opens a child screen.
     *
     * @param source the object that adds this fragment (the source given to FragmentBackStack.add)
     */
    public FragmentBackStack.FragmentType getFragmentType(Object source) {
        FragmentBackStack.FragmentType result = FragmentBackStack.FragmentType.CHILD;

        if (source instanceof NavDrawerListItem) {
            result = FragmentBackStack.FragmentType.TOP_LEVEL;
        }

        return result;
    }

    /**
     * Usable from any thread and after the fragment is detached.
     */
    public CPApplication getApplication() {
        return CPApplication.getInstance();
    }

    /**
     * Usable from any thread and after the fragment is detached.
     */
    public Context getApplicationContext() {
        return CPApplication.getContext();
    }

    public void displayMessage(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Closes this screen with one back step. It is called from onViewCreated, which runs inside the
     * back stack's commitNow, so the step is posted to the main looper. It only acts if this
     * fragment is still the current one then, so a second call, or a call for a screen that has
     * already been left, does nothing.
     */
    public void finishFragment() {
        final BaseActivity activity = parentActivity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.getCurrentFragment() == BaseFragment.this) {
                    activity.getBackStack().backPressed();
                }
            }
        });
    }

    /**
     * A web page screen, see PolyWebViewFragment.
     */
    public BaseFragment newWebFragment(String title, String url) {
        return newWebFragment(title, url, false);
    }

    /**
     * A web page screen, see PolyWebViewFragment.
     *
     * @param enableJavaScript true for pages that need JavaScript (the recreation pages ask for it)
     */
    public BaseFragment newWebFragment(String title, String url, boolean enableJavaScript) {
        Bundle args = new Bundle();
        args.putString("actionBarTitle", title);
        args.putString("webviewURL", url);
        args.putBoolean("enableJavaScript", enableJavaScript);

        BaseFragment fragment = new PolyWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
