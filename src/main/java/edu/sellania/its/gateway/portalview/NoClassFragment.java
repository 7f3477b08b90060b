/*
 * A static page: it only inflates its layout, and its title is the fixed text "Classes" rather
 * than a string resource.
 */
package edu.sellania.its.gateway.portalview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.R;

/**
 * The page shown over the Classes screen when the user has no enrolled terms.
 */
public class NoClassFragment extends BaseFragment {

    public static BaseFragment newInstance() {
        return new NoClassFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // false leaves attaching to the fragment host, which adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_no_class, container, false);
    }

    @Override
    public String getFragmentTitle() {
        return "Classes";
    }
}
