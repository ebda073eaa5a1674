package com.garsavia.android.wifiscanner;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sets the preferences that HomeFragment reads: sorting by signal, sending to the cloud, sound.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys in this resource are the ones HomeFragment and the tests read.
        addPreferencesFromResource(R.xml.preferences);
    }
}
