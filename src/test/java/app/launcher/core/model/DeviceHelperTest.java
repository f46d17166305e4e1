/*
 * Robolectric tests of DeviceHelper's TV input lookup and of its network, Wi-Fi and Bluetooth
 * reporting. Network state is set through Robolectric's connectivity and Wi-Fi shadows and read
 * back as one string of type, enabled, connected and IP address. TV inputs come from a proxy
 * ITvInputManager registered in Robolectric's static service table, which the @After method clears
 * so later tests start without it.
 */
package app.launcher.core.model;

import static android.net.ConnectivityManager.TYPE_ETHERNET;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.tv.ITvInputManager;
import android.media.tv.TvInputInfo;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.launcher.core.storage.InputPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * The fake input service would outlive the test in Robolectric's service manager.
     */
    @After
    public void removeInputService() {
        // binderServices is a static map in ShadowServiceManager, and removing the key undoes
        // addBinderService.
        ReflectionHelpers.<java.util.Map<String, ?>>getStaticField(ShadowServiceManager.class, "binderServices")
                .remove(Context.TV_INPUT_SERVICE);
    }

    @Test
    public void currentInputIsTheSavedOneWhileItStillExists() throws Exception {
        DeviceHelper helper = DeviceHelper.getInstance(context);
        InputPreferences.getInstance(context).saveLastInput("hdmi2");
        // Before the fake service exists there are no inputs, so even a saved id gives no current
        // input.
        assertFalse(helper.hasInputs());
        assertNull(helper.getCurrentInput());

        fakeInputService(input("hdmi1", "HDMI 1"), input("hdmi2", "HDMI 2"));
        // Taken again after the service is registered; the saved id hdmi2 should now resolve to
        // the label HDMI 2.
        helper = DeviceHelper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("HDMI 2", helper.getCurrentInput().getLabel());
        InputPreferences.getInstance(context).saveLastInput("removed");
        // The saved id is read on each call: pointing it at an id the service doesn't list drops
        // the current input, while the inputs themselves remain.
        assertNull(helper.getCurrentInput());
        assertTrue(helper.hasInputs());
    }

    @Test
    public void networkStatesTogglesAndChangeBroadcasts() throws Exception {
        DeviceHelper helper = DeviceHelper.getInstance(context);
        // A one-element array lets the anonymous listener count calls from inside.
        int[] changes = new int[1];
        DeviceHelper.Listener listener = new DeviceHelper.Listener() {
            public void onInputsChanged(boolean hdmiUpdated) {
            }

            public void onConnectivityChanged() {
                changes[0]++;
            }
        };
        helper.addListener(listener);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        connectivity.setActiveNetworkInfo(network(TYPE_WIFI));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("10.0.0.5"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // Expected: type WIFI, enabled, connected, and the address taken from the Wi-Fi connection
        // info.
        assertEquals("WIFI true true 10.0.0.5", describe(helper.getNetworkInfo()));

        Network ethernet = ShadowNetwork.newInstance(TYPE_ETHERNET);
        connectivity.addNetwork(ethernet, network(TYPE_ETHERNET));
        connectivity.setActiveNetworkInfo(network(TYPE_ETHERNET));
        LinkProperties properties = new LinkProperties();
        properties.addLinkAddress(new LinkAddress("192.168.1.20/24"));
        connectivity.setLinkProperties(ethernet, properties);
        assertEquals("LAN true true 192.168.1.20", describe(helper.getNetworkInfo()));

        connectivity.setActiveNetworkInfo(network(TYPE_MOBILE));
        // Mobile has no type of its own in the report and maps to UNKNOWN.
        assertEquals(DeviceHelper.NetworkInfo.Type.UNKNOWN, helper.getNetworkInfo().getType());

        // Without a network Wi-Fi is offered, on or off.
        connectivity.setActiveNetworkInfo(null);
        // setWifiEnabled(false) is expected to succeed, and with no active network the report is
        // Wi-Fi, disabled, disconnected and without an address.
        assertTrue(helper.setWifiEnabled(false));
        assertEquals("WIFI false false null", describe(helper.getNetworkInfo()));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        helper.removeListener(listener);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        // Only the first broadcast counts: the second arrives after removeListener, so the count
        // stays at one.
        assertEquals(1, changes[0]);

        assertTrue(helper.setBluetoothEnabled(true));
        // needsBluetoothWarning follows the Bluetooth state just set: true after enabling, false
        // after disabling.
        assertTrue(helper.needsBluetoothWarning());
        assertTrue(helper.setBluetoothEnabled(false));
        assertFalse(helper.needsBluetoothWarning());
    }

    private static String describe(DeviceHelper.NetworkInfo info) {
        return info.getType() + " " + info.isEnabled() + " " + info.isConnected() + " " + info.getIpAddress();
    }

    private static android.net.NetworkInfo network(int type) {
        // Builds a connected, available NetworkInfo of the given type with subtype 0.
        return ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, true, State.CONNECTED);
    }

    /**
     * Robolectric has no TV input service: this one lists the given inputs, defaults otherwise.
     */
    private static void fakeInputService(TvInputInfo... inputs) {
        Object service = Proxy.newProxyInstance(ITvInputManager.class.getClassLoader(),
                new Class<?>[]{ITvInputManager.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("getTvInputList")) return Arrays.asList(inputs);
                    // A proxy handler that returns null for a primitive return type throws
                    // NullPointerException, so boolean, int and long methods get false, 0 and 0L,
                    // while methods that return objects get null.
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    return type == long.class ? (Object) 0L : null;
                });
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, ITvInputManager.class, (ITvInputManager) service);
    }

    private static TvInputInfo input(String id, String label) throws Exception {
        for (Constructor<?> constructor : TvInputInfo.class.getDeclaredConstructors()) {
            // Chooses the 18-parameter constructor and makes it accessible; apart from the
            // ResolveInfo, id, TYPE_HDMI, one true and the label, the arguments are nulls, zeros
            // and falses.
            if (constructor.getParameterCount() != 18) continue;
            constructor.setAccessible(true);
            return (TvInputInfo) constructor.newInstance(new ResolveInfo(), id, TvInputInfo.TYPE_HDMI, true,
                    label, 0, null, null, null, null, false, false, 0, null, false, 0, null, null);
        }
        // A platform whose TvInputInfo has no 18-parameter constructor fails the test here.
        throw new AssertionError("no TvInputInfo constructor");
    }
}
