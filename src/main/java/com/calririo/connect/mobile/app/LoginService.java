/*
 * Runs login requests on the IntentService worker thread. When an account of the app's type exists
 * and both a UEP URL and a user id are stored, it asks the AccountManager for a token for that
 * account. It reports the outcome as AUTHENTICATION_COMPLETED broadcasts limited to this package:
 * status 102 before the request, then 200 with the token and account data, or 500 on any failure.
 * Otherwise it passes the request's extras on to AuthenticationService for a full authentication.
 */
package com.calririo.connect.mobile.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calririo.connect.mobile.R;
import com.calririo.connect.mobile.auth.AuthenticationService;

/**
 * Log-in operation for the Gateway demo application 
 *
 */
public class LoginService extends IntentService {

    private static final String TAG = "LoginService";

    /**
     * Default constructor of the log-in service.  
     */
    public LoginService() {
        super("LoginService");
    }

    /**
     * Authenticate the client app to the UEP to get an authentication token. When the user
     * has already been authenticated in the UEP, no UI will be shown and the authentication
     * token will be returned immediately.
     *
     * @param intent Intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preferences_file_key), Context.MODE_PRIVATE);

        String uep = sharedPref.getString("uep", "");

        String realm;
        // A missing or empty realm extra falls back to the stored realm, which may also be absent
        // and so null.
        if (TextUtils.isEmpty(intent.getStringExtra("realm"))) {
            realm = sharedPref.getString("realm", null);
        } else {
            realm = intent.getStringExtra("realm");
        }

        String user_id = sharedPref.getString("user_id", "");


        AccountManager accountManager = AccountManager.get(getBaseContext());
        Account[] results = accountManager.getAccountsByType(getString(R.string.account_type));

        // All three must hold; a missing account, UEP URL or user id sends the request to
        // AuthenticationService instead.
        if (results.length > 0 && !TextUtils.isEmpty(uep) && !TextUtils.isEmpty(user_id)) {

            Log.v("ConnectMe", "An account is already registered. Attempting to obtain token. (realm=" + realm + ")");

            // Status 102 is sent before the blocking token request, so listeners can react while
            // it runs.
            sendBroadcast(new Intent()
                    .setAction("com.calririo.connect.mobile.uep.action.AUTHENTICATION_COMPLETED")
                    .setPackage(getPackageName())
                    .putExtra("status", 102));

            Bundle options = new Bundle();
            options.putString("uep", uep);
            options.putString("realm", realm);

            // With several accounts of this type, only the first is used.
            Account account = results[0]; // Retrieve the first known bound account.
            // No callback or handler is given, so the result is read through the blocking
            // getResult call, which runs on this service's worker thread.
            AccountManagerFuture<Bundle> result = accountManager.getAuthToken(
                    account,
                    "Full Access",
                    options,
                    true,
                    null,
                    null);

            try {
                String token = result.getResult().getString("authtoken");
                // An empty token is turned into an exception so that it takes the same status 500
                // path as AccountManager errors.
                if (TextUtils.isEmpty(token))
                    throw new Exception("Failed to obtain a valid authentication token from the account manager for account: '" + account.name + "'");

                sendBroadcast(new Intent()
                        .setAction("com.calririo.connect.mobile.uep.action.AUTHENTICATION_COMPLETED")
                        .setPackage(getPackageName())
                        .putExtra("status", 200)
                        .putExtra("accountType", getString(R.string.account_type))
                        .putExtra("authtoken", token)
                        .putExtra("authAccount", account.name)
                        .putExtra("user_id", user_id)
                        .putExtra("uep", uep)
                        .putExtra("realm", realm));
            } catch (Exception e) {
                Log.e("ConnectMe", e.getMessage(), e);

                sendBroadcast(new Intent()
                        .setAction("com.calririo.connect.mobile.uep.action.AUTHENTICATION_COMPLETED")
                        .setPackage(getPackageName())
                        .putExtra("status", 500));
            }

        } else {

            // The caller's extras are passed on unchanged, such as the uep, authAccount and
            // password set by LoginActivity.onClick.
            startService(new Intent(this, AuthenticationService.class)
                    .putExtras(intent.getExtras()));
        }
    }
}
