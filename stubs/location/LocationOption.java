// Stands for the AMap location options (the fields both client callers set; SDK defaults).
package location;

public class LocationOption {
    public long intervalMillis = 2000L;   // time between fixes
    public boolean needDetail = true;     // look up the address
    public LocationMode locationMode = LocationMode.Hight_Accuracy;
    public boolean useCache = true;
    public long timeoutMillis = 30000L;
    public boolean allowMock = true;
    // The same settings under the names the web bridge sets.
    public long interval = 2000L;
    public boolean needAddress = true;
    public long httpTimeOut = 30000L;
    public boolean gpsFirst;
}
