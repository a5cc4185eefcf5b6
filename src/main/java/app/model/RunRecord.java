package app.model;

/** One row of the run list. */
public final class RunRecord {
    public String beginTime;
    public String endTime;
    public String distance;
    public String time;
    public String status;
}
