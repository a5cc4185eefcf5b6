/*
 * Dispatches the binding page's extra buttons by the kind fixed at construction. Kind 7 starts an
 * UploadTask of mode 3 with the app as payload, and 8 opens the empty dialer. Kind 9 reads the
 * heart-rate sensor and every other kind the step counter, through readSensor, which shows the
 * first reading and then stops listening.
 */
package app.run;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.example.hongqingting.Pedometer;

import app.data.DebugLog;
import app.upload.UploadTask;

/**
 * The binding page's hidden buttons: 7 checks for an update, 8 opens the dialer for an emergency
 * call, 9 reads the heart rate and 10 the step count from the device's sensor, once.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;

    public ButtonClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Context context = view.getContext();
        switch (kind) {
            case 7: {
                UploadTask task = new UploadTask(3);
                task.payload = Pedometer.instance;
                task.execute(new String[0]);
                break;
            }
            case 8:
                context.startActivity(new Intent(Intent.ACTION_DIAL));
                break;
            case 9:
                readSensor(context, Sensor.TYPE_HEART_RATE, "心率");
                break;
            // Any kind other than 7, 8 or 9 lands here, so an unknown kind reads the step counter.
            default:
                readSensor(context, Sensor.TYPE_STEP_COUNTER, "步数");
        }
    }

    // Shows the sensor's first reading, then stops listening.
    public static void readSensor(final Context context, int type, final String label) {
        final SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(type);
        // Without a sensor of this type the user is told the measurement is unsupported, and no
        // listener is registered.
        if (sensor == null) {
            DebugLog.show(context, "设备不支持" + label + "测量");
            return;
        }
        manager.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Unregistering inside the first callback makes this a single reading. The value
                // is cut to an int, so a step count of 1523.0 shows as "步数:1523".
                manager.unregisterListener(this);
                DebugLog.show(context, label + ":" + (int) event.values[0]);
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        }, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
}
