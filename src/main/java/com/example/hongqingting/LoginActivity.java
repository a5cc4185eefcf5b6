/*
 * Inflates the login layout and wires its two buttons to start SchoolActivity or RegisterActivity.
 * Neither click finishes this activity, so Back from either screen returns here.
 */
package com.example.hongqingting;

import android.content.Intent;
import android.os.Bundle;

import com.example.hongqingting.util.BaseActivity;

/**
 * Where an unbound user starts: bind to a school or register.
 */
public class LoginActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_login_bind).setOnClickListener(v -> startActivity(new Intent(this, SchoolActivity.class)));
        findViewById(R.id.btn_login_register).setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
    }
}
