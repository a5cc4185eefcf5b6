// Stands for the location SDK's Wi-Fi scan collector.
package app.wifi;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiCollector {
    public static long lastScanTime;     // elapsedRealtime of the last scan taken
    public WifiManager wifiManager;
    public boolean wifiStateChanged;
    public WifiInfo connectionInfo;      // cleared when the connection changes
}
