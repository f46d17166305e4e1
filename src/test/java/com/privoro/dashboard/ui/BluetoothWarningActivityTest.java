/*
 * Robolectric tests for the Bluetooth warning's guided step. Each test starts with the shadow
 * adapter enabled and calls clickAction, which checks the title and the two action labels, clicks
 * one action and checks that the activity finishes. The test then reads the adapter to see whether
 * the click turned Bluetooth off.
 */
package com.privoro.dashboard.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothWarningActivityTest {
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts enabled, so the Continue test can see a change to off and the Cancel
        // test can see that nothing changed.
        shadowOf(adapter).setEnabled(true);
    }

    /** Opens the guided step, checks its guidance and action words, clicks the action at index. */
    private BluetoothWarningActivity clickAction(int index) {
        BluetoothWarningActivity activity =
                Robolectric.buildActivity(BluetoothWarningActivity.class).setup().get();
        // Idling the main looper commits the pending fragment transaction, so the current guided
        // step can be found.
        shadowOf(getMainLooper()).idle();
        GuidedStepFragment step = GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager());
        assertEquals("Turn Bluetooth off?", step.getGuidanceStylist().getTitleView().getText().toString());
        List<String> words = new ArrayList<>();
        for (GuidedAction action : step.getActions()) {
            words.add(action.getTitle().toString());
        }
        assertEquals(List.of("Continue", "Cancel"), words);

        // Index 0 is "Continue" and 1 is "Cancel", in the order asserted above. Clicking the
        // grid's child view goes through the view's own click handling.
        step.getGuidedActionsStylist().getActionsGridView().getChildAt(index).performClick();
        // This runs the work the click posted to the main looper before finishing is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void turnOffActionTurnsBluetoothOff() {
        clickAction(0);
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void cancelLeavesBluetoothOn() {
        clickAction(1);
        assertTrue(adapter.isEnabled());
    }
}
