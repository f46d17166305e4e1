/*
 * Inflates the leanback preference screen from the preferences XML, starting at rootKey when a
 * nested screen is opened.
 */
package com.privoro.dashboard.ui;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;

import atv.android.startapps.R;

public class PreferencesFragment extends LeanbackPreferenceFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // Both hooks run after inflation, so they can look up the preferences just created.
        initPreferenceValues();
        initPreferenceListeners();
    }

    private void initPreferenceListeners() {
    }

    private void initPreferenceValues() {
    }
}
