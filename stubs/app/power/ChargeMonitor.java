// Stands for the location SDK's charger watcher.
package app.power;

public final class ChargeMonitor {
    public boolean charging;

    public void onPowerConnected() {
        charging = true;
    }

    public void onPowerDisconnected() {
        charging = false;
    }
}
