// Stands for the map SDK's route overlay.
package com.autonavi.base.ae.gmap.gloverlay;

public class RouteOverlayInner extends BaseMapOverlay {
}
