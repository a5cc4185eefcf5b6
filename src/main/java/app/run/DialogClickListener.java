package app.run;

import android.content.DialogInterface;

import com.amap.api.maps.model.LatLng;

import app.data.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * Dialog buttons. With RunTrackFragment, the offer of an unfinished tracked run (the file
 * ChronometerTask writes through writeTempFile, "time;distance;speed;lat|lng,lat|lng,..."):
 * 1 shows it running again, 0 drops the file. Without a page (RunFragment's notices, modes 5 and
 * 6): the button closes the dialog.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final RunTrackFragment fragment;
    public final int mode;

    public DialogClickListener(int mode) {
        this(null, mode);
    }

    public DialogClickListener(RunTrackFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The run of this page is still going: its file is its own.
        if (fragment != null && "结束".contentEquals(fragment.actionButton.getText())) {
            dialog.dismiss();
            return;
        }
        if (mode == 1) {
            RunTrackFragment f = fragment;
            try {
                String[] parts = RunFragment.readFileText(null, StoragePaths.iniFile).split(";");
                ArrayList<LatLng> track = new ArrayList<LatLng>();
                if (parts.length > 3) {
                    for (String point : parts[3].split(",")) {
                        String[] latlng = point.split("\\|");
                        track.add(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])));
                    }
                }
                f.actionButton.setText("结束");
                f.startLocating();
                f.showRunningView(f.elapsedSince(parts[0]), parts[1], parts[2], track);
                if (RunTrackFragment.beginTime == null) {
                    RunTrackFragment.beginTime = RunTrackFragment.currentTimestampSeconds(f);
                }
            } catch (Exception e) {
                e.printStackTrace();
                new File(StoragePaths.iniFile).delete();
            }
        } else if (mode == 0) {
            new File(StoragePaths.iniFile).delete();
        }
        dialog.dismiss();
    }
}
