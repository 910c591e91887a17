/*
 * Registers the push token from the "token" extra for this device by POSTing {"token": ...} to the
 * users/<user_id>/devices/<ANDROID_ID> route on the "gateway" extra URL, then broadcasts the
 * result with AbstractDeviceRegistrationReceiver's action. Success broadcasts carry the incoming
 * extras plus status true; an empty gateway yields status false without extras, while exceptions
 * yield status false with extras.
 */
package com.calririo.connect.mobile.uep;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.calririo.connect.mobile.http.HTTPPostRequest;
import com.calririo.connect.mobile.http.HTTPRequest;

import java.net.URL;

import org.json.JSONObject;

public class DeviceRegistrationService extends IntentService {
    private static final String TAG = DeviceRegistrationService.class.getSimpleName();
    private static final String REGISTRATION_ROUTE = "/api/v1/users/%s/devices/%s";

    public DeviceRegistrationService() {
        super("DeviceRegistrationService");
    }

    protected void onHandleIntent(Intent intent) {
        final Bundle extras = intent.getExtras();
        // The Android ID names the device in the route, and unregistration builds the same path
        // from it.
        final String device = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            // With org.json, putting a null value removes the key, so a missing "token" extra
            // posts {}.
            final JSONObject payload = new JSONObject().put("token", extras.getString("token"));

            Log.v("UEP", "Token received");

            final String gateway = extras.getString("gateway", null);

            if (TextUtils.isEmpty(gateway)) {
                sendBroadcast(new Intent()
                        .setPackage(getPackageName())
                        .setAction(AbstractDeviceRegistrationReceiver.RECEIVER_ACTION)
                        .putExtra("status", false));
            } else {
                final URL base = new URL(gateway);
                final URL url = new URL(base, String.format(REGISTRATION_ROUTE, extras.getString("user_id"), device));
                final HTTPRequest request = new HTTPPostRequest(url);
                request.setHeader("Cookie", "session=" + extras.getString("authtoken"));
                // The auth token goes out twice, as a session cookie and as a Session header.
                request.setHeader("Session", extras.getString("authtoken"));
                request.setContentType("application/json");
                // Headers and content type are set before the body because setInput opens the
                // connection's output stream.
                request.setInput(payload.toString());

                final int code = request.getCode();

                if (code != 200) {
                    throw new Exception("Failed to register token on UEP: " + code);
                }

                sendBroadcast(new Intent()
                        .setPackage(getPackageName())
                        .setAction(AbstractDeviceRegistrationReceiver.RECEIVER_ACTION)
                        .putExtras(extras)
                        .putExtra("status", true));
            }
        } catch (Exception e) {
            Log.e("UEP", e.getMessage(), e);
            sendBroadcast(new Intent()
                    .setPackage(getPackageName())
                    .setAction(AbstractDeviceRegistrationReceiver.RECEIVER_ACTION)
                    .putExtras(extras)
                    .putExtra("status", false));
        }
    }
}
