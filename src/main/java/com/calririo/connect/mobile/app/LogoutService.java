package com.calririo.connect.mobile.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.calririo.connect.mobile.R;
import com.calririo.connect.mobile.gcm.UnRegistrationService;

/**
 * Log-out operation for the Gateway demo application
 *
 */

public class LogoutService extends IntentService {

    private static final String TAG = "LogoutService";

    /**
     * Default constructor of the log-out service.
     */
    public LogoutService() {
        super("LogoutService");
    }

    /**
     * Removes the bound account from the device, starts the unregistration of the Gateway
     * token and clears the stored log-in data.
     *
     * @param intent Intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        AccountManager accountManager = AccountManager.get(getBaseContext());

        // Remove the first bound account from the account manager.

        Account[] results = accountManager.getAccountsByType(getString(R.string.account_type));

        if (results.length > 0) {
            Account account = results[0];

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                accountManager.removeAccount(account, null, null, null);
            else
                accountManager.removeAccount(account, null, null);
        }

        // Start the unregistration service.

        startService(new Intent(this, UnRegistrationService.class).putExtras(intent.getExtras()));

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preferences_file_key), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("uep");
        editor.remove("realm");
        editor.remove("user_id");
        editor.apply();

        // Finally, the application brings back the login screen.

        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtras(intent.getExtras()));
    }
}
