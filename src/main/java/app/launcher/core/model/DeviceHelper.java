/*
 * Reports and changes device state for the launcher: the TV inputs from the TV input service, the
 * current network and its IPv4 address, Wi-Fi and Bluetooth power, and the screensaver. Listeners
 * share one broadcast receiver for connectivity and Wi-Fi state and one TV input callback. Both
 * are registered when the first listener is added and dropped when the last one leaves, and every
 * event goes to a copy of the listener list. Inputs are rebuilt from the system on each call
 * rather than cached. One shared instance is kept per application context.
 */
package app.launcher.core.model;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.launcher.core.storage.InputPreferences;

import com.privoro.dashboard.util.Logger;

import common.base.app.core.DeviceNetwork;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device state the actions row shows: TV inputs, network, Wi-Fi, Bluetooth and the
 * screensaver. System callbacks are followed while listeners are registered.
 */
@SuppressWarnings("deprecation")
public class DeviceHelper {
    /**
     * Both callbacks arrive on the main thread: the receiver is registered without a handler, and
     * input events are delivered through the main-looper handler passed at registration.
     */
    public interface Listener {
        /**
         * hdmiUpdated is true only when the changed input can still be looked up and is of HDMI
         * type; an input whose info can no longer be found gives false.
         */
        void onInputsChanged(boolean hdmiUpdated);

        void onConnectivityChanged();
    }

    /**
     * Held statically and replaced whenever getInstance is called with a different application
     * context.
     */
    private static DeviceHelper instance;

