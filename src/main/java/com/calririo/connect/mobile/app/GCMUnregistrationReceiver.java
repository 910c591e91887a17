package com.calririo.connect.mobile.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calririo.connect.mobile.gcm.AbstractUnRegistrationReceiver;
import com.calririo.connect.mobile.uep.DeviceUnregistrationService;

/**
 * Specialization of the AbstractUnRegistrationReceiver that notifies the UEP of 
 * the Gateway registration revocation.
 *
 */
public class GCMUnregistrationReceiver extends AbstractUnRegistrationReceiver {

    /**
     * Called when a token has been revoked from the GCM gateway.
     *
     * @param context Context
     * @param intent  Intent
     * @param token   String
     */
    @Override
    public void onReceiveToken(Context context, Intent intent, String token) {
        Log.v("ConnectMe", "GCM token was cleared. Preparing to remove it the GCM gateway.");
        context.startService(new Intent(context, DeviceUnregistrationService.class).putExtras(intent.getExtras()));
    }

    /**
     * Called in case of error when unregistering a token from the GCM gateway.
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onReceiveError(Context context, Intent intent) {
        Log.v("ConnectMe", "The application failed to revoke the GCM token.");
    }
}
