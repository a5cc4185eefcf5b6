package app.model;

/** One recorded fix of a run, or a pause ("888") / resume ("999") marker. */
public final class RunPoint {
    public String latitude = "";
    public String longitude = "";
    public String time = "";
    public String note = "";
    public String checkpoint = "";
    public String speed = "";
    public String providerBearing = "";
    public String accuracy = "";
    public boolean valid;

    // "lat,lng;time;note;checkpoint;speed;providerBearing;accuracy;valid", the first six as
    // RunFragment.readRunPoints reads them.
    public String serialize() {
        return latitude + "," + longitude + ";" + time + ";" + note + ";" + checkpoint + ";" + speed + ";"
                + providerBearing + ";" + accuracy + ";" + valid;
    }
}
