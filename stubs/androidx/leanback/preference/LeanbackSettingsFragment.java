package androidx.leanback.preference;

import android.app.Fragment;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

// SKELETON: stand-in to be written
public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback,
        PreferenceFragment.OnPreferenceStartScreenCallback {
    public abstract void onPreferenceStartInitialScreen();

    public void startPreferenceFragment(Fragment fragment) { }

    public void startImmersiveFragment(Fragment fragment) { }
}
