/*
 * Fetches a user's bootstrap document from the base URL in the "uep" extra and reports the outcome
 * as an AbstractBootstrapReceiver broadcast restricted to this app's package. On success the
 * broadcast repeats the incoming extras and adds the gateway URL taken from gateways.available.GCM
 * in the JSON reply; on any failure it carries only status false.
 */
package com.calririo.connect.mobile.uep;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calririo.connect.mobile.http.HTTPGetRequest;
import com.calririo.connect.mobile.http.HTTPRequest;

import java.net.URL;

import org.json.JSONObject;

public class BootstrapService extends IntentService {
    private static final String TAG = BootstrapService.class.getSimpleName();
    private static final String BOOTSTRAP_ROUTE = "/api/v1/users/%s/bootstrap";

    public BootstrapService() {
        super("BootstrapService");
    }

    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String uep = extras.getString("uep", null);

        if (TextUtils.isEmpty(uep)) {
            sendBroadcast(new Intent()
                    .setPackage(getPackageName())
                    .setAction(AbstractBootstrapReceiver.RECEIVER_ACTION)
                    .putExtra("status", false));
            return;
        }

        try {
            URL base = new URL(uep);
            URL url = new URL(base, String.format(BOOTSTRAP_ROUTE, extras.getString("user_id")));
            HTTPRequest request = new HTTPGetRequest(url);
            // The "authtoken" extra is sent as the session cookie.
            request.setHeader("Cookie", "session=" + extras.getString("authtoken"));

            int code = request.getCode();
            // A non-200 code, like a malformed URL or a missing JSON key, ends in the catch and a
            // failure broadcast.
            if (code != 200) {
                throw new Exception("Failed to bootstrap. Http return code: " + code);
            }

            sendBroadcast(new Intent()
                    .setPackage(getPackageName())
                    .setAction(AbstractBootstrapReceiver.RECEIVER_ACTION)
                    .putExtras(extras)
                    .putExtra("status", true)
                    .putExtra("gateway", new JSONObject(request.getOutput())
                            .getJSONObject("gateways")
                            .getJSONObject("available")
                            .getString("GCM")));
        } catch (Exception e) {
            Log.e("UEP", e.getMessage(), e);
            sendBroadcast(new Intent()
                    .setPackage(getPackageName())
                    .setAction(AbstractBootstrapReceiver.RECEIVER_ACTION)
                    .putExtra("status", false));
        }
    }
}
