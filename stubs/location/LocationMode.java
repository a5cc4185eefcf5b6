// Stands for the AMap location mode: which providers give fixes.
package location;

public enum LocationMode {
    Battery_Saving,   // network only
    Device_Sensors,   // GPS only
    Hight_Accuracy    // GPS and network
}