    private final Context context;
    /**
     * Registration of the system callbacks follows this list's size: going from empty to one
     * registers them, and going back to empty unregisters them.
     */
    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Every connectivity or Wi-Fi state broadcast is forwarded without reading the intent;
     * listeners re-read the state through getNetworkInfo and isWifiEnabled.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onConnectivityChanged();
            }
        }
    };

    /**
     * All four input events collapse into one notification; the id only decides the HDMI flag.
     */
    private final TvInputManager.TvInputCallback inputCallback = new TvInputManager.TvInputCallback() {
        @Override
        public void onInputStateChanged(String inputId, int state) {
            notifyInputsChanged(inputId);
        }

        @Override
        public void onInputAdded(String inputId) {
            notifyInputsChanged(inputId);
        }

        @Override
        public void onInputRemoved(String inputId) {
            notifyInputsChanged(inputId);
        }

        @Override
        public void onInputUpdated(String inputId) {
            notifyInputsChanged(inputId);
        }
    };

    private DeviceHelper(Context context) {
        this.context = context;
    }

    /**
     * One instance for each application context.
     */
    public static synchronized DeviceHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by reference, so a different application context builds a new helper and the
        // old one keeps its own listeners.
        if (instance == null || instance.context != appContext) {
            instance = new DeviceHelper(appContext);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        // Duplicate adds are ignored, so a listener counts once toward the registration threshold
        // and needs one removeListener call.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
        // Registers only on the change from no listeners to one; later listeners reuse the
        // receiver and callback already in place.
        if (listeners.size() == 1) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            context.registerReceiver(connectivityReceiver, filter);
            TvInputManager inputManager = getInputManager();
            // On a device without the TV input service the callback is skipped and only
            // connectivity events arrive.
            if (inputManager != null) inputManager.registerCallback(inputCallback, handler);
        }
    }

    public void removeListener(Listener listener) {
        // Unregistering happens only when this call really removed a listener and left the list
        // empty; removing an unknown listener does nothing.
        if (!listeners.remove(listener) || !listeners.isEmpty()) return;
        context.unregisterReceiver(connectivityReceiver);
        TvInputManager inputManager = getInputManager();
        if (inputManager != null) inputManager.unregisterCallback(inputCallback);
    }

    // Inputs

    /**
     * The TV inputs of the device; empty when it has no TV input service.
     */
    public List<TvInput> getInputs() {
        // Each call builds fresh TvInput wrappers, loading every label, and returns a new list the
        // caller may change.
        List<TvInput> inputs = new ArrayList<>();
        TvInputManager inputManager = getInputManager();
        List<TvInputInfo> infos = inputManager != null ? inputManager.getTvInputList() : null;
        if (infos == null) return inputs;
        for (TvInputInfo info : infos) {
            inputs.add(new TvInput(context, info));
        }
        return inputs;
    }

    /**
     * The input opened last from the launcher, while it still exists.
     */
    public TvInput getCurrentInput() {
        // The stored id is compared exactly against the current inputs, so an input that no longer
        // exists gives null rather than a stale entry.
        String lastInput = InputPreferences.getInstance(context).getLastInput();
        if (lastInput == null) return null;
        for (TvInput input : getInputs()) {
            if (input.getId().equals(lastInput)) return input;
        }
        return null;
    }

    public boolean hasInputs() {
        // Builds the whole input list, labels included, just to test it for emptiness.
        return !getInputs().isEmpty();
    }

    private TvInputManager getInputManager() {
        return (TvInputManager) context.getSystemService(Context.TV_INPUT_SERVICE);
    }

    private void notifyInputsChanged(String inputId) {
        TvInputManager inputManager = getInputManager();
        TvInputInfo info = inputManager != null ? inputManager.getTvInputInfo(inputId) : null;
        // Example: an HDMI input changing state gives true; a tuner input, or an id the manager no
        // longer knows, gives false.
        boolean hdmi = info != null && info.getType() == TvInputInfo.TYPE_HDMI;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onInputsChanged(hdmi);
        }
    }

    // Network

    /**
     * Wi-Fi when the active network is Wi-Fi, or when there is no active network and the device
     * has Wi-Fi; LAN for ethernet; unknown otherwise.
     */
    public NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = getWifiManager();
        // Branches are tried in order: active Wi-Fi, active ethernet, no active network on a
        // device with Wi-Fi, and otherwise UNKNOWN.
        android.net.NetworkInfo active = cm != null ? cm.getActiveNetworkInfo() : null;

        if (active != null && active.getType() == ConnectivityManager.TYPE_WIFI) {
            // The address from DeviceNetwork comes first; the Wi-Fi connection info is the
            // fallback when it finds none.
            String address = getActiveAddress();
            if (address == null && wifiManager != null) {
                address = formatAddress(wifiManager.getConnectionInfo());
            }
            // enabled follows the Wi-Fi radio, while connected follows the active network.
            return new NetworkInfo(NetworkInfo.Type.WIFI, isWifiEnabled(), active.isConnected(), address);
        } else if (active != null && active.getType() == ConnectivityManager.TYPE_ETHERNET) {
            // Ethernet is always reported as enabled.
            return new NetworkInfo(NetworkInfo.Type.LAN, true, active.isConnected(), getActiveAddress());
        } else if (active == null && wifiManager != null) {
            // With no active network a Wi-Fi device is reported as Wi-Fi, not connected and
            // without an address, with enabled following the radio.
            return new NetworkInfo(NetworkInfo.Type.WIFI, wifiManager.isWifiEnabled(), false, null);
        }
        // Any other active type, such as mobile, lands here with its connected state and no
        // address.
        return new NetworkInfo(NetworkInfo.Type.UNKNOWN, false, active != null && active.isConnected(), null);
    }

    public boolean isWifiEnabled() {
        WifiManager wifiManager = getWifiManager();
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public boolean setWifiEnabled(boolean enabled) {
        WifiManager wifiManager = getWifiManager();
        // Returns false when there is no Wi-Fi manager, otherwise the result of
        // WifiManager.setWifiEnabled.
        return wifiManager != null && wifiManager.setWifiEnabled(enabled);
    }

    private WifiManager getWifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    private String getActiveAddress() {
        Inet4Address address = DeviceNetwork.getActiveNetworkAddress(context);
        return address != null ? address.getHostAddress() : null;
    }

    private static String formatAddress(WifiInfo info) {
        int ip = info != null ? info.getIpAddress() : 0;
        if (ip == 0) return null;
        return String.format(Locale.US, "%d.%d.%d.%d",
                ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    // Bluetooth

    /**
     * Turning Bluetooth off can cut a Bluetooth remote, so a warning comes first while it is on.
     */
    public boolean needsBluetoothWarning() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // True exactly when an adapter exists and is on; with no adapter there is nothing to warn
        // about.
        return adapter != null && adapter.isEnabled();
    }

    public boolean setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return false;
        // Returns false when there is no adapter, otherwise the adapter's answer to the enable or
        // disable request.
        return enabled ? adapter.enable() : adapter.disable();
    }

    // Screensaver

    public boolean isScreensaverEnabled() {
        // Reads the secure setting as an int that defaults to 0 when unset, so only an explicit 1
        // counts as enabled.
        return Settings.Secure.getInt(context.getContentResolver(), "screensaver_enabled", 0) == 1;
    }

    /**
     * Starts the system dream.
     */
    public void startScreensaver() {
        // NEW_TASK is required because the context is the application context, not an activity.
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName("com.android.systemui", "com.android.systemui.Somnambulator"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A missing activity or a refused start is logged and swallowed, so the caller gets no
            // sign of failure.
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * One TV input; equal by id.
     */
    public static class TvInput {
        /**
         * Kept so the icon can be loaded on each getIcon call; the label is loaded once, in the
         * constructor.
         */
        private final Context context;
        private final TvInputInfo info;
        private final String label;

        TvInput(Context context, TvInputInfo info) {
            this.context = context;
            this.info = info;
            CharSequence loaded = info.loadLabel(context);
            // Falls back to the input id when the label loads as null.
            label = loaded != null ? loaded.toString() : info.getId();
        }

        public String getId() {
            return info.getId();
        }

        public String getLabel() {
            return label;
        }

        public Drawable getIcon() {
            return info.loadIcon(context);
        }

        public TvInputInfo getInfo() {
            return info;
        }

        @Override
        public boolean equals(Object o) {
            // Wrappers built by separate getInputs calls for the same input compare equal, so
            // lists from different calls can be matched.
            return o instanceof TvInput && getId().equals(((TvInput) o).getId());
        }

        @Override
        public int hashCode() {
            return getId().hashCode();
        }
    }

    /**
     * The state of the network the device uses.
     */
    public static class NetworkInfo {
        /**
         * WIFI and LAN name the active transport, WIFI also being the idle fallback; UNKNOWN
         * covers every other case.
         */
        public enum Type { UNKNOWN, WIFI, LAN }

        private final Type type;
        private final boolean enabled;
        private final boolean connected;
        /**
         * Dotted IPv4 text, or null when no address was found or the network is neither Wi-Fi nor
         * ethernet.
         */
        private final String ipAddress;

        NetworkInfo(Type type, boolean enabled, boolean connected, String ipAddress) {
            this.type = type;
            this.enabled = enabled;
            this.connected = connected;
            this.ipAddress = ipAddress;
        }

        public Type getType() {
            return type;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isConnected() {
            return connected;
        }

        public String getIpAddress() {
            return ipAddress;
        }
    }
}
