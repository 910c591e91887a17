/*
 * Removes this device's registration by sending a bodyless DELETE to
 * users/<user_id>/devices/<ANDROID_ID> on the "gateway" extra URL, the same path registration
 * POSTs to. Every outcome is broadcast with AbstractDeviceUnRegistrationReceiver's action, limited
 * to this app's package and repeating the incoming extras, with status true only for a 200 reply.
 */
package com.calririo.connect.mobile.uep;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.calririo.connect.mobile.http.HTTPDeleteRequest;
import com.calririo.connect.mobile.http.HTTPRequest;

import java.net.URL;

public class DeviceUnregistrationService extends IntentService {
    private static final String TAG = DeviceUnregistrationService.class.getSimpleName();
    private static final String UNREGISTRATION_ROUTE = "/api/v1/users/%s/devices/%s";

    public DeviceUnregistrationService() {
        super("DeviceUnregistrationService");
    }

    protected void onHandleIntent(Intent intent) {
        final Bundle extras = intent.getExtras();
        final String device = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty or missing gateway skips the request and reports status false.
        final String gateway = extras.getString("gateway", null);

        if (TextUtils.isEmpty(gateway)) {
            sendBroadcast(new Intent()
                    .setPackage(getPackageName())
                    .setAction(AbstractDeviceUnRegistrationReceiver.RECEIVER_ACTION)
                    .putExtras(extras)
                    .putExtra("status", false));
        } else {
            try {
                final URL base = new URL(gateway);
                // The leading slash in the route replaces the gateway's path, keeping only scheme,
                // host and port.
                final URL url = new URL(base, String.format(UNREGISTRATION_ROUTE, extras.getString("user_id"), device));
                final HTTPRequest request = new HTTPDeleteRequest(url);
                request.setHeader("Cookie", "session=" + extras.getString("authtoken"));
                // The auth token is sent both as a session cookie and as a Session header,
                // matching registration.
                request.setHeader("Session", extras.getString("authtoken"));
                // No setInput call follows, so no body is written despite the JSON content type.
                request.setContentType("application/json");

                final int code = request.getCode();

                // Any status other than 200 is thrown so the catch sends the failure broadcast.
                if (code != 200) {
                    throw new Exception("Failed to clear token on UEP: " + code);
                }

                sendBroadcast(new Intent()
                        .setPackage(getPackageName())
                        .setAction(AbstractDeviceUnRegistrationReceiver.RECEIVER_ACTION)
                        .putExtras(extras)
                        .putExtra("status", true));
            } catch (Exception e) {
                Log.e("UEP", e.getMessage(), e);
                sendBroadcast(new Intent()
                        .setPackage(getPackageName())
                        .setAction(AbstractDeviceUnRegistrationReceiver.RECEIVER_ACTION)
                        .putExtras(extras)
                        .putExtra("status", false));
            }
        }
    }
}
