package com.calririo.connect.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calririo.connect.mobile.R;

/**
 * Main screen once the device is registered in the UEP. Its only action is the log-out.
 */
public class DashboardActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    /**
     * The log-out needs the gateway, user id and auth token that the dashboard was opened with.
     */
    @Override
    public void onClick(View view) {
        startService(new Intent(this, LogoutService.class).putExtras(getIntent().getExtras()));
        finish();
    }
}
