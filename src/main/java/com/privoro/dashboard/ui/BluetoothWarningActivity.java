/*
 * Shows a full-screen leanback guided step that warns about Bluetooth and offers a turn-off action
 * and a cancel action. The activity adds BluetoothWarningFragment as its root. The fragment
 * supplies the guidance text and icon and builds the two actions. On a click it turns Bluetooth
 * off through DeviceHelper and logs the event, or only closes.
 */
package com.privoro.dashboard.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import atv.android.startapps.R;

import app.launcher.core.model.DeviceHelper;

import com.privoro.dashboard.util.AnalyticsTracker;

import java.util.List;

public class BluetoothWarningActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android.R.id.content makes the guided step fill the window, so no layout file is set.
        GuidedStepFragment.addAsRoot(this, new BluetoothWarningFragment(), android.R.id.content);
    }

    public static class BluetoothWarningFragment extends GuidedStepFragment {
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.bluetooth_activity_warning_title);
            String description = getString(R.string.bluetooth_activity_warning_description);
            String breadcrumb = getString(R.string.important);
            Drawable icon = getActivity().getDrawable(R.drawable.icon_bluetooth_off_big);
            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // clickAction builds each action from GuidedAction's preset for that id, which
            // supplies its label, so no title is set here.
            actions.add(new GuidedAction.Builder(getActivity())
                    .clickAction(ACTION_TURN_BLUETOOTH_OFF)
                    .build());
            actions.add(new GuidedAction.Builder(getActivity())
                    .clickAction(ACTION_CANCEL)
                    .build());
        }

        /**
         * Any action finishes the activity; only the turn-off action logs the event and calls
         * setBluetoothEnabled(false).
         */
        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            if (action.getId() == ACTION_TURN_BLUETOOTH_OFF) {
                AnalyticsTracker.logEvent(AnalyticsTracker.EventName.turn_bluetooth_off);
                DeviceHelper.getInstance(getActivity()).setBluetoothEnabled(false);
            }
            getActivity().finish();
        }

        /**
         * Action ids are compared in onGuidedActionClicked, so each must stay distinct.
         */
        private static final long ACTION_TURN_BLUETOOTH_OFF = GuidedAction.ACTION_ID_CONTINUE;
        private static final long ACTION_CANCEL = GuidedAction.ACTION_ID_CANCEL;
    }
}
