package com.calririo.connect.mobile.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calririo.connect.mobile.uep.AbstractDeviceUnRegistrationReceiver;

/**
 * Responds to the removal of the GCM token from the UEP.
 *
 */
public class UEPDeviceUnRegistrationReceiver extends AbstractDeviceUnRegistrationReceiver {

    /**
     * This method is called when the GCM token was successfully revoked in the
     * UEP.
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onTokenCleared(Context context, Intent intent) {
        Log.v("ConnectMe", "GCM token removed from the UEP.");
    }

    /**
     * This method is called when an error occurs while revoking the
     * GCM token.
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onTokenClearFailure(Context context, Intent intent) {
        Log.v("ConnectMe", "Failed to remove the GCM token from the UEP.");
    }
}
