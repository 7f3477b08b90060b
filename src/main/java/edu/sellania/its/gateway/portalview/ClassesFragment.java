/*
 * Shows the user's enrolled terms as swipeable tabs, with one QuarterFragment page per term, and
 * serves class data to those pages and to the class detail screen. onViewCreated wires the pager,
 * its adapter and the tab strip, registers this fragment as the listener for the child fragments,
 * and starts RetrieveTermListTask when no ClassesData is held yet. The task reports back through
 * updateClassesData, which stores the data and refreshes the tab strip and pager. Until then the
 * adapter reports zero pages. Pages look up their QuarterData by term code, and class taps push a
 * detail fragment onto the parent activity's back stack.
 */
package edu.sellania.its.gateway.portalview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;

import edu.sellania.api.client.user.model.EnrolledClass;
import edu.sellania.api.client.user.model.EnrolledTerm;
import edu.sellania.api.client.user.model.Term;
import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.R;

public class ClassesFragment extends BaseFragment implements
        QuarterFragment.OnQuarterInteractionListener,
        ClassDetailFragment.OnFragmentInteractionListener,
        RetrieveTermsCallback {

    private ViewPager quartersPager;
    private PagerAdapter quartersPagerAdapter;
    /**
     * Null until the term task delivers; it outlives the view, so a recreated view reuses it and
     * skips the fetch in onViewCreated.
     */
    private ClassesData classesData;

    public ClassesFragment() {}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        quartersPager = (ViewPager) view.findViewById(R.id.quartersPager);
        // QuarterFragment keeps this listener in a static field, so every page, including pages
        // restored later, calls back into the fragment registered here.
        QuarterFragment.setOnQuarterInteractionListener(this);
        ClassDetailFragment.setOnFragmentInteractionListener(this);

        // The child fragment manager ties the quarter pages to this fragment's lifecycle rather
        // than to the activity's.
        quartersPagerAdapter = new QuartersPagerAdapter(getChildFragmentManager());

        quartersPager.setAdapter(quartersPagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setViewPager(quartersPager);

        // The offline message does not stop the fetch below; the task still runs and reports its
        // own failure.
        if (!getApplication().isOnline()) {
            displayMessage("Connection Error - No network connection");
        }

        if (classesData == null) {
            new RetrieveTermListTask(this).execute();
        }
    }

    @Override
    public String getFragmentTitle() {
        return "Classes";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.activity_classes, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only view-bound objects are dropped; classesData stays so the next onViewCreated can
        // rebuild the pages without refetching.
        quartersPager = null;
        quartersPagerAdapter = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        FlurryAgent.logEvent(getClass().getSimpleName());

        // The adapter exists only while a view does, so this refresh runs only when the fragment
        // restarts with its view still alive.
        if (quartersPagerAdapter != null) {
            quartersPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void createClassDetailFragment(int quarterIndex, int classIndex) {
        // Create the detail fragment and push it onto the back stack
        BaseFragment classDetailFragment = ClassDetailFragment.newInstance(quarterIndex, classIndex);

        // The detail fragment gets just the two indices and reads its class back through
        // getEnrolledClass on this fragment.
        parentActivity.getBackStack().add(classDetailFragment, this);
    }

    @Override
    public QuarterData getQuarterData(String termCode) {
        // Called by quarter pages, which exist only once getCount is above zero, so classesData is
        // non-null here.
        return classesData.getQuarterData(termCode);
    }

    private QuarterData getQuarterData(int index) {
        // Maps a pager position to its term code and then to that term's QuarterData.
        return classesData.getQuarterData(getEnrolledTerm(index).getTerm().getTermCode());
    }

    public EnrolledTerm getEnrolledTerm(int index) {
        return classesData.getEnrolledTermsList().get(index);
    }

    @Override
    public EnrolledClass getEnrolledClass(int quarterIndex, int classIndex) {
        // For example, getEnrolledClass(1, 2) returns the third class of the second tab's quarter.
        return getQuarterData(quarterIndex).getClassList().get(classIndex);
    }

    private void checkForNoClasses() {
        // An empty term list shows a no-classes screen on top of this fragment instead of an empty
        // pager.
        if (classesData.getEnrolledTermsList().size() == 0) {
            BaseFragment noClassFragment = NoClassFragment.newInstance();
            parentActivity.getBackStack().add(noClassFragment, this);
        }
    }

    @Override
    public void updateClassesData(ClassesData classesData) {
        this.classesData = classesData;
        // Once the view is gone there is nothing to update; a new view reads classesData.
        if (getView() == null) {
            return;
        }
        // Must come before setCurrentItem so the pager knows the new page count. Until now it was
        // 0. The tab strip is told first: the pager's change scrolls the strip to a tab it must have.
        ((PagerSlidingTabStrip) getView().findViewById(R.id.tabs)).notifyDataSetChanged();
        quartersPagerAdapter.notifyDataSetChanged();
        checkForNoClasses();
        // The pager jumps to the current quarter whenever it is one of the tabs.
        if (classesData.getCurrentQuarterIndex() < classesData.getEnrolledTermsList().size()) {
            quartersPager.setCurrentItem(classesData.getCurrentQuarterIndex(), true);
        }
    }

    @Override
    public void showProgressDialog() {
        // The progress dialog comes from BaseFragment and is only titled and shown when it exists.
        if (progressDialog != null) {
            progressDialog.setTitle("Getting Quarters...");
            progressDialog.show();
        }
    }

    @Override
    public void hideProgressDialog() {
        progressDialog.hide();
    }

    /**
     * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment representing
     * an object in the collection.
     */
    private class QuartersPagerAdapter extends FragmentPagerAdapter {

        public QuartersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for positions below getCount, so classesData
            // is loaded whenever this runs.
            return QuarterFragment.newInstance(position, classesData.getEnrolledTermsList().get(position).getTerm().getTermCode());
        }

        @Override
        public int getCount() {
            return classesData == null? 0 : classesData.getEnrolledTermsList().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String s;
            if (classesData == null) {
                // Fallback label used while no terms are loaded.
                s = "EMPTY";
            } else {
                final Term term = getEnrolledTerm(position).getTerm();
                // For example, season "Fall" and year 2015 give the tab title "Fall 2015".
                s = term.getTermSeason() + " " + term.getTermYear();
            }
            return s;
        }
    }
}
