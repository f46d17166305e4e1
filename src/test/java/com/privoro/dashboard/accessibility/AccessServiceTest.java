/*
 * Robolectric tests of AccessService. isEnabled is checked against the secure setting that lists
 * enabled accessibility services, and isRunning and the screen-off broadcast are checked against
 * the service's connect and unbind.
 */
package com.privoro.dashboard.accessibility;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AccessServiceTest {
    @Test
    public void isEnabledFollowsSecureSetting() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        String key = Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES;
        // Having no value for the setting at all counts as not enabled.
        assertFalse(AccessService.isEnabled(context));

        Settings.Secure.putString(resolver, key, "com.other/.OtherService");
        assertFalse(AccessService.isEnabled(context));

        // The setting is a colon-separated list, and the service counts as enabled once its own
        // package/class entry is one of the items.
        Settings.Secure.putString(resolver, key, "com.other/.OtherService:"
                + "atv.android.startapps/com.privoro.dashboard.accessibility.AccessService");
        assertTrue(AccessService.isEnabled(context));
    }

    @Test
    public void stopsListeningOnceUnbound() {
        Context context = RuntimeEnvironment.getApplication();
        // create() runs only onCreate; the connection callback is called by hand below.
        ServiceController<AccessService> controller = Robolectric.buildService(AccessService.class).create();
        AccessService service = controller.get();
        // Creating the service isn't enough: it counts as running only after onServiceConnected.
        assertFalse(AccessService.isRunning(context));

        service.onServiceConnected();
        assertTrue(AccessService.isRunning(context));
        // Locking while connected is seen from the actions row (ActionsRowTest); once unbound, nothing locks.
        controller.unbind();
        assertFalse(AccessService.isRunning(context));
        // After unbind, a screen-off request on the local broadcast manager should perform no
        // global action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_TURN_SCREEN_OFF"));
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
    }
}
