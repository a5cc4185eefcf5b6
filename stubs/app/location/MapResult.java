// Stands for the AMap location result: status 0 is no fix (its coordinates are then Double.MIN_VALUE).
package app.location;

public final class MapResult {
    public int status;
    public double latitude;   // GCJ-02
    public double longitude;  // GCJ-02
    public String address = "";
}
