package com.calririo.connect.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import com.calririo.connect.mobile.Device;
import com.calririo.connect.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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

    @Test
    public void anEmptyFieldTurnsRedAndNothingIsSent() throws Exception {
        LoginActivity login = submit("uep.example", "alice", "");

        assertEquals(TextView.INVISIBLE, login.findViewById(R.id.error).getVisibility());
        assertEquals("https://uep.example", ((EditText) login.findViewById(R.id.uep)).getText().toString());
        assertEquals(Color.argb(100, 255, 0, 0), ((ColorDrawable) login.findViewById(R.id.password).getBackground()).getColor());
        assertNull(Device.broadcast("com.calririo.connect.mobile.uep.action.AUTHENTICATION_COMPLETED"));
    }
}
