package androidx.leanback.preference;

import androidx.preference.PreferenceFragment;

// SKELETON: stand-in to be written
public abstract class LeanbackPreferenceFragment extends PreferenceFragment {
}
