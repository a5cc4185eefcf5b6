/*
 * Shows the user's binding details and a set of action buttons. onCreateView inflates rootView and
 * then calls initViews and showBindingInfo, so both helpers need rootView set first. initViews
 * looks up the buttons, hides most of them and attaches click listeners. showBindingInfo fills
 * four text views from the stored binding record. The fragment also owns the client started by the
 * locate button and stops it in onDestroy.
 */
package app.run;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amap.api.col._3sl.x3;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;

import common.CallbackHolder;

import app.messaging.MessageHandler;
import app.data.DebugLog;

import java.util.ArrayList;
import com.example.hongqingting.R;

public class BindingInfoFragment extends Fragment {
    public View rootView;
    public TextView firstButton;
    public TextView secondButton;
    /** The locate button's location client, stopped when the page goes. */
    public CallbackHolder locateClient;

    public BindingInfoFragment() {
        new MessageHandler(8, this);
        new x3(4);
    }

    /**
     * A missing view id makes setVisibility throw NullPointerException, which is caught in
     * onCreateView.
     */
    public final void initViews() {
        this.firstButton = this.rootView.findViewById(R.id.btn_wipe_data);
        this.secondButton = this.rootView.findViewById(R.id.btn_second);

        View locateView = this.rootView.findViewById(R.id.btn_locate);
        View runListView = this.rootView.findViewById(R.id.btn_run_list);
        View heartView = this.rootView.findViewById(R.id.btn_heart);
        View pedometerView = this.rootView.findViewById(R.id.btn_pedometer);
        View emergencyView = this.rootView.findViewById(R.id.btn_emergency);

        // Five of the seven buttons are hidden, leaving only wipe-data and run-list visible. The
        // hidden buttons still get listeners.
        this.secondButton.setVisibility(View.GONE);
        heartView.setVisibility(View.GONE);
        pedometerView.setVisibility(View.GONE);
        emergencyView.setVisibility(View.GONE);
        locateView.setVisibility(View.GONE);

        // Action 1 runs the location branch of BindingInfoClickListener. Action 2 below falls to
        // its default branch and opens the run list.
        View.OnClickListener locateListener = new BindingInfoClickListener(this, 1);
        locateView.setOnClickListener(locateListener);

        View.OnClickListener emergencyListener = new ButtonClickListener(8);
        emergencyView.setOnClickListener(emergencyListener);

        View.OnClickListener heartListener = new ButtonClickListener(9);
        heartView.setOnClickListener(heartListener);

        View.OnClickListener pedometerListener = new ButtonClickListener(10);
        pedometerView.setOnClickListener(pedometerListener);

        View.OnClickListener runListListener = new BindingInfoClickListener(this, 2);
        runListView.setOnClickListener(runListListener);
    }

    public final void showBindingInfo() {
        TextView firstNameView = this.rootView.findViewById(R.id.tv_info_1);
        TextView secondNameView = this.rootView.findViewById(R.id.tv_info_2);
        TextView thirdNameView = this.rootView.findViewById(R.id.tv_info_3);
        TextView fourthNameView = this.rootView.findViewById(R.id.tv_info_4);
        TextView firstContactView = this.rootView.findViewById(R.id.tv_contact_1);
        TextView secondContactView = this.rootView.findViewById(R.id.tv_contact_2);

        firstContactView.setVisibility(View.GONE);
        secondContactView.setVisibility(View.GONE);

        try {
            // Only the first entry is used, as a comma-separated string with at least four fields,
            // so "a,b,c,d" fills the views with a, b, c and d. An empty list, a non-string entry
            // or fewer fields throws. With "a,b", the first two views are already set before the
            // throw reaches the catch.
            ArrayList contactInfo = MainActivity.store.loadBindingInfo();
            firstNameView.setText(((String) contactInfo.get(0)).split(",")[0]);
            secondNameView.setText(((String) contactInfo.get(0)).split(",")[1]);
            thirdNameView.setText(((String) contactInfo.get(0)).split(",")[2]);
            fourthNameView.setText(((String) contactInfo.get(0)).split(",")[3]);
            // This row is hidden only after all four fields have been read.
            View emergencyView = this.rootView.findViewById(R.id.row_emergency);
            emergencyView.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any failure in reading or splitting the record ends here with a request to bind
            // again.
            DebugLog.show(Pedometer.instance, "您的绑定信息有误,请重新下载进行绑定");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the container's layout params are not applied
        // to the root.
        this.rootView = inflater.inflate(R.layout.fragment_binding_info, null);

        // All setup sits in one try, so if an earlier step throws, the later listeners, including
        // the wipe-data one, are never attached.
        try {
            this.initViews();
            this.showBindingInfo();
            this.firstButton.setOnClickListener(new BindingInfoClickListener(this, 0));
            this.secondButton.setOnClickListener(new ButtonClickListener(7));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.rootView;
    }

    @Override
    public final void onResume() {
        // Setting mCalled passes Fragment's check that the lifecycle method ran. Nothing else
        // happens on resume.
        mCalled = true;
    }

    @Override
    public final void onPause() {
        mCalled = true;
    }

    @Override
    public final void onDestroy() {
        // Stops the client left by the last locate tap, if there is one.
        if (locateClient != null) {
            locateClient.stop();
        }
        mCalled = true;
    }
}
