package edu.sellania.its.gateway.newfeatures;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.LoginFragment;
import edu.sellania.its.gateway.R;

/**
 * Describes what is new in the app. WelcomeFragment opens it on the first launch. Its button
 * opens the log in screen, which takes this page's place (LoginFragment treats this fragment as a
 * top-level caller).
 */
public class NewFeaturesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_new_features, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button loginButton = (Button) view.findViewById(R.id.new_features_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment itself is the source, so LoginFragment sees NewFeaturesFragment.
                parentActivity.getBackStack().add(new LoginFragment(), NewFeaturesFragment.this);
            }
        });
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.new_features_title);
    }
}
