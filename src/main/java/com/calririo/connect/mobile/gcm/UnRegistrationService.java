/*
 * Deletes this app's instance ID, which invalidates the tokens obtained through it. It then
 * broadcasts TOKEN_CLEARED with STATUS true, or STATUS false if the deletion throws, carrying the
 * request's extras back to the caller.
 */
package com.calririo.connect.mobile.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.calririo.connect.mobile.common.Extra;
import com.google.android.gms.iid.InstanceID;

public class UnRegistrationService extends IntentService {

    private static final String TAG = "UnRegistrationService";

    public UnRegistrationService() {
        super(TAG);
    }

    @Override
    protected synchronized void onHandleIntent(Intent intent) {
        // Unlike RegistrationService, this has no fallback to an empty Bundle, so callers are
        // expected to supply extras.
        Bundle extras = intent.getExtras();
        try {
            // This is a blocking call on the worker thread; afterwards, a new token requires
            // RegistrationService to run again.
            InstanceID.getInstance(this).deleteInstanceID();
            sendBroadcast(new Intent()
                    .setAction("com.calririo.connect.mobile.gcm.action.TOKEN_CLEARED")
                    .setPackage(getPackageName())
                    .putExtras(extras)
                    .putExtra(Extra.STATUS, true));
        } catch (Exception e) {
            sendBroadcast(new Intent()
                    .setAction("com.calririo.connect.mobile.gcm.action.TOKEN_CLEARED")
                    .setPackage(getPackageName())
                    .putExtras(extras)
                    .putExtra(Extra.STATUS, false));
        }
    }
}
