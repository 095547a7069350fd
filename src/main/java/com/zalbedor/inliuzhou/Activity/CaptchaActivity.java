/*
 * Shows an OK/cancel screen and returns the choice as the activity result: 1 when the OK button is
 * tapped and 0 in every other case.
 */
package com.zalbedor.inliuzhou.Activity;

import android.os.Bundle;
import android.view.View;

import com.zalbedor.inliuzhou.R;

/**
 * Stand-in for the captcha service (the service itself is not rebuilt). LoginActivity starts this
 * screen for result 5 before it sends the login request; here the user simply confirms (result 1
 * = passed) or cancels (result 0 = cancelled; the back key also leaves result 0).
 */
public class CaptchaActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha);
        findViewById(R.id.btn_captcha_ok).setOnClickListener(this);
        findViewById(R.id.btn_captcha_cancel).setOnClickListener(this);
        // onClick is the only other place that sets a result, so this preset value is what any
        // exit without a tap reports.
        setResult(0);
    }

    @Override
    protected void init() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_captcha_ok) {
            setResult(1);
        } else {
            setResult(0);
        }
        finish();
    }
}
