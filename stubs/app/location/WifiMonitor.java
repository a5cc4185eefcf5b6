// Stands for the location SDK's Wi-Fi broadcast watcher, which feeds its collector.
package app.location;

import app.wifi.WifiCollector;

public final class WifiMonitor {
    public WifiCollector collector;
}
