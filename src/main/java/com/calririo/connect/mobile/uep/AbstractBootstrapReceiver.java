/*
 * Dispatches the bootstrap result broadcast: a true "status" extra goes to onBootstrapSuccess with
 * the "gateway" extra, and anything else goes to onBootstrapFailure.
 */
package com.calririo.connect.mobile.uep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class AbstractBootstrapReceiver extends BroadcastReceiver {
    public static final String RECEIVER_ACTION = "com.calririo.connect.mobile.uep.action.BOOTSTRAP_COMPLETED";

    /**
     * Final, so subclasses cannot bypass the status check; a missing "status" extra defaults to
     * false and counts as failure.
     */
    public final void onReceive(Context context, Intent intent) {
        if(intent.getBooleanExtra("status", false))  {
            final String gateway = intent.getStringExtra("gateway");
            onBootstrapSuccess(context, intent, gateway);
        } else {
            this.onBootstrapFailure(context, intent);
        }
    }

    public abstract void onBootstrapSuccess(Context context, Intent intent, String gateway);

    public abstract void onBootstrapFailure(Context context, Intent intent);
}
