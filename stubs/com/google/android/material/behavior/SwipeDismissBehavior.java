// Stand-in for material's SwipeDismissBehavior: viewDragHelper is null until a drag starts.
package com.google.android.material.behavior;

import androidx.customview.widget.ViewDragHelper;

public class SwipeDismissBehavior {
    public ViewDragHelper viewDragHelper;
}
