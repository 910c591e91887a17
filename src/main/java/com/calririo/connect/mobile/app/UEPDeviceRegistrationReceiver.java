package com.calririo.connect.mobile.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calririo.connect.mobile.uep.AbstractDeviceRegistrationReceiver;

/**
 * Implements the GCM token registration by extending the
 * AbstractDeviceRegistrationReceiver class.
 *
 * @see com.calririo.connect.mobile.uep.AbstractDeviceRegistrationReceiver
 */
public class UEPDeviceRegistrationReceiver extends AbstractDeviceRegistrationReceiver {

    /**
     * Logging method when the Gateway token is successfully registered in the UEP.
     *
     * @param context The context in which the Gateway should run.
     * @param intent  The intent to react to.
     */
    @Override
    public void onTokenRegistered(Context context, Intent intent) {
        Log.v("ConnectMe", "GCM token registered in the UEP.");
    }

    /**
     * Logging method when an error occurs while registering the GCM token in the
     * UEP.
     *
     * @param context The context in which the Gateway should run.
     * @param intent  The intent to react to.
     */
    @Override
    public void onTokenRegistrationFailure(Context context, Intent intent) {
        Log.v("ConnectMe", "Failed to register the GCM token in the UEP.");
    }

}
