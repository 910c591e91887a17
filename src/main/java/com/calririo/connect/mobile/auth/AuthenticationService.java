/*
 * Handles each login request on the IntentService worker thread. It first broadcasts STATUS 102,
 * then reads the server base URL from private shared preferences and runs BasicAuthentication with
 * the realm, account and password from the intent's extras. The outcome is broadcast as 200, a
 * failure code or 400. Every broadcast is restricted to this package, uses the action
 * AbstractAuthenticationReceiver listens for, and carries the request's own extras plus STATUS.
 */
package com.calririo.connect.mobile.auth;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.calririo.connect.mobile.R;
import com.calririo.connect.mobile.common.Extra;

import java.net.MalformedURLException;
import java.net.URL;

public class AuthenticationService extends IntentService {

    private static final String TAG = "AuthenticationService";

    public AuthenticationService() {
        super("AuthenticationService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // These extras are copied into every broadcast so that receivers can see the request's
        // fields. Those fields can include an earlier REALMS array.
        final Bundle extras = intent.getExtras();
        // Processing is announced before any network work, so a receiver can show progress while
        // the request blocks.
        sendBroadcast(new Intent()
                .setAction("com.calririo.connect.mobile.uep.action.AUTHENTICATION_COMPLETED")
                .setPackage(getPackageName())
                .putExtras(extras)
                .putExtra(Extra.STATUS, 102));
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preferences_file_key), Context.MODE_PRIVATE);
        String authUrl = sharedPref.getString(Extra.UEP, null);
        // A missing or empty server URL gives 400 without any request being made.
        if(TextUtils.isEmpty(authUrl)) {
            sendBroadcast(new Intent()
                    .setAction("com.calririo.connect.mobile.uep.action.AUTHENTICATION_COMPLETED")
                    .setPackage(getPackageName())
                    .putExtras(extras)
                    .putExtra(Extra.STATUS, 400));
        } else {
            try {
                BasicAuthentication basicAuthentication = new BasicAuthentication(
                        new URL(authUrl),
                        extras.getString(Extra.REALM),
                        extras.getString("authAccount"),
                        extras.getString("password")
                );
                // Listeners must be registered before authenticate(), which invokes them
                // synchronously during the call; listeners added afterwards would never fire.
                basicAuthentication.on(new BasicAuthentication.AuthenticationSuccess() {
                    @Override
                    public void event(String token, String userId) {
                        sendBroadcast(new Intent()
                                .setAction("com.calririo.connect.mobile.uep.action.AUTHENTICATION_COMPLETED")
                                .setPackage(getPackageName())
                                .putExtras(extras)
                                .putExtra(Extra.STATUS, 200)
                                .putExtra(Extra.USER_ID, userId)
                                .putExtra("authtoken", token));
                    }
                });
                basicAuthentication.on(new BasicAuthentication.AuthenticationFailure() {
                    @Override
                    public void event(int reason, String[] realms) {
                        // This local intent shadows the method parameter of the same name.
                        Intent intent = new Intent()
                                .setAction("com.calririo.connect.mobile.uep.action.AUTHENTICATION_COMPLETED")
                                .setPackage(getPackageName())
                                .putExtras(extras)
                                .putExtra(Extra.STATUS, reason);
                        // Realms are only non-null for a 403 with a parsable WWW-Authenticate
                        // header. Otherwise any REALMS already in the request extras stays in
                        // place.
                        if (realms != null) {
                            intent.putExtra(Extra.REALMS, realms);
                        }
                        sendBroadcast(intent);
                    }
                });
                // The returned token is ignored here; results arrive only through the listeners
                // above.
                basicAuthentication.authenticate();
            } catch (MalformedURLException e) {
                // An unparsable stored URL is reported the same way as a missing one, as 400.
                sendBroadcast(new Intent()
                        .setAction("com.calririo.connect.mobile.uep.action.AUTHENTICATION_COMPLETED")
                        .setPackage(getPackageName())
                        .putExtras(extras)
                        .putExtra(Extra.STATUS, 400));
            }
        }
    }

}
