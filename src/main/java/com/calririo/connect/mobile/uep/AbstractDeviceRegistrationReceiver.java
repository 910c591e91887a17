/*
 * Splits the token-registration broadcast on its "status" extra into onTokenRegistered or
 * onTokenRegistrationFailure, which subclasses implement.
 */
package com.calririo.connect.mobile.uep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class AbstractDeviceRegistrationReceiver extends BroadcastReceiver {
    /**
     * Action DeviceRegistrationService sets on its result broadcasts.
     */
    public static final String RECEIVER_ACTION = "com.calririo.connect.mobile.uep.action.TOKEN_REGISTERED";

    public void onReceive(Context context, Intent intent) {
        // A missing "status" extra reads as false, so the failure callback runs.
        if(intent.getBooleanExtra("status", false))  {
            this.onTokenRegistered(context, intent);
        } else {
            this.onTokenRegistrationFailure(context, intent);
        }
    }

    public abstract void onTokenRegistered(Context context, Intent intent);

    public abstract void onTokenRegistrationFailure(Context context, Intent intent);
}
