/*
 * Hosts the leanback settings screens, with a dimmed theme when the dimEnabled intent extra is
 * true. SettingsFragment opens PreferencesFragment as the first screen and opens each nested
 * preference screen as a new PreferencesFragment rooted at that screen's key. It instantiates any
 * fragment a preference names. onBackPressed first pops the settings fragment's own child back
 * stack, so back returns to the previous settings screen before it closes the activity.
 */
package com.privoro.dashboard.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import atv.android.startapps.R;

public class SettingsActivity extends Activity {
    private void applyTheme() {
        // setTheme must run before setContentView to affect the inflated views; without the extra
        // the default theme stays.
        boolean dimEnabled = getIntent().getBooleanExtra("dimEnabled", false);
        if (dimEnabled) {
            setTheme(R.style.SettingsActivityTheme_WithDim);
        }
        setContentView(R.layout.activity_settings);
    }

    @Override
    public void onBackPressed() {
        Fragment settingsFragment = getFragmentManager().findFragmentById(R.id.settingsFragment);
        // popBackStackImmediate returns true when a nested screen was popped; back closes the
        // activity only when the child back stack is empty.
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

    public static class SettingsFragment extends LeanbackSettingsFragment {
        @Override
        public void onPreferenceStartInitialScreen() {
            startPreferenceFragment(new PreferencesFragment());
        }

        @Override
        public boolean onPreferenceStartScreen(androidx.preference.PreferenceFragment caller, PreferenceScreen pref) {
            Fragment fragment = new PreferencesFragment();
            Bundle args = new Bundle(1);
            // This key is where the preference fragment reads its root key, so the new fragment
            // shows only the tapped screen's subtree.
            args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", pref.getKey());
            fragment.setArguments(args);
            startPreferenceFragment(fragment);
            return true;
        }

        /**
         * Preference fragments are opened with startPreferenceFragment(...); any other fragment
         * type is opened with startImmersiveFragment(...).
         */
        @Override
        public boolean onPreferenceStartFragment(androidx.preference.PreferenceFragment caller, Preference pref) {
            final Fragment f = Fragment.instantiate(getActivity(), pref.getFragment(), pref.getExtras());
            // Links the new fragment to the preference screen that opened it, so it can reach its
            // caller.
            f.setTargetFragment(caller, 0);
            if (f instanceof PreferenceFragment || f instanceof androidx.preference.PreferenceDialogFragment) {
                startPreferenceFragment(f);
            } else {
                startImmersiveFragment(f);
            }
            return true;
        }
    }
}
