package com.example.hongqingting;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import app.receiver.DispatchReceiver;
import app.run.LocationHelperStub;
import app.run.LocationServiceConnection;

import intents.IntentUtils;

/**
 * Keeps the location service alive: it binds to it (and restarts it when the connection drops)
 * and offers LocationHelperStub, whose transaction 1 posts the foreground notification.
 */
public class LocationHelperService extends Service {
    // Broadcast that ends this helper through DispatchReceiver kind 4.
    public static final String ACTION_STOP = "com.example.hongqingting.LocationHelperService.STOP";

    public LocationServiceConnection connection;
    public DispatchReceiver receiver;
    public boolean bound;

    @Override
    public void onCreate() {
        super.onCreate();
        connection = new LocationServiceConnection(this);
        Intent intent = IntentUtils.toExplicit(this, new Intent("com.example.hongqingting.LocationService"));
        if (intent != null) {
            bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        receiver = new DispatchReceiver(4, this);
        registerReceiver(receiver, new IntentFilter(ACTION_STOP), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocationHelperStub(this);
    }

    // Also reached from the receiver, so each step runs once.
    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }
}
