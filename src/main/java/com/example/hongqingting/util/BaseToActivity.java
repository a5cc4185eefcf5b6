package com.example.hongqingting.util;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the tab host: a FragmentActivity, whose q holds the fragment manager.
 */
public class BaseToActivity extends FragmentActivity {
}
