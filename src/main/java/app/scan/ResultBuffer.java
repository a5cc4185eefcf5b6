package app.scan;

import com.google.zxing.ResultPoint;
import com.karics.library.zxing.view.ViewfinderView;

import java.util.ArrayList;

public final class ResultBuffer {
    public final ViewfinderView viewfinder;

    public ResultBuffer(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    public final void addResult(ResultPoint result) {
        ArrayList results = this.viewfinder.possibleResultPoints;
        // Other code touching viewfinder.possibleResultPoints must lock this same list.
        synchronized (results) {
            results.add(result);
            int size = results.size();
            // once more than 20 are held, only the newest 10 are kept
            if (size > 20) {
                // Adding the 21st result removes the oldest 11.
                results.subList(0, size - 10).clear();
            }
        }
    }
}
