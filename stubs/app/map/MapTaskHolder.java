// Stands for the map SDK's style-check holder: one C4 task per map, built on the first message.
package app.map;

import com.amap.api.col._3sl.C4;
import com.amap.api.col._3sl.m4;

import java.lang.ref.WeakReference;

public final class MapTaskHolder {
    public static boolean disabled;
    public C4 task;
    public m4 mapDelegate;
    public WeakReference contextRef;
}
