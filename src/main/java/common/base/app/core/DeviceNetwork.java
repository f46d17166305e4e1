package common.base.app.core;

import android.content.Context;

import java.net.InetAddress;

// SKELETON: to be written for real
public class DeviceNetwork {
    public static DeviceNetwork from(Context context) { return new DeviceNetwork(); }

    public InetAddress getAddress() { return null; }
}
