package com.example.hongqingting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import app.data.RunRecordStore;
import app.run.LocationBroadcastReceiver;
import app.run.RunFragment;
import app.run.ScreenStateReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SystemServicesTest {
    final Application app = RuntimeEnvironment.getApplication();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void screenOn() {
        ScreenStateReceiver.screenOff = false;
    }

    /** Creates the helper; as the system does, its bind reaches the location service's own binder. */
    ServiceController<LocationHelperService> startHelper() {
        Intent bind = new Intent("com.example.hongqingting.LocationService");
        IBinder binder = Robolectric.buildService(OptimizedLocationService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OptimizedLocationService.class), binder);
        return Robolectric.buildService(LocationHelperService.class).create(); // connects: transaction 1
    }

    @Test
    public void helperBindsLocationServiceRestartsItAndStopsOnBroadcast() {
        LocationHelperService helper = startHelper().get();
        assertTrue(helper.bound);
        ComponentName name = new ComponentName(app, OptimizedLocationService.class);

        helper.connection.onServiceDisconnected(name);
        assertEquals(name, shadowOf(app).getNextStartedService().getComponent());

        app.sendBroadcast(new Intent(LocationHelperService.ACTION_STOP).setPackage(app.getPackageName()));
        idle();
        assertNull(helper.receiver);
        assertFalse(helper.bound);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(helper.connection));
    }

    @Test
    public void helperStubPostsAndRemovesNotificationAndTellsDescriptor() throws Exception {
        ServiceController<LocationHelperService> c = startHelper();
        IBinder stub = c.get().onBind(new Intent());
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        data.writeInterfaceToken("com.example.hongqingting.ILocationHelperServiceAIDL");
        data.writeInt(7);
        assertTrue(stub.transact(1, data, reply, 0));
        reply.readException();
        ShadowService s = shadowOf(c.get());
        assertEquals(7, s.getLastForegroundNotificationId());
        assertTrue(s.isForegroundStopped());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getPackageName()));

        reply = Parcel.obtain();
        assertTrue(stub.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
        assertEquals("com.example.hongqingting.ILocationHelperServiceAIDL", reply.readString());
    }

    @Test
    public void backgroundFixesReachRunPageWhileScreenOffUntilStopped() throws Exception {
        BackendServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity.store = new RunRecordStore(app);
        MainActivity.store.saveLoginInfo("2021001", "1001", "", "", "", "", "1");
        MainActivity.store.insertConfig("type", "student");
        RunFragment page = (RunFragment) Robolectric.buildActivity(Pedometer.class).setup().get().fragments[0];
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();

        ServiceController<OptimizedLocationService> c = Robolectric.buildService(OptimizedLocationService.class,
                new Intent(OptimizedLocationService.ACTION_START)).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        fix.setAccuracy(6.5F);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        idle();
        assertEquals(4, page.signalLevel);
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("location_in_background", sent.getAction());
        assertTrue(shadowOf(app).getReceiversForIntent(sent).stream().anyMatch(r -> r instanceof LocationBroadcastReceiver));

        c.withIntent(new Intent(OptimizedLocationService.ACTION_STOP)).startCommand(0, 2);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertFalse(c.get().updating);
    }
}
