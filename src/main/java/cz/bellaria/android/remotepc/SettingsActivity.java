package cz.bellaria.android.remotepc;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings, stored in the default shared preferences, which PreferencesManager reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
