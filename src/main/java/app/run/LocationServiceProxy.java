/*
 * Client-side wrapper for the ILocationServiceAIDL binder. The connection sets remote after
 * construction, and asBinder returns it.
 */
package app.run;

import android.os.IBinder;

public final class LocationServiceProxy implements LocationServiceInterface {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
