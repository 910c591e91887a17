package com.calririo.connect.mobile.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.calririo.connect.mobile.R;
import com.calririo.connect.mobile.auth.AbstractAuthenticationReceiver;
import com.calririo.connect.mobile.uep.BootstrapService;

/**
 * Listener for background authentication operations that need to respond
 * differently according to the underlying response result.
 *
 */
public class UEPAuthenticationReceiver extends AbstractAuthenticationReceiver {

    /**
     * Nothing to do while the authentication is processing.
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onAuthenticationProcessing(Context context, Intent intent) {
    }

    /**
     * In the case of a successful authentication, the application stores the UEP URL and the
     * selected realm in the shared preferences and starts the bootstrap.
     *
     * @param context Context
     * @param intent  Intent
     * @param user    String
     */
    @Override
    public void onAuthenticationSuccess(Context context, Intent intent, String user) {
        Log.v("ConnectMe", "Authentication success: " + user);

        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preferences_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

        sharedPrefEditor.putString("uep", intent.getStringExtra("uep"));
        if (!TextUtils.isEmpty(intent.getStringExtra("realm"))) {
            sharedPrefEditor.putString("realm", intent.getStringExtra("realm"));
        }
        sharedPrefEditor.apply();

        context.startService(new Intent(context, BootstrapService.class)
                .putExtras(intent.getExtras())
                .putExtra("user_id", user));
    }

    /**
     * When the authentication waits for a realm, the realm selection activity is shown
     * so the user can pick one.
     *
     * @param context Context
     * @param intent  Intent
     * @param realms  String[]
     */
    @Override
    public void onAuthenticationPending(Context context, Intent intent, String[] realms) {
        context.startActivity(new Intent(context, UEPSelectorActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtras(intent.getExtras()));
    }

    /**
     * Use this method as a callback when the authentication with the UEP failed.
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onAuthenticationFailure(Context context, Intent intent) {
        Log.v("ConnectMe", "Authentication failure");
    }

    /**
     * Use this method as a callback when the authentication with the UEP ended
     * with an error.
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onAuthenticationError(Context context, Intent intent) {
        Log.v("ConnectMe", "Authentication error");
    }
}
