package com.calririo.connect.mobile.app;

import android.app.Activity;
import android.os.Bundle;

import com.calririo.connect.mobile.R;

/**
 * Wait screen shown while the authentication with the UEP is processing.
 */
public class WaitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait);
    }
}
