/*
 * One pager page listing a single quarter's classes. It is created with its pager position and
 * term code, gets its QuarterData from the static listener set by ClassesFragment, and shows it
 * through a ClassesListAdapter. When the quarter's class list is empty it starts a
 * RetrieveClassesTask, which shows a progress wheel and later calls updateClassList to store the
 * sorted classes and rebuild the list. Class taps go back to the listener with this page's quarter
 * index.
 */
package edu.sellania.its.gateway.portalview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pnikosis.materialishprogress.ProgressWheel;

import edu.sellania.api.client.user.model.EnrolledClass;
import edu.sellania.its.gateway.R;

/**
 * A fragment showing the classes of one quarter.
 */
public class QuarterFragment extends Fragment implements ClassesListItem.ClickListener,
        RetrieveClassesCallback {

    private static final String QUARTER_INDEX = "quarterIndex";
    private static final String TERM_CODE = "termCode";

    private int quarterIndex;
    private String termCode;
    /**
     * Static, so it is shared by every page and must be set before any page is created, which
     * ClassesFragment does in onViewCreated.
     */
    private static OnQuarterInteractionListener mListener;
    private RecyclerView classesRecyclerView;
    private ProgressWheel progressWheel;
    private ClassesListAdapter classListAdapter;

    public static QuarterFragment newInstance(int quarterIndex, String termCode) {
        QuarterFragment fragment = new QuarterFragment();
        Bundle args = new Bundle();
        args.putInt(QUARTER_INDEX, quarterIndex);
        args.putString(TERM_CODE, termCode);
        fragment.setArguments(args);
        return fragment;
    }

    public static void setOnQuarterInteractionListener(OnQuarterInteractionListener listener) {
        mListener = listener;
    }

    public QuarterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments leave the index at -1 and the term code null.
            quarterIndex = getArguments().getInt(QUARTER_INDEX, -1);
            termCode = getArguments().getString(TERM_CODE, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_quarter, container, false);
        classesRecyclerView = (RecyclerView) v.findViewById(R.id.classes_list);
        progressWheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);

        // This builds the adapter; it is attached to the RecyclerView only in onResume.
        populateList();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        populateList();
        classesRecyclerView.setAdapter(classListAdapter);
        classesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void populateList() {
        // A fetch starts only when the quarter's data exists and holds no classes, so a quarter
        // still empty after a fetch is fetched again on the next call.
        if (getQuarterData() != null && getQuarterData().getClassList().size() <= 0) {
            new RetrieveClassesTask(
                    termCode,
                    this)
                    .execute();
        }

        // The first call creates the adapter and later calls reuse it with fresh data.
        if (classListAdapter == null) {
            classListAdapter = new ClassesListAdapter(getQuarterData(), this);
        } else {
            classListAdapter.update(getQuarterData());
        }
    }

    @Override
    public void onClassClicked(int index) {
        // quarterIndex is the pager position, which ClassesFragment uses to find the term again.
        mListener.createClassDetailFragment(quarterIndex, index);
    }

    @Override
    public void showProgressDialog() {
        progressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressDialog() {
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public void updateClassList(String termCode, EnrolledClass[] enrolledClasses) {
        //The task hands back null when the fetch failed
        if (enrolledClasses != null) {
            // Stores into the QuarterData returned by the listener, so a later page rebuild sees
            // the classes without fetching.
            getQuarterData().setClassList(enrolledClasses);
        }
        // The list is refreshed even when the fetch failed.
        classListAdapter.update(getQuarterData());
    }

    private QuarterData getQuarterData() {
        return mListener.getQuarterData(termCode);
    }

    public interface OnQuarterInteractionListener {

        public QuarterData getQuarterData(String termCode);

        public void createClassDetailFragment(int quarterIndex, int classIndex);
    }
}
