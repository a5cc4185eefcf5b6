// Stands for the map SDK's engine overlay base.
package com.autonavi.base.ae.gmap.gloverlay;

public abstract class BaseMapOverlay {
}
