// Stands for the map SDK's junction (cross) overlay.
package com.autonavi.base.ae.gmap.gloverlay;

public class CrossVectorOverlay extends BaseMapOverlay {
}
