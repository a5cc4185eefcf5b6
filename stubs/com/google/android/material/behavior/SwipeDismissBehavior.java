// Stand-in for material's SwipeDismissBehavior: a is its ViewDragHelper (null until a drag starts).
package com.google.android.material.behavior;

import drag.DragHelper;

public class SwipeDismissBehavior {
    public DragHelper a;
}
