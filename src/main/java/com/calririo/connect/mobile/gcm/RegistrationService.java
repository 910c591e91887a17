/*
 * Fetches a push token for the project id stored in resources. On success it broadcasts
 * TOKEN_RECEIVED with STATUS true and the token; if anything throws, it broadcasts STATUS false
 * without a token. The request's extras are copied into either broadcast.
 */
package com.calririo.connect.mobile.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.calririo.connect.mobile.R;
import com.calririo.connect.mobile.common.Extra;
import com.google.android.gms.iid.InstanceID;

public class RegistrationService extends IntentService {

    private static final String TAG = "RegistrationService";

    public RegistrationService() {
        super(TAG);
    }

    @Override
    protected synchronized void onHandleIntent(Intent intent) {
        // A token refresh starts this service with no extras; the broadcast then has only its own.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        try {
            // getToken is a blocking network call, which is why it runs on the IntentService
            // worker thread.
            String token = InstanceID.getInstance(this).getToken(
                    getString(R.string.gcm_project_id), "GCM", null);
            sendBroadcast(new Intent()
                    .setAction("com.calririo.connect.mobile.gcm.action.TOKEN_RECEIVED")
                    .setPackage(getPackageName())
                    .putExtras(extras)
                    .putExtra(Extra.STATUS, true)
                    .putExtra(Extra.TOKEN, token));
        } catch (Exception e) {
            // Any exception, including a network failure, is reported only as STATUS false.
            sendBroadcast(new Intent()
                    .setAction("com.calririo.connect.mobile.gcm.action.TOKEN_RECEIVED")
                    .setPackage(getPackageName())
                    .putExtras(extras)
                    .putExtra(Extra.STATUS, false));
        }
    }

}
