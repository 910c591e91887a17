/*
 * Logs in against a UEPServer, then checks that logging out undoes the log-in and that a failed
 * unregistration reports status false. The dashboard is built from the very intent the log-in
 * started, because its extras are what the log-out service receives.
 */
package com.calririo.connect.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;

import com.calririo.connect.mobile.Device;
import com.calririo.connect.mobile.R;
import com.calririo.connect.mobile.uep.DeviceUnregistrationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uep.UEPServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private static final String TOKEN_CLEARED = "com.calririo.connect.mobile.uep.action.TOKEN_CLEARED";

    private final Context context = RuntimeEnvironment.getApplication();
    private UEPServer uep;

    @Before
    public void startUep() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, LoginTest.DEVICE);
        // Only alice is known, so the device's token sits under user id 101.
        uep = new UEPServer(0, "alice:secret");
        uep.start();
    }

    @After
    public void stopUep() {
        uep.stop();
    }

    @Test
    public void logOutUnregistersTheDeviceAndBringsBackTheLoginScreen() throws Exception {
        LoginTest.submit(uep.url(), "alice", "secret");
        Intent dashboard = Device.startedActivity(DashboardActivity.class);

        Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get()
                .findViewById(R.id.logout).performClick();
        // Runs the log-out service and whatever it starts, the unregistration included.
        Device.runServices();

        assertNull(LoginTest.boundAccount(context));
        SharedPreferences preferences = context.getSharedPreferences(
                context.getString(R.string.preferences_file_key), Context.MODE_PRIVATE);
        assertFalse(preferences.contains("uep") || preferences.contains("realm") || preferences.contains("user_id"));
        assertNull(uep.token("101", LoginTest.DEVICE));
        // A missing status defaults to false here, so the check fails unless the broadcast says
        // true.
        assertTrue(Device.broadcast(TOKEN_CLEARED).getBooleanExtra("status", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                Device.startedActivity(LoginActivity.class)).setup().get();
        // The reopened login screen keeps the user name filled in.
        assertEquals("alice", ((EditText) login.findViewById(R.id.user)).getText().toString());
    }

    /** No gateway, and a UEP that answers other than 200 (nothing kept for the device). */
    @Test
    public void aFailedUnregistrationBroadcastsStatusFalse() throws Exception {
        Bundle noGateway = new Bundle();
        noGateway.putString("user_id", "101");
        // The copy keeps noGateway without a gateway when one is added to nothingKept.
        Bundle nothingKept = new Bundle(noGateway);
        nothingKept.putString("gateway", uep.url());

        for (Bundle extras : new Bundle[] {noGateway, nothingKept}) {
            Robolectric.buildIntentService(DeviceUnregistrationService.class,
                    new Intent().putExtras(extras)).create().handleIntent();
            // broadcast returns the last TOKEN_CLEARED, which is the one this pass just sent; the
            // default of true makes a missing status fail the check.
            assertFalse(Device.broadcast(TOKEN_CLEARED).getBooleanExtra("status", true));
        }
    }
}
