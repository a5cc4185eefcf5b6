package com.example.hongqingting.util;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.tasks.MessageTask;

/**
 * Base of the app's plain screens: one reused toast for messages.
 */
public class BaseActivity extends FragmentActivity {
    public Toast toast;

    // Safe from any thread: MessageTask's default kind shows the text on the UI thread.
    public void showToast(String message) {
        runOnUiThread(new MessageTask(message, 15, this));
    }
}
