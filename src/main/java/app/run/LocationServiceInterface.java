package app.run;

import android.os.IInterface;

/**
 * The location service's binder interface ("com.example.hongqingting.ILocationServiceAIDL").
 */
public interface LocationServiceInterface extends IInterface {
}
