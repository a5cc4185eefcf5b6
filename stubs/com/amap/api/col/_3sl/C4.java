// Stands for the map SDK's custom-style check task (kind 0), run on T0_2's worker.
package com.amap.api.col._3sl;

import android.content.Context;

import java.lang.ref.WeakReference;

import app.tasks.MessageTask;

public final class C4 implements Runnable {
    public final int a;
    public WeakReference<m4> e;        // the map delegate
    public WeakReference<Context> g;   // the map's context

    public C4(int kind) {
        this.a = kind;
    }

    @Override
    public void run() {
        m4 delegate = e == null ? null : e.get();
        if (delegate != null) {
            new MessageTask(delegate, 11, this).run();
        }
    }
}
