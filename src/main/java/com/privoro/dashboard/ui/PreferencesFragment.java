package com.privoro.dashboard.ui;

import android.os.Bundle;

import androidx.leanback.preference.d_2;

import atv.android.startapps.R;

public class PreferencesFragment extends d_2 {

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        a(R.xml.preferences, rootKey);
        initPreferenceValues();
        initPreferenceListeners();
    }

    private void initPreferenceListeners() {
    }

    private void initPreferenceValues() {
    }
}
