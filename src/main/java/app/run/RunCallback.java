package app.run;

import android.location.GnssStatus;

/** GPS satellite status of the run page: the number of satellites used in the fix goes to gpsLevel. */
public final class RunCallback extends GnssStatus.Callback {
    public final RunFragment fragment;
    public boolean registered = false;

    public RunCallback(RunFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSatelliteStatusChanged(GnssStatus status) {
        int used = 0;
        for (int i = 0; i < status.getSatelliteCount(); i++) {
            if (status.usedInFix(i)) used++;
        }
        fragment.gpsLevel = used;
        fragment.uiHandler.sendEmptyMessage(3002);
    }
}
