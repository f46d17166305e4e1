/*
 * Runs a three-step onboarding flow: two information pages, then the accessibility-service page.
 * currentStep holds the position. advanceStep moves it along the OnboardingStep declaration order
 * and, past the last step, finishes the activity and marks onboarding completed. Back and the
 * D-pad keys other than left move the flow forward. On THIRD the keys do not advance it, and
 * AccessServiceFragment handles completion. A cover view fades in on pause and out on resume.
 */
package com.privoro.dashboard.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.transition.AutoTransition;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atv.android.startapps.R;

import app.launcher.core.storage.OnboardingPreferences;

import com.privoro.dashboard.util.AnalyticsTracker;

import java.util.Arrays;

public class OnboardingActivity extends Activity {
    /**
     * Becomes null once the flow moves past THIRD; showCurrentStep dereferences it, so it must not
     * run then.
     */
    private OnboardingStep currentStep = OnboardingStep.FIRST;

    /**
     * Finishing fades out, logs completion and records setCompleted(true) so the flow is marked done.
     */
    private void finishOnboarding() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        AnalyticsTracker.logTutorialComplete();
        OnboardingPreferences.from(this).setCompleted(true);
    }

    private void showLayout() {
        setContentView(R.layout.activity_onboarding);
        showCurrentStep();
    }

    private void advanceStep() {
        // next() cannot be called on null, so a call after the end goes straight to the finishing
        // branch.
        if (currentStep != null) {
            currentStep = currentStep.next();
        }
        // Example: from THIRD, next() returns null, so the flow finishes instead of showing
        // another step.
        if (currentStep == null) {
            finishOnboarding();
        } else {
            showCurrentStep();
        }
    }

    private void showCurrentStep() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentScreen, currentStep.createFragment())
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Back skips forward one step instead of leaving, so from FIRST it takes three presses to
        // finish: SECOND, THIRD, then done.
        advanceStep();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.logTutorialBegin();
        showLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int generalKeyCode = event.getKeyCode();
        // Left is not in the list, so it never advances the flow.
        if (generalKeyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                generalKeyCode == KeyEvent.KEYCODE_DPAD_UP ||
                generalKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                generalKeyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                generalKeyCode == KeyEvent.KEYCODE_ENTER) {
            // On THIRD the keys must reach the access-service button, so they are passed on
            // without advancing.
            if (currentStep != OnboardingStep.THIRD) {
                advanceStep();
            }
        }
        // The key also goes to the default handling after any step change.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // layoutCover fades to opaque over 250 ms while the activity is paused, for example while
        // settings are open from THIRD, and clears again in onResume.
        findViewById(R.id.layoutCover)
                .animate()
                .alpha(1)
                .setDuration(250)
                .start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.layoutCover)
                .animate()
                .alpha(0)
                .setDuration(250)
                .start();
    }

    /**
     * Shows one static page. The layout id travels in the arguments bundle, so the system can
     * recreate the fragment without a constructor argument.
     */
    public static class OnboardingPageFragment extends Fragment {
        public static OnboardingPageFragment newInstance(int contentLayoutId) {
            OnboardingPageFragment fragment = new OnboardingPageFragment();
            Bundle args = new Bundle();
            args.putInt("contentLayoutId", contentLayoutId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The key must match the one written in newInstance.
            return inflater.inflate(getArguments().getInt("contentLayoutId"), container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setEnterTransition(new AutoTransition());
            setExitTransition(new AutoTransition());
            // Each text view is optional because the pages use different layouts; any that exists
            // has its text parsed as HTML so that markup in the string renders.
            TextView textViewApps = view.findViewById(R.id.textViewApps);
            if (textViewApps != null) {
                textViewApps.setText(Html.fromHtml(textViewApps.getText().toString()));
            }
            TextView textViewRemote = view.findViewById(R.id.textViewRemote);
            if (textViewRemote != null) {
                textViewRemote.setText(Html.fromHtml(textViewRemote.getText().toString()));
            }
            TextView textViewActions = view.findViewById(R.id.textViewActions);
            if (textViewActions != null) {
                textViewActions.setText(Html.fromHtml(textViewActions.getText().toString()));
            }
            TextView textViewRecent = view.findViewById(R.id.textViewRecent);
            if (textViewRecent != null) {
                textViewRecent.setText(Html.fromHtml(textViewRecent.getText().toString()));
            }
            TextView textViewGames = view.findViewById(R.id.textViewGames);
            if (textViewGames != null) {
                textViewGames.setText(Html.fromHtml(textViewGames.getText().toString()));
            }
        }
    }

    /**
     * Declaration order is the order of the flow, and next() relies on it.
     */
    private enum OnboardingStep {
        FIRST(R.layout.fragment_onboarding_screen1),
        SECOND(R.layout.fragment_onboarding_screen2),
        /**
         * THIRD's layout id is not used to build its fragment, because createFragment returns
         * AccessServiceFragment, which inflates its own layout.
         */
        THIRD(R.layout.fragment_access_service);

        OnboardingStep(int layoutId) {
            mLayoutId = layoutId;
        }

        Fragment createFragment() {
            if (this == THIRD) {
                return AccessServiceFragment.newInstance();
            } else {
                return OnboardingPageFragment.newInstance(mLayoutId);
            }
        }

        OnboardingStep next() {
            OnboardingStep[] values = OnboardingStep.values();
            // Equals ordinal(). With three steps the last index is 2, and reaching it returns null
            // to signal the end.
            int index = Arrays.asList(values).indexOf(this);
            if (index == values.length - 1) { // Last step
                return null;
            } else {
                return values[index + 1];
            }
        }

        private final int mLayoutId;
    }
}
