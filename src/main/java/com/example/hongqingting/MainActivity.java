package com.example.hongqingting;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.example.hongqingting.util.BaseActivity;

import org.apache.commons.lang.StringUtils;

import app.data.RunRecordStore;
import app.messaging.MessageHandler;

/**
 * The start: opens the shared store, then goes on to the tabs (message 100) when a user is
 * bound, or to the login screen (message 200).
 */
public class MainActivity extends BaseActivity {
    public static RunRecordStore store;
    public static MainActivity instance;
    public static String versionName = "";

    // A user is bound once the school's server has given a uid.
    public static boolean isBound() {
        return !StringUtils.isBlank(store.getUid());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        if (store == null) {
            store = new RunRecordStore(this);
        }
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new MessageHandler(6, this).sendEmptyMessage(isBound() ? 100 : 200);
    }
}
