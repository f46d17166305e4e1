/*
 * Finds an IPv4 address for this device by trying the active network's link properties first, then
 * the machine's network interfaces, then falling back to loopback, so getAddress never returns
 * null. Both lookups skip IPv6 and loopback addresses and take the first match in the order the
 * platform lists them. The static lookup can be used on its own with any context, while getAddress
 * runs it with the stored application context.
 */
package common.base.app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * This device's IPv4 address.
 */
public class DeviceNetwork {
    private final Context context;

    private DeviceNetwork(Context context) {
        this.context = context;
    }

    public static DeviceNetwork from(Context context) {
        // Keeps the application context rather than the one passed in, so an instance never holds
        // an activity or service context.
        return new DeviceNetwork(context.getApplicationContext());
    }

    /**
     * The IPv4 address on the active network, else the first non-loopback IPv4 address of the
     * machine's interfaces, else the loopback address.
     */
    public InetAddress getAddress() {
        InetAddress address = getActiveNetworkAddress(context);
        if (address == null) {
            address = getInterfaceAddress();
        }
        return address != null ? address : InetAddress.getLoopbackAddress();
    }

    /**
     * The first IPv4 address in the link properties of the active network, or null (always below
     * API 23, which has no active network).
     */
    public static Inet4Address getActiveNetworkAddress(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null for the connectivity service; that case ends in null
        // here, and getAddress goes on to scan the interfaces.
        if (cm == null) return null;
        Network network = cm.getActiveNetwork();
        // Having no active network and having no link properties for it both end in null.
        LinkProperties properties = network != null ? cm.getLinkProperties(network) : null;
        if (properties == null) return null;
        for (LinkAddress linkAddress : properties.getLinkAddresses()) {
            InetAddress address = linkAddress.getAddress();
            if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                return (Inet4Address) address;
            }
        }
        return null;
    }

    private static InetAddress getInterfaceAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) return null;
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                // Interfaces that are down or loopback are skipped whole; the address check below
                // still filters out loopback addresses bound to other interfaces.
                if (!networkInterface.isUp() || networkInterface.isLoopback()) continue;
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list interfaces counts as no address, so getAddress falls back to
            // loopback instead of throwing.
            return null;
        }
        return null;
    }
}
