/*
 * Inflates the About layout, then gives its two links separate AgreementClickListener instances
 * that differ only in kind, 0 or 1.
 */
package com.example.hongqingting;

import android.os.Bundle;

import com.example.hongqingting.util.BaseActivity;

import app.run.AgreementClickListener;

/**
 * About page with the privacy policy (0) and user agreement (1) links.
 */
public class AboutActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_about);
        findViewById(R.id.about_privacy).setOnClickListener(new AgreementClickListener(this, 0));
        findViewById(R.id.about_agreement).setOnClickListener(new AgreementClickListener(this, 1));
    }
}
