package edu.sellania.its.gateway;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the default SharedPreferences that the Home page (WelcomeFragment) reads: prefSidebarOpen,
 * prefShowNewsfeed, prefFeedSelection and prefWallpaperSelection.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
