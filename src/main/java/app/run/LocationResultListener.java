package app.run;

import app.location.MapResult;
import app.location.MapResultCallback;

/**
 * Receives location fixes (mode 1: the binding page's locate button) and keeps the latest one.
 * A failed fix (latitude Double.MIN_VALUE) is only printed.
 */
public final class LocationResultListener implements MapResultCallback {
    public final int mode;
    public MapResult lastResult;

    public LocationResultListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onResult(MapResult mapResult) {
        if (mapResult.latitude == Double.MIN_VALUE) {
            System.out.println("location failed");
            return;
        }
        lastResult = mapResult;
    }
}
