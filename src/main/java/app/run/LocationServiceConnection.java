/*
 * Connection that LocationHelperService uses to bind to the ILocationServiceAIDL service. On
 * connect it wraps the binder and sends transaction 1 carrying only the interface token. On
 * disconnect it starts the location service again through IntentUtils.toExplicit.
 */
package app.run;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.example.hongqingting.LocationHelperService;

import intents.IntentUtils;

public final class LocationServiceConnection implements ServiceConnection {
    public final LocationHelperService service;

    public LocationServiceConnection(LocationHelperService service) {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        int defaultTransaction = LocationServiceStub.DEFAULT_TRANSACTION;
        LocationServiceInterface locationServiceInterface;
        if (service == null) {
            locationServiceInterface = null;
        } else {
            String interfaceName = "com.example.hongqingting.ILocationServiceAIDL";
            IInterface iInterface = service.queryLocalInterface(interfaceName);
            // A binder from the same process hands back its own object. Otherwise a
            // LocationServiceProxy is made and holds the raw binder.
            if (iInterface != null && iInterface instanceof LocationServiceInterface) {
                locationServiceInterface = (LocationServiceInterface) iInterface;
            } else {
                LocationServiceProxy locationServiceProxy = new LocationServiceProxy();
                locationServiceProxy.remote = service;
                locationServiceInterface = locationServiceProxy;
            }
        }

        try {
            // With a null binder, getClass() throws NullPointerException, and this catch handles
            // only RemoteException.
            LocationServiceProxy locationServiceProxy = (LocationServiceProxy) locationServiceInterface;
            locationServiceProxy.getClass();

            Parcel parcelIn = Parcel.obtain();
            Parcel parcelOut = Parcel.obtain();

            try {
                String descriptor = "com.example.hongqingting.ILocationServiceAIDL";
                parcelIn.writeInterfaceToken(descriptor);
                IBinder remote = locationServiceProxy.remote;
                // Flags 0 make this a blocking call. readException rethrows any exception that the
                // remote side wrote into the reply.
                remote.transact(1, parcelIn, parcelOut, 0);
                parcelOut.readException();
            } finally {
                // Both parcels are recycled even when transact throws.
                parcelOut.recycle();
                parcelIn.recycle();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Each disconnect starts the service again through an action-only intent.
        Intent intent = new Intent();
        intent.setAction("com.example.hongqingting.LocationService");
        LocationHelperService helperService = this.service;
        Context context = helperService.getApplicationContext();

        Intent explicitIntent = IntentUtils.toExplicit(context, intent);
        helperService.startService(explicitIntent);
    }
}
