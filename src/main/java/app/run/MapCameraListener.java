package app.run;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;

/** Keeps the zoom the user chose, so the tracked run's camera moves keep it. */
public final class MapCameraListener implements AMap.OnCameraChangeListener {
    public final RunTrackFragment fragment;

    public MapCameraListener(RunTrackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCameraChange(CameraPosition position) {
    }

    @Override
    public final void onCameraChangeFinish(CameraPosition position) {
        fragment.zoomLevel = position.zoom;
    }
}
