/*
 * An accessibility service that, while connected, listens on the app's LocalBroadcastManager and
 * locks the screen through a global action when a matching broadcast arrives. The running instance
 * is kept in a static field. That field is set on connect and cleared by stop() on unbind or
 * destroy, and stop() also unregisters the receiver. isEnabled reads the system's list of enabled
 * services, while isRunning reports whether a connected instance exists in this process.
 */
package com.privoro.dashboard.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privoro.dashboard.util.AnalyticsTracker;

/**
 * Accessibility service that locks the screen when the app asks for the screen to be turned off
 * (local broadcast ACTION_TURN_SCREEN_OFF, API 28 and up).
 */
public class AccessService extends AccessibilityService {
    private static final String ACTION_TURN_SCREEN_OFF = "ACTION_TURN_SCREEN_OFF";

    private static AccessService instance;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent reaching this receiver locks the screen; the filter registered in
            // onServiceConnected admits only ACTION_TURN_SCREEN_OFF.
            performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
        }
    };

    /**
     * True when the service is in the secure setting's ':'-separated list of enabled
     * accessibility services.
     */
    public static boolean isEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting is null when no accessibility service has been enabled.
        if (services == null) {
            return false;
        }
        ComponentName self = new ComponentName(context, AccessService.class);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        for (String service : splitter) {
            // unflattenFromString returns null for a malformed entry, which never equals self, so
            // such entries are passed over.
            if (self.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRunning(Context context) {
        // True from onServiceConnected until the matching stop(), within this process only.
        return instance != null;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AnalyticsTracker.logEvent(AnalyticsTracker.EventName.access_service_started);
        instance = this;
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(screenOffReceiver, new IntentFilter(ACTION_TURN_SCREEN_OFF));
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stop();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    private void stop() {
        // The identity check stops an older instance from clearing the field or unregistering
        // after a newer one has taken over. It also makes the second call, onUnbind and then
        // onDestroy, do nothing.
        if (instance == this) {
            instance = null;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(screenOffReceiver);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) { }

    @Override
    public void onInterrupt() { }
}
