// Stand-in for androidx.leanback.preference.LeanbackSettingsFragment (leanback-preference
// 1.0.0), which no registry here serves. It hosts the preference fragments as child fragments in
// one plain container: the first is added, each later one replaces the shown one on the child
// back stack. It has no leanback layout or styling of its own.
package androidx.leanback.preference;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.PreferenceFragment;

public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback,
        PreferenceFragment.OnPreferenceStartScreenCallback {
    // The stand-in has no resources: its container id is made once per process.
    private static final int CONTAINER_ID = View.generateViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container sits inside the root view: a <fragment> tag gives the root view its own id.
        FrameLayout root = new FrameLayout(inflater.getContext());
        FrameLayout preferenceContainer = new FrameLayout(inflater.getContext());
        preferenceContainer.setId(CONTAINER_ID);
        root.addView(preferenceContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    public abstract void onPreferenceStartInitialScreen();

    public void startPreferenceFragment(Fragment fragment) {
        startFragment(fragment);
    }

    /**
     * Unlike the library, which shows an immersive fragment in its own container over the
     * preferences, this stub replaces the shown preference fragment.
     */
    public void startImmersiveFragment(Fragment fragment) {
        startFragment(fragment);
    }

    private void startFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentById(CONTAINER_ID) == null) {
            transaction.add(CONTAINER_ID, fragment);
        } else {
            transaction.replace(CONTAINER_ID, fragment).addToBackStack(null);
        }
        transaction.commit();
    }
}
