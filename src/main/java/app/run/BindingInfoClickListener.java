/*
 * Routes clicks on the binding-info page by the action code fixed at construction. Code 0 opens a
 * warning dialog before the exercise data is wiped. Code 1 starts a device-sensor location request
 * whose client the fragment owns. Any other code, including the 2 used by the run-list button,
 * opens RunListActivity.
 */
package app.run;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.example.hongqingting.Pedometer;
import com.example.hongqingting.RunListActivity;

import common.CallbackHolder;
import location.LocationMode;
import location.LocationOption;
import com.example.hongqingting.R;

public final class BindingInfoClickListener implements View.OnClickListener {
    public final BindingInfoFragment fragment;
    /**
     * Chooses the branch in onClick. Only 0 and 1 have their own cases, and every other value
     * falls to the default branch.
     */
    public final int action;

    public BindingInfoClickListener(BindingInfoFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                Pedometer app = Pedometer.instance;
                // The dialog is built on the global Pedometer.instance rather than on the
                // fragment's activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(app)
                        .setTitle("警告")
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage("全部锻炼数据将会清空,请确保跑步记录已上传!");

                // The positive button's listener is given this click listener together with mode
                // 2.
                ConfirmClickListener listener = new ConfirmClickListener(2, this);
                AlertDialog.Builder positiveBuilder = builder.setPositiveButton("确定", listener);

                DialogActionListener cancelListener = new DialogActionListener(8);
                AlertDialog.Builder cancelBuilder = positiveBuilder.setNegativeButton("取消", cancelListener);

                cancelBuilder.create().show();
                break;
            }
            case 1:
                try {
                    BindingInfoFragment fragment = this.fragment;

                    LocationResultListener locationListener = new LocationResultListener(1);

                    // The host activity must be a Pedometer. A failed cast lands in the catch
                    // below, which only prints the trace.
                    Pedometer app = (Pedometer) fragment.getActivity();
                    CallbackHolder callbackHolder = new CallbackHolder(app);
                    callbackHolder.setListener(locationListener);

                    LocationOption locationOption = new LocationOption();
                    // Asks for a fix every second with an 8-second timeout, refuses mock locations
                    // and uses device sensors only.
                    locationOption.intervalMillis = 1000L;
                    locationOption.needDetail = false;
                    locationOption.timeoutMillis = 8000L;
                    locationOption.allowMock = false;
                    locationOption.locationMode = LocationMode.Device_Sensors;

                    callbackHolder.setOption(locationOption);
                    // One locate client at a time: a new tap replaces the earlier one.
                    if (fragment.locateClient != null) {
                        fragment.locateClient.stop();
                    }
                    // The field is set before start(), so onDestroy can still stop this client if
                    // start() throws.
                    fragment.locateClient = callbackHolder;
                    callbackHolder.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default: {
                Pedometer app = Pedometer.instance;
                Intent intent = new Intent(app, RunListActivity.class);
                this.fragment.startActivity(intent);
            }
        }

    }
}
