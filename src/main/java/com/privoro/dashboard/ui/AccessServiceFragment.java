/*
 * Guides the user to enable the app's accessibility service and ends onboarding once it is on. The
 * first press of the main button opens accessibility settings, falling back to the main settings
 * screen, sets accessRequested and shows a three-second spinner. The second press completes
 * onboarding. Each time the fragment resumes, for instance on return from settings, it checks
 * AccessService.isEnabled and completes onboarding by itself if the service is on.
 */
package com.privoro.dashboard.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.transition.AutoTransition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import atv.android.startapps.R;

import app.launcher.core.storage.OnboardingPreferences;

import com.privoro.dashboard.accessibility.AccessService;
import com.privoro.dashboard.util.AnalyticsTracker;
import com.privoro.dashboard.util.SettingsLauncher;

public class AccessServiceFragment extends Fragment {
    /**
     * Same completion steps as OnboardingActivity: fade out, log completion and record setCompleted(true).
     */
    private void completeOnboarding() {
        // finish is called before overridePendingTransition so that the fade applies to this
        // activity's closing transition.
        getActivity().finish();
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        AnalyticsTracker.logTutorialComplete();
        OnboardingPreferences.from(getActivity()).setCompleted(true);
    }

    /**
     * Disables the button and shows the spinner for 3000 ms, then restores the button; if warning
     * is true because no settings screen could be opened, the warning text is also revealed.
     */
    private void showProgress(final boolean warning) {
        Button buttonMain = getView().findViewById(R.id.buttonMain);
        ProgressBar progressMain = getView().findViewById(R.id.progressMain);
        buttonMain.setText(null);
        buttonMain.setEnabled(false);
        progressMain.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> {
            progressMain.setVisibility(View.INVISIBLE);
            buttonMain.setText(R.string.onboarding_continue);
            buttonMain.setEnabled(true);
            // getView() is checked again because the fragment may have lost its view during the
            // delay; the button and spinner captured before the delay are still updated.
            if (warning && getView() != null) {
                getView().findViewById(R.id.textViewWarning).setVisibility(View.VISIBLE);
            }
        }, 3000);
    }

    public static AccessServiceFragment newInstance() {
        return new AccessServiceFragment();
    }

    public void onMainButtonClick(View v) {
        // After one press, the button acts as continue, whether or not the service was actually
        // enabled.
        if (accessRequested) {
            completeOnboarding();
        } else {
            AnalyticsTracker.logSettingsItem(AnalyticsTracker.SettingsItem.accessibility);
            accessRequested = true;
            // Short-circuit: the main settings screen is tried only if accessibility settings
            // could not be launched, so launched is false only when both fail.
            boolean launched = SettingsLauncher.launchAccessibilitySettings(getActivity()) ||
                    SettingsLauncher.launchMainSettings(getActivity());
            showProgress(!launched);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_access_service, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        Button buttonMain = getView().findViewById(R.id.buttonMain);
        buttonMain.setOnClickListener(this::onMainButtonClick);

        buttonMain.requestFocus();

        // Returning from the settings screen resumes the fragment, so an enabled service is
        // detected here and onboarding finishes without another press.
        if (AccessService.isEnabled(getActivity())) {
            AnalyticsTracker.logEvent(AnalyticsTracker.EventName.enable_access_service);
            completeOnboarding();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEnterTransition(new AutoTransition());
        setExitTransition(new AutoTransition());
    }

    /**
     * Not saved in the instance state, so it is false again when the fragment is recreated.
     */
    private boolean accessRequested = false;
}
