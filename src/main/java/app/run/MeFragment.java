package app.run;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.hongqingting.AboutActivity;
import com.example.hongqingting.LoginActivity;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.R;
import com.example.hongqingting.RunListActivity;

import java.util.ArrayList;

/**
 * The student's "me" tab: name, 上传跑步记录 (the run list), about, and 退出 (unbinds the user
 * and returns to the login screen).
 */
public class MeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_me, container, false);
        // The first binding entry starts with the real name.
        ArrayList<String> info = MainActivity.store.loadBindingInfo();
        ((TextView) root.findViewById(R.id.me_name)).setText(info.isEmpty() ? "" : info.get(0).split(",")[0]);
        root.findViewById(R.id.me_upload).setOnClickListener(v -> startActivity(new Intent(getActivity(), RunListActivity.class)));
        root.findViewById(R.id.me_about).setOnClickListener(v -> startActivity(new Intent(getActivity(), AboutActivity.class)));
        root.findViewById(R.id.me_logout).setOnClickListener(v -> {
            MainActivity.store.clearUserInfo();
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        });
        return root;
    }
}
