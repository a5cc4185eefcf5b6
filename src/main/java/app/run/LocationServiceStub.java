/*
 * Abstract Binder base for the location service interface, with a constant transaction code of 0.
 */
package app.run;

import android.os.Binder;

public abstract class LocationServiceStub extends Binder implements LocationServiceInterface {
    public static final int DEFAULT_TRANSACTION;

    static {
        DEFAULT_TRANSACTION = 0;
    }
}
