/*
 * Dispatches the TOKEN_CLEARED broadcast from UnRegistrationService. A boolean STATUS of true
 * calls onReceiveToken; false or a missing STATUS calls onReceiveError.
 */
package com.calririo.connect.mobile.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calririo.connect.mobile.common.Extra;

public abstract class AbstractUnRegistrationReceiver extends BroadcastReceiver {

    public static final String RECEIVER_ACTION = "com.calririo.connect.mobile.gcm.action.TOKEN_CLEARED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getBooleanExtra(Extra.STATUS, false)) {
            // UnRegistrationService never adds TOKEN, so this is null unless the original request
            // extras carried one.
            onReceiveToken(context, intent, intent.getStringExtra(Extra.TOKEN));
        } else {
            onReceiveError(context, intent);
        }
    }

    protected abstract void onReceiveToken(Context context, Intent intent, String token);
    protected abstract void onReceiveError(Context context, Intent intent);

}
