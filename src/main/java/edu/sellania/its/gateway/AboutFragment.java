/*
 * Shows the About screen: it inflates fragment_about, puts CPApplication's version string into
 * about_version, and gives the drawer's About label as the toolbar title.
 */
package edu.sellania.its.gateway;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView versionText = (TextView) view.findViewById(R.id.about_version);
        // Done in onViewCreated, once the layout exists, so the lookup finds the view.
        versionText.setText(CPApplication.getVersionString());
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.navdrawer_about);
    }
}
