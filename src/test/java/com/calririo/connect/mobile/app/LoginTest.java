/*
 * Drives the log-in screen under Robolectric against a UEPServer on a free port, then checks what
 * the app stored and what the server kept. submit fills the form, clicks it and runs every service
 * that starts, so each assertion sees the finished flow. Device.startedActivity drains the
 * activities started so far, and later checks rely on that.
 */
package com.calririo.connect.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calririo.connect.mobile.Device;
import com.calririo.connect.mobile.R;
import com.google.android.gms.iid.InstanceID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uep.UEPServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    public static final String DEVICE = "device-1";

    private final Context context = RuntimeEnvironment.getApplication();
    private UEPServer uep;

    @Before
    public void startUep() throws Exception {
        // The fixed Android id is the device part of the server's token key, so tokens are looked
        // up as "101/device-1".
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // Port 0 takes any free port, which url() reads back. alice is first in the list, so she
        // gets user id 101 and has no realms; bob gets 102 and must pick "sales" or "support".
        uep = new UEPServer(0, "alice:secret", "bob:pw:sales;support");
        uep.start();
    }

    @After
    public void stopUep() {
        uep.stop();
    }

    /** Fills the login form, clicks "Log in" and runs what that starts. */
    public static LoginActivity submit(String address, String user, String password) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.uep)).setText(address);
        ((EditText) login.findViewById(R.id.user)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        Device.runServices();
        return login;
    }

    public static Account boundAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(context.getString(R.string.account_type));
        // Only the first account of the app's type is returned, and null when none is bound.
        return accounts.length == 0 ? null : accounts[0];
    }

    @Test
    public void anEmptyFieldTurnsRedAndNothingIsSent() throws Exception {
        LoginActivity login = submit("uep.example", "alice", "");

        // With the password empty, no error text shows; the empty field turns red with alpha 100
        // instead, and no authentication is broadcast.
        assertEquals(TextView.INVISIBLE, login.findViewById(R.id.error).getVisibility());
        assertEquals("https://uep.example", ((EditText) login.findViewById(R.id.uep)).getText().toString());
        assertEquals(Color.argb(100, 255, 0, 0), ((ColorDrawable) login.findViewById(R.id.password).getBackground()).getColor());
        assertNull(Device.broadcast("com.calririo.connect.mobile.uep.action.AUTHENTICATION_COMPLETED"));
        login = submit("http://uep.example", "alice", "");
        assertEquals("https://uep.example", ((EditText) login.findViewById(R.id.uep)).getText().toString());
    }

    @Test
    public void logInRegistersTheDeviceAndOpensTheDashboard() throws Exception {
        submit(uep.url(), "alice", "secret");

        assertNotNull(Device.startedActivity(DashboardActivity.class));
        Account account = boundAccount(context);
        assertEquals("alice", account.name);
        assertNotNull(AccountManager.get(context).peekAuthToken(account, "Full Access"));
        String token = InstanceID.getInstance(context).getToken(context.getString(R.string.gcm_project_id), "GCM", null);
        // The server must hold the token that this device's InstanceID gives for the project's
        // sender and the "GCM" scope, under user id 101.
        assertEquals(token, uep.token("101", DEVICE));
    }

    @Test
    public void aUserWithRealmsPicksOneAndLogsIn() throws Exception {
        submit(uep.url(), "bob", "pw");
        Intent selector = Device.startedActivity(UEPSelectorActivity.class);
        LinearLayout list = Robolectric.buildActivity(UEPSelectorActivity.class, selector).setup().get()
                .findViewById(R.id.uep_list);

        assertEquals(2, list.getChildCount());
        // Child 1 is the second realm, "support", and the session stored in the account must have
        // been opened in it.
        list.getChildAt(1).performClick();
        Device.runServices();

        assertNotNull(Device.startedActivity(DashboardActivity.class));
        String session = AccountManager.get(context).peekAuthToken(boundAccount(context), "Full Access");
        assertEquals("support", uep.realm(session));
    }

    @Test
    public void aWrongPasswordBringsBackTheLoginScreenWithItsError() throws Exception {
        submit(uep.url(), "alice", "wrong");
        // A 401 restarts LoginActivity with the error carried in its intent, and no account is
        // bound.
        Intent back = Device.startedActivity(LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();

        assertEquals(context.getString(R.string.activity_login_error_authentication),
                ((TextView) login.findViewById(R.id.error)).getText().toString());
        assertNull(boundAccount(context));
    }

    @Test
    public void aBoundAccountLogsInAgainWithoutTheForm() throws Exception {
        submit(uep.url(), "alice", "secret");
        // Drains the first log-in's started activities, so the check at the end sees only the
        // second log-in.
        Device.startedActivity(DashboardActivity.class);

        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        // With an account bound, the screen shows no form and the log-in runs from the services
        // alone.
        assertNull(again.findViewById(R.id.login));
        Device.runServices();

        assertNotNull(Device.startedActivity(DashboardActivity.class));
    }
}
