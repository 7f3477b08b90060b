/*
 * Shows the details of one enrolled class as a scrolling list. newInstance stores a quarter index
 * and a class index as arguments, and onCreate reads them back. onCreateView then asks the shared
 * static listener for the matching EnrolledClass and hands it to a ClassDetailListAdapter. The
 * listener must be registered through setOnFragmentInteractionListener before the view is created,
 * or the list is left without an adapter.
 */
package edu.sellania.its.gateway.portalview;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import edu.sellania.api.client.user.model.EnrolledClass;
import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.R;

public class ClassDetailFragment extends BaseFragment {

    /**
     * Implemented by whatever holds the loaded classes; the fragment only ever passes back the two
     * indices it was created with.
     */
    public interface OnFragmentInteractionListener {
        EnrolledClass getEnrolledClass(int quarterIndex, int classIndex);
    }

    /**
     * The indices go into the arguments bundle rather than into fields, so they survive the system
     * recreating the fragment.
     */
    public static ClassDetailFragment newInstance(int quarterIndex, int classIndex) {
        ClassDetailFragment fragment = new ClassDetailFragment();
        Bundle args = new Bundle();
        args.putInt(QUARTER_INDEX, quarterIndex);
        args.putInt(CLASS_INDEX, classIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public static void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    // Argument keys and shared listener
    private static final String QUARTER_INDEX = "quarterIndex";
    private static final String CLASS_INDEX = "classIndex";
    /**
     * Static, so one listener serves every instance and outlives them; setting it again replaces
     * it for all instances.
     */
    private static OnFragmentInteractionListener mListener;

    // Member data
    private int quarterIndex;
    private int classIndex;
    private EnrolledClass enrolledClass;


    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both indices stay 0, so the listener is asked for class 0 of quarter
        // 0.
        if (getArguments() != null) {
            quarterIndex = getArguments().getInt(QUARTER_INDEX);
            classIndex = getArguments().getInt(CLASS_INDEX);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();

        // Log flurry event marking this fragment as visible
        FlurryAgent.logEvent(getClass().getSimpleName());
    }

    /**
     * Get the fragment title
     * @return the fragment title
     */
    @Override
    public String getFragmentTitle() {
        return "Classes";
    }


    /**
     *  {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_class_detail, container, false);

        // Fill the details list with the selected class
        if (mListener != null) {
            // Fetched each time the view is created, so a recreated view shows whatever the
            // listener returns at that moment.
            enrolledClass = mListener.getEnrolledClass(quarterIndex, classIndex);
            RecyclerView detailsRecyclerView = (RecyclerView) root.findViewById(R.id
                    .class_detail_list);
            detailsRecyclerView.setAdapter(new ClassDetailListAdapter(enrolledClass, getActivity()));
            detailsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        // Return the view
        return root;
    }

}
