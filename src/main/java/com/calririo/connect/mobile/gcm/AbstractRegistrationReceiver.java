/*
 * Dispatches the TOKEN_RECEIVED broadcast from RegistrationService. A boolean STATUS of true
 * delivers the TOKEN extra to onReceiveToken; false or a missing STATUS goes to onReceiveError.
 */
package com.calririo.connect.mobile.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calririo.connect.mobile.common.Extra;

public abstract class AbstractRegistrationReceiver extends BroadcastReceiver {

    /**
     * Matches the action RegistrationService hardcodes.
     */
    public static final String RECEIVER_ACTION = "com.calririo.connect.mobile.gcm.action.TOKEN_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getBooleanExtra(Extra.STATUS, false)) {
            onReceiveToken(context, intent, intent.getStringExtra(Extra.TOKEN));
        } else {
            onReceiveError(context, intent);
        }
    }

    protected abstract void onReceiveToken(Context context, Intent intent, String token);
    protected abstract void onReceiveError(Context context, Intent intent);

}
