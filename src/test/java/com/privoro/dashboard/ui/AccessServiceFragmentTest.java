/*
 * Robolectric tests of the onboarding step that sends the user off to turn on the accessibility
 * service. Each test opens OnboardingActivity, moves down two steps with OnboardingActivityTest's
 * helpers and presses the main button. It then checks that onboarding ends and is stored as
 * completed, whether by a second press, by going back and tearing the activity down, or by coming
 * back with the service enabled.
 */
package com.privoro.dashboard.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import atv.android.startapps.R;

import app.launcher.core.storage.OnboardingPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The third onboarding step, AccessServiceFragment, and its two ways out. */
@RunWith(RobolectricTestRunner.class)
public class AccessServiceFragmentTest {
    /**
     * Two D-pad down presses from the first step, each followed by OnboardingActivityTest.current,
     * reach the third step.
     */
    private ActivityController<OnboardingActivity> openThirdStep() {
        ActivityController<OnboardingActivity> controller =
                Robolectric.buildActivity(OnboardingActivity.class).setup();
        OnboardingActivityTest.press(controller.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        OnboardingActivityTest.current(controller.get());
        OnboardingActivityTest.press(controller.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        OnboardingActivityTest.current(controller.get());
        return controller;
    }

    @Test
    public void firstPressOpensSettingsSecondPressFinishes() {
        // No accessibility screen resolves here, only the plain settings one: the fallback opens.
        Application app = RuntimeEnvironment.getApplication();
        // checkActivities(true) makes unresolved activity starts fail, so only intents that have
        // registered resolve info can open.
        shadowOf(app).checkActivities(true);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.Settings";
        shadowOf(app.getPackageManager())
                .addResolveInfoForIntent(new Intent("android.settings.SETTINGS"), settings);
        OnboardingActivity activity = openThirdStep().get();
        Button button = activity.findViewById(R.id.buttonMain);

        button.performClick();
        // The started intent is the fallback action, and the activity stays open while the user is
        // away.
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
        // After three seconds of looper time the button is expected to be enabled again and the
        // warning hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(button.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.textViewWarning).getVisibility());

        button.performClick();
        assertTrue(activity.isFinishing());
        // The second press ends onboarding and stores it as completed.
        assertTrue(OnboardingPreferences.from(activity).isCompleted());
    }

    @Test
    public void backWhileWaitingWithNoSettingsScreenFinishes() {
        // With no resolve info at all, not even the settings fallback can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ActivityController<OnboardingActivity> controller = openThirdStep();
        controller.get().findViewById(R.id.buttonMain).performClick();
        controller.get().onBackPressed();
        // Back is pressed while waiting, then the activity is torn down fully; three seconds of
        // looper time later, onboarding is still expected to be stored as completed.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(OnboardingPreferences.from(controller.get()).isCompleted());
    }

    @Test
    public void returningWithTheServiceEnabledFinishes() {
        ActivityController<OnboardingActivity> controller = openThirdStep();
        controller.get().findViewById(R.id.buttonMain).performClick();
        // Pause and stop play the user leaving for settings; the setting is enabled meanwhile, and
        // nothing finishes until the activity comes back.
        controller.pause().stop();
        Settings.Secure.putString(controller.get().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "atv.android.startapps/com.privoro.dashboard.accessibility.AccessService");
        assertFalse(controller.get().isFinishing());

        controller.restart().resume();
        // Coming back through restart and resume is what checks the setting and ends onboarding.
        assertTrue(controller.get().isFinishing());
        assertTrue(OnboardingPreferences.from(controller.get()).isCompleted());
    }
}
