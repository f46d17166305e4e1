/*
 * Robolectric tests of the action buttons row on MainActivity's screen. Every test marks
 * onboarding completed, starts the activity through start, clicks buttons by id and checks started
 * intents, toasts, button labels, the Wi-Fi state or analytics log lines. connectService creates
 * an AccessService and runs its onServiceConnected, which changes what screen-off, notify and
 * screenshot do, and tearDown destroys that service if a test made one. Started intents are read
 * and consumed one at a time through next.
 */
package com.privoro.dashboard.ui.apps;

import static com.privoro.dashboard.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import atv.android.startapps.R;

import app.launcher.core.storage.OnboardingPreferences;

import com.privoro.dashboard.accessibility.AccessService;
import com.privoro.dashboard.ui.AccessServiceActivity;
import com.privoro.dashboard.ui.ScreenOffActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h2400dp")
public class ActionsRowTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private ServiceController<AccessService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is set before MainActivity starts; otherwise the first start opens onboarding
        // instead, as MainActivityTest shows.
        OnboardingPreferences.from(app).setCompleted(true);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void screenOffUsesTheServiceWhenItRuns() {
        start();
        click(R.id.buttonScreenOff);
        // With no running service, screen-off starts ScreenOffActivity.
        assertStarted(ScreenOffActivity.class);

        connectService();
        click(R.id.buttonScreenOff);
        // With the service connected, no activity starts, and the first global action the service
        // performed is the lock screen.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN,
                (int) shadowOf(service.get()).getGlobalActionsPerformed().get(0));
    }

    @Test
    public void screensaverStartsWhenEnabledElseOpensItsSettings() {
        start();
        click(R.id.buttonScreensaver);
        // While the screensaver is disabled, the click shows a toast and starts an activity whose
        // class name ends in "DaydreamActivity".
        assertEquals(app.getString(R.string.action_screensaver_not_enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(next().getComponent().getClassName().endsWith("DaydreamActivity"));

        // Setting the secure "screensaver_enabled" value to 1 makes the next click start the
        // Somnambulator instead.
        Settings.Secure.putInt(app.getContentResolver(), "screensaver_enabled", 1);
        click(R.id.buttonScreensaver);
        assertEquals("com.android.systemui.Somnambulator", next().getComponent().getClassName());
    }

    @Test
    public void wifiTogglesOnWifiAndOpensSettingsOnLan() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is on and the active network is Wi-Fi, so the button starts with the action_wifi
        // label.
        wifi.setWifiEnabled(true);
        network(ConnectivityManager.TYPE_WIFI);
        start();
        assertEquals(app.getString(R.string.action_wifi), buttonText(R.id.buttonWifi));

        click(R.id.buttonWifi);
        // On Wi-Fi each click toggles the radio. Turning it off switches the label to
        // action_wifi_not_connected, and turning it back on restores action_wifi.
        assertEquals(false, wifi.isWifiEnabled());
        assertEquals(app.getString(R.string.action_wifi_not_connected), buttonText(R.id.buttonWifi));
        click(R.id.buttonWifi);
        assertEquals(true, wifi.isWifiEnabled());
        assertEquals(app.getString(R.string.action_wifi), buttonText(R.id.buttonWifi));

        // A connectivity change refreshes the row.
        network(ConnectivityManager.TYPE_ETHERNET);
        // Ethernet becomes the active network and the connectivity broadcast is sent. The refresh
        // is not immediate, so waitFor polls until the label reads action_lan.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitFor(() -> app.getString(R.string.action_lan).equals(buttonText(R.id.buttonWifi))));
        click(R.id.buttonWifi);
        // On LAN the click opens the Wi-Fi settings and leaves the radio's state as it was.
        assertEquals("android.settings.WIFI_SETTINGS", next().getAction());
        assertEquals(true, wifi.isWifiEnabled());
    }

    @Test
    public void inputWithoutInputsShowsToastAndSettingsOpensSystemSettings() {
        start();
        // The inputs are read off the main thread.
        assertTrue(waitFor(() -> controller.get().findViewById(R.id.buttonInput).getVisibility() == View.GONE));
        // The button is gone but its click handler still runs, which shows the no-input toast.
        click(R.id.buttonInput);
        assertEquals(app.getString(R.string.action_input_no_input_found), ShadowToast.getTextOfLatestToast());

        click(R.id.buttonSettings);
        assertEquals("android.settings.SETTINGS", next().getAction());
    }

    @Test
    public void withoutTheServiceNotifyAndScreenshotOpenItsScreen() {
        start();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.buttonNotify).getVisibility());
        click(R.id.buttonNotify);
        assertStarted(AccessServiceActivity.class);
        click(R.id.buttonScreenshot);
        assertStarted(AccessServiceActivity.class);

        connectService();
        // Pausing and resuming the activity makes it look at the service again, after which the
        // notify button becomes gone.
        controller.pause().resume();
        assertTrue(waitFor(() -> controller.get().findViewById(R.id.buttonNotify).getVisibility() == View.GONE));
    }

    @Test
    public void screenshotAsksForCaptureAndHandlesTheAnswer() {
        start();
        connectService();
        click(R.id.buttonScreenshot);
        Intent capture = next();
        MediaProjectionManager manager = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The started intent is matched to the system's screen-capture intent by component.
        assertEquals(manager.createScreenCaptureIntent().getComponent(), capture.getComponent());

        // A cancelled capture result is logged as the not-granted event.
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(logged("screenshot_permission_not_granted"));

        // Robolectric gives no real projection, so the capture ends on its error path.
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(logged("screenshot_permission_granted"));
        // The error path shows the screenshot_failed toast.
        assertEquals(app.getString(R.string.screenshot_failed), ShadowToast.getTextOfLatestToast());
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup can return before the row exists, so this waits until the Wi-Fi button is found.
        assertTrue(waitFor(() -> controller.get().findViewById(R.id.buttonWifi) != null));
    }

    private void connectService() {
        service = Robolectric.buildService(AccessService.class).create();
        // onServiceConnected is called by reflection, as the system would call it after binding,
        // so the service counts as running.
        ReflectionHelpers.callInstanceMethod(service.get(), "onServiceConnected");
    }

    private void network(int type) {
        // The network info is connected and available, with subtype 0, and the given type decides
        // between Wi-Fi and LAN behaviour.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
        waitFor(() -> true);
    }

    private String buttonText(int id) {
        // Each button is a container, and its label is the actionText child.
        return ((TextView) controller.get().findViewById(id).findViewById(R.id.actionText)).getText().toString();
    }

    private Intent next() {
        // Robolectric's getNextStartedActivity removes the intent it returns from the queue and
        // returns null when none is left.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void assertStarted(Class<?> activity) {
        assertEquals(activity.getName(), next().getComponent().getClassName());
    }

    private static boolean logged(String event) {
        // Analytics events are seen as log lines tagged FirebaseAnalytics and are matched by the
        // event name at the start of the message.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith(event));
    }
}
