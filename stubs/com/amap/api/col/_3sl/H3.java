// Stands for the map SDK's record writer; its class object is the lock for writing records.
package com.amap.api.col._3sl;

public final class H3 {
}
