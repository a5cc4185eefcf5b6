/*
 * Registration screen that looks up seven input fields into public fields and attaches click
 * listeners built with this activity. The birthday field gets its own listener, while the school
 * field and the submit button share RegisterClickListener, told apart by 0 and 1.
 */
package com.example.hongqingting;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import app.run.BirthdayClickListener;
import com.example.hongqingting.util.BaseActivity;

import app.run.RegisterClickListener;

public class RegisterActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate.
     */
    public RegisterActivity activity;

    public EditText usernameInput;
    public EditText passwordInput;
    public EditText phoneInput;
    public EditText schoolInput;
    public EditText birthdayInput;
    public EditText emailInput;
    public EditText confirmInput;

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        this.activity = this;

        // The fields are looked up before the listeners below are created and attached.
        usernameInput = findViewById(R.id.r_used_name);
        passwordInput = findViewById(R.id.r_old_password);
        phoneInput = findViewById(R.id.r_phone_num);
        schoolInput = findViewById(R.id.r_s_name);
        birthdayInput = findViewById(R.id.r_birthday);
        emailInput = findViewById(R.id.r_email);
        confirmInput = findViewById(R.id.r_rp_new_password);

        birthdayInput.setOnClickListener(new BirthdayClickListener(this));
        schoolInput.setOnClickListener(new RegisterClickListener(this, 0));

        Button submitButton = findViewById(R.id.r_submit);
        submitButton.setOnClickListener(new RegisterClickListener(this, 1));
    }
}
