package com.privoro.dashboard.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.b_2;
import androidx.leanback.widget.j;

import atv.android.startapps.R;

import c.b.a.a.d_2;

import com.privoro.dashboard.util.AnalyticsTracker;

import java.util.List;

public class BluetoothWarningActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b_2.a(this, new BluetoothWarningFragment(), android.R.id.content);
    }

    /**
     * Guided-step screen asking the user to turn Bluetooth off, with a confirm and a cancel
     * action.
     */
    public static class BluetoothWarningFragment extends b_2 {
        @Override
        public androidx.leanback.widget.i.a_2 a(Bundle savedInstanceState) {
            String title = getString(R.string.bluetooth_activity_warning_title);
            String description = getString(R.string.bluetooth_activity_warning_description);
            String breadcrumb = getString(R.string.important);
            Drawable icon = getActivity().getDrawable(R.drawable.icon_bluetooth_off_big);
            return new androidx.leanback.widget.i.a_2(title, description, breadcrumb, icon);
        }

        @Override
        public void a(List<j> actions, Bundle savedInstanceState) {
            actions.add(new j.a_2(getActivity())
                    .a(ACTION_TURN_BLUETOOTH_OFF)
                    .a());
            actions.add(new j.a_2(getActivity())
                    .a(ACTION_CANCEL)
                    .a());
        }

        /**
         * Any action finishes the activity; only the turn-off action logs the event and calls
         * a(false).
         */
        @Override
        public void d(j action) {
            if (action.b() == ACTION_TURN_BLUETOOTH_OFF) {
                AnalyticsTracker.logEvent(AnalyticsTracker.EventName.turn_bluetooth_off);
                d_2.a(getActivity()).a(false);
            }
            getActivity().finish();
        }

        /**
         * Action ids are compared in d, so each must stay distinct.
         */
        private static final int ACTION_TURN_BLUETOOTH_OFF = -7;
        private static final int ACTION_CANCEL = -5;
    }
}
