package com.privoro.dashboard.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.leanback.preference.f;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.g;

import atv.android.startapps.R;

public class SettingsActivity extends Activity {
    private void applyTheme() {
        // The theme must be set before setContentView, or it is not applied.
        boolean dimEnabled = getIntent().getBooleanExtra("dimEnabled", false);
        if (dimEnabled) {
            setTheme(R.style.SettingsActivityTheme_WithDim);
        }
        setContentView(R.layout.activity_settings);
    }

    /**
     * Pops a nested preference screen first; only when none is left does back close the activity.
     */
    @Override
    public void onBackPressed() {
        Fragment settingsFragment = getFragmentManager().findFragmentById(R.id.settingsFragment);
        if (settingsFragment.getChildFragmentManager().popBackStackImmediate()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static class SettingsFragment extends f {
        @Override
        public void a() {
            b(new PreferencesFragment());
        }

        /**
         * Opens a nested PreferenceScreen as a new PreferencesFragment rooted at that screen's
         * key.
         */
        @Override
        public boolean a(g caller, PreferenceScreen pref) {
            Fragment fragment = new PreferencesFragment();
            Bundle args = new Bundle(1);
            args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", pref.k());
            fragment.setArguments(args);
            b(fragment);
            return true;
        }

        /**
         * Preference fragments are opened with b(...); any other fragment type is opened with
         * a(...).
         */
        @Override
        public boolean b(g caller, Preference pref) {
            final Fragment f = Fragment.instantiate(getActivity(), pref.h(), pref.f());
            f.setTargetFragment(caller, 0);
            if (f instanceof PreferenceFragment || f instanceof androidx.preference.f) {
                b(f);
            } else {
                a(f);
            }
            return true;
        }
    }
}
