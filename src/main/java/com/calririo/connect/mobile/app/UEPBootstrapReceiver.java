package com.calririo.connect.mobile.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calririo.connect.mobile.gcm.RegistrationService;
import com.calririo.connect.mobile.uep.AbstractBootstrapReceiver;

/**
 * This class extends the AbstractBootstrapReceiver and responds to the bootstrap operation.
 *
 * @see com.calririo.connect.mobile.uep.AbstractBootstrapReceiver
 */
public class UEPBootstrapReceiver extends AbstractBootstrapReceiver {

    /**
     * The bootstrapping operation succeeded. At this stage, the RegistrationService
     * is started with the received gateway.
     *
     * @param context Context
     * @param intent  Intent
     * @param gateway String
     */
    @Override
    public void onBootstrapSuccess(Context context, Intent intent, String gateway) {
        Log.v("ConnectMe", "Bootstrap success. Gateway: " + gateway);

        context.startService(new Intent(context, RegistrationService.class)
                .putExtras(intent.getExtras())
                .putExtra("gateway", gateway));
    }

    /**
     * In case of failure of the bootstrapping operation, the failure is logged.
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onBootstrapFailure(Context context, Intent intent) {
        Log.v("ConnectMe", "Bootstrap failure.");
        // Nothing to do.
    }
}
