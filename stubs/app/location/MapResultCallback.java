// Stands for the AMap location listener.
package app.location;

public interface MapResultCallback {
    void onResult(MapResult result);
}
