/*
 * Splits the token-clearing broadcast on its "status" extra into onTokenCleared or
 * onTokenClearFailure, both protected and left to subclasses.
 */
package com.calririo.connect.mobile.uep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class AbstractDeviceUnRegistrationReceiver extends BroadcastReceiver {
    /**
     * Action DeviceUnregistrationService sets on its result broadcasts.
     */
    public static final String RECEIVER_ACTION = "com.calririo.connect.mobile.uep.action.TOKEN_CLEARED";

    public void onReceive(Context context, Intent intent) {
        // Without a "status" extra the failure callback runs.
        if(intent.getBooleanExtra("status", false))  {
            this.onTokenCleared(context, intent);
        } else {
            this.onTokenClearFailure(context, intent);
        }
    }

    protected abstract void onTokenCleared(Context context, Intent intent);

    protected abstract void onTokenClearFailure(Context context, Intent intent);
}
