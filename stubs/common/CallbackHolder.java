// Stands for the AMap location client; the work is done by its manager, client.
package common;

import android.content.Context;

import com.amap.api.col._3sl.C0_2;

import app.location.MapResultCallback;
import location.LocationOption;

public final class CallbackHolder {
    public final C0_2 client;

    public CallbackHolder(Context context) {
        client = new C0_2(context);
    }

    public void setListener(MapResultCallback listener) {
        client.b = listener;
    }

    public void setLocationListener(MapResultCallback listener) {
        setListener(listener);
    }

    public void setOption(LocationOption option) {
        client.d = option;
    }

    public void start() {
        client.a();
    }

    public void startLocation() {
        start();
    }

    public void stop() {
        client.e();
    }
}
