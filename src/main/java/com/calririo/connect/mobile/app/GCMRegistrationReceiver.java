package com.calririo.connect.mobile.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calririo.connect.mobile.gcm.AbstractRegistrationReceiver;
import com.calririo.connect.mobile.uep.DeviceRegistrationService;

/**
 * Specialization of the AbstractRegistrationReceiver that notifies the UEP of 
 * the Gateway device token.
 *
 */
public class GCMRegistrationReceiver extends AbstractRegistrationReceiver {

    /**
     * Notifies the UEP of the client Gateway token by starting the
     * {@link com.calririo.connect.mobile.uep.DeviceRegistrationService DeviceRegistrationService}.
     * 
     * @param context  Context The context in which the Gateway should run.
     * @param intent   Intent  The intent to react to.
     * @param token    String  The Gateway token.
     */
    @Override
    public void onReceiveToken(Context context, Intent intent, String token) {
        Log.v("ConnectMe", "GCM token received. Preparing to register it the GCM gateway.");
        context.startService(
                new Intent(context, DeviceRegistrationService.class)
                        .putExtras(intent.getExtras())
                        .putExtra("token", token));
    }

    /**
     * Failure of obtaining the Gateway token.
     *
     * @param context Context The context in which the Gateway should run.
     * @param intent  Intent  The intent to react to.
     */
    @Override
    public void onReceiveError(Context context, Intent intent) {
        Log.v("ConnectMe", "Failure to receive the GCM token.");
        // Nothing to do here.
    }

}
