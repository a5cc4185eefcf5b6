package app.run;

/**
 * Posted 500 ms after the run page resumes: while a run is on, location is asked for again
 * (listeners, poll tasks and the background service), since the system may have dropped it while
 * the page was away.
 */
public final class LocationRetryTask implements Runnable {
    public final RunFragment fragment;
    public final int kind;

    public LocationRetryTask(RunFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RunFragment f = fragment;
        if (f.getActivity() == null || f.stopped || !(f.running || f.paused)) return;
        if (f.checkLocationAndStart(1)) {
            f.startLocationService();
        }
    }
}
