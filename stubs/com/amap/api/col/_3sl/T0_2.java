// Stands for the map SDK's shared background executor.
package com.amap.api.col._3sl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class T0_2 {
    private static final T0_2 INSTANCE = new T0_2();
    private final ExecutorService pool = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "map-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static T0_2 a() {
        return INSTANCE;
    }

    public void b(Runnable task) {
        pool.execute(task);
    }
}
