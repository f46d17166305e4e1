/*
 * A Robolectric test of ScreenOffActivity's key handling. A media play/pause key leaves it
 * running, and any other key finishes it only after the main looper has run past the fade.
 */
package com.privoro.dashboard.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenOffActivityTest {
    /**
     * Sends a down event followed by an up event as one full press.
     */
    private static void press(ScreenOffActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void mediaKeyPassesOtherKeyLeaves() {
        ScreenOffActivity activity = Robolectric.buildActivity(ScreenOffActivity.class).setup().get();

        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // 600 ms is past the 500 ms fade, so if the media key had started leaving, the activity
        // would already be finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(activity.isFinishing());

        // Any other key finishes it once the 500 ms fade has run.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Straight after the press the activity is not finishing yet, because the finish waits on
        // the fade.
        assertFalse(activity.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
    }
}
