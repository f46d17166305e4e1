/*
 * A Robolectric test that walks OnboardingActivity's steps with key presses and Back. From the
 * first page, D-pad down leads to a second page, and Back from there leads to
 * AccessServiceFragment, where D-pad right moves nothing. A further Back finishes the activity and
 * records completion in OnboardingPreferences. current and press are the shared helpers: one reads
 * the shown fragment after idling, the other sends a full key press.
 */
package com.privoro.dashboard.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.text.Spanned;
import android.view.KeyEvent;
import android.widget.TextView;

import atv.android.startapps.R;

import app.launcher.core.storage.OnboardingPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {
    /**
     * The main looper is idled first, so a fragment replaced by the previous key press is
     * committed before R.id.fragmentScreen is read.
     */
    static Fragment current(OnboardingActivity activity) {
        shadowOf(getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.fragmentScreen);
    }

    /**
     * A down event followed by an up event forms one full press, whichever of the two the activity
     * acts on.
     */
    static void press(OnboardingActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void keysAndBackWalkTheStepsAndFinishingIsRecorded() {
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        Fragment first = current(activity);
        assertSame(OnboardingActivity.OnboardingPageFragment.class, first.getClass());
        // The page renders its markup: the tags are gone, the bold span stays.
        TextView apps = first.getView().findViewById(R.id.textViewApps);
        // A Spanned result shows the markup was parsed into styled text rather than set as a plain
        // string.
        assertTrue(apps.getText() instanceof Spanned);
        assertFalse(apps.getText().toString().contains("<b>"));

        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        Fragment second = current(activity);
        assertSame(OnboardingActivity.OnboardingPageFragment.class, second.getClass());
        // The second page is a new fragment instance, and its layout has the remote text view,
        // which tells it apart from the first page.
        assertTrue(second != first && second.getView().findViewById(R.id.textViewRemote) != null);

        // Back on the second page moves on to the access service step; it does not return to the
        // first page.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertSame(AccessServiceFragment.class, current(activity).getClass());

        // On the third step the keys belong to the button: nothing advances.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(AccessServiceFragment.class, current(activity).getClass());
        assertFalse(activity.isFinishing());
        // Reaching the third step alone does not record completion.
        assertFalse(OnboardingPreferences.from(activity).isCompleted());

        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        // Only leaving with Back from the third step finishes the activity and stores the
        // completed flag.
        assertEquals(true, OnboardingPreferences.from(activity).isCompleted());
    }
}
