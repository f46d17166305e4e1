// Stand-in for androidx.leanback.preference.LeanbackPreferenceFragment (leanback-preference
// 1.0.0), which no registry here serves. Like the real one, it hands the preference callbacks
// (start screen, start fragment, display dialog) to its parent fragment, the
// LeanbackSettingsFragment that hosts it; it keeps the plain PreferenceFragment look instead of
// the leanback one.
package androidx.leanback.preference;

import android.app.Fragment;

import androidx.preference.PreferenceFragment;

public abstract class LeanbackPreferenceFragment extends PreferenceFragment {
    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
