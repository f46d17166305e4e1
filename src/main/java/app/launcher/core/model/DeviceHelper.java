package app.launcher.core.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.tv.TvInputInfo;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written for real
public class DeviceHelper {
    public interface Listener {
        void onInputsChanged(boolean hdmiUpdated);

        void onConnectivityChanged();
    }

    public static DeviceHelper getInstance(Context context) { return new DeviceHelper(); }

    public void addListener(Listener listener) { }

    public void removeListener(Listener listener) { }

    public List<TvInput> getInputs() { return new ArrayList<>(); }

    public TvInput getCurrentInput() { return null; }

    public boolean hasInputs() { return false; }

    public NetworkInfo getNetworkInfo() { return new NetworkInfo(); }

    public boolean isWifiEnabled() { return false; }

    public boolean setWifiEnabled(boolean enabled) { return false; }

    public boolean needsBluetoothWarning() { return false; }

    public boolean setBluetoothEnabled(boolean enabled) { return false; }

    public boolean isScreensaverEnabled() { return false; }

    public void startScreensaver() { }

    public static class TvInput {
        public String getId() { return null; }

        public String getLabel() { return null; }

        public Drawable getIcon() { return null; }

        public TvInputInfo getInfo() { return null; }
    }

    public static class NetworkInfo {
        public enum Type { UNKNOWN, WIFI, LAN }

        public Type getType() { return Type.UNKNOWN; }

        public boolean isEnabled() { return false; }

        public boolean isConnected() { return false; }

        public String getIpAddress() { return null; }
    }
}
