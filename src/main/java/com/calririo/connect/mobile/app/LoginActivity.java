package com.calririo.connect.mobile.app;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calririo.connect.mobile.Manifest;
import com.calririo.connect.mobile.R;
import com.calririo.connect.mobile.auth.AbstractAuthenticationReceiver;
import com.calririo.connect.mobile.uep.AbstractBootstrapReceiver;
import com.calririo.connect.mobile.uep.AbstractDeviceRegistrationReceiver;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Login screen of the sample application. The activity shows visually when the user
 * needs to authenticate the application with his UEP to get a GCM token.
 * For simplicity reasons, the activity also acts as the application's main screen
 * when the Android device is not yet bound to an Android account.
 *  
 */
@SuppressLint("CommitPrefEdits")
public class LoginActivity extends AccountAuthenticatorActivity implements View.OnClickListener {

    private static final int ERR_CODE_NO_ERROR = 0;
    private static final int ERR_CODE_TOKEN_REGISTRATION = 1;
    private static final int ERR_CODE_AUTHENTICATION = 2;
    private static final int ERR_CODE_BOOTSTRAP = 4;

    private EditText editTextUserUep;
    private EditText editTextUserName;
    private EditText editTextUserPass;
    private TextView textViewError;

    private AccountManager accountManager;

    private LoginAuthenticationReceiver lar = null;
    private LoginBootstrapReceiver lbr = null;
    private LoginDeviceRegistrationReceiver ldrr = null;

    private static final int errorColor = Color.argb(100, 255, 0, 0);

    /**
     * Wrapper class to respond to the authentication operation. 
     */
    public class LoginAuthenticationReceiver extends AbstractAuthenticationReceiver {

        /**
         * While the authentication is processing, the wait screen is shown.
         *
         * @param context Context
         * @param intent  Intent
         */
        @Override
        public void onAuthenticationProcessing(Context context, Intent intent) {
            context.startActivity(new Intent(context, WaitActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtras(intent.getExtras()));
        }

        /**
         * If the authentication with the UEP succeeded, the user id is stored
         * in the shared preferences.
         *
         * @param context Context
         * @param intent  Intent
         * @param user    String
         */
        @Override
        public void onAuthenticationSuccess(Context context, Intent intent, String user) {
            SharedPreferences sharedPref = getSharedPreferences(
                    getString(R.string.preferences_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("user_id", user);
            editor.commit();
        }

        /**
         * Nothing to do here when the authentication waits for a realm selection.
         *
         * @param context Context
         * @param intent  Intent
         * @param realms  String[]
         */
        @Override
        public void onAuthenticationPending(Context context, Intent intent, String[] realms) {
        }

        /**
         * If the authentication with the UEP failed, we will show back the login activity and display
         * an error message to the user.
         *
         * @param context Context
         * @param intent  Intent
         */
        @Override
        public void onAuthenticationFailure(Context context, Intent intent) {
            SharedPreferences sharedPref = getSharedPreferences(
                    getString(R.string.preferences_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("realm");
            editor.remove("user_id");
            editor.commit();

            context.startActivity(new Intent(context, LoginActivity.class)
                    .putExtra("auto_login", false)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtras(intent.getExtras())
                    .putExtra("error", LoginActivity.ERR_CODE_AUTHENTICATION));

        }

        /**
         * In case of error, the login activity is brought back to the foreground and an error message
         * is displayed to the user.
         *
         * @param context Context
         * @param intent  Intent
         */
        @Override
        public void onAuthenticationError(Context context, Intent intent) {
            SharedPreferences sharedPref = getSharedPreferences(
                    getString(R.string.preferences_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("realm");
            editor.remove("user_id");
            editor.commit();

            context.startActivity(new Intent(context, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtras(intent.getExtras())
                    .putExtra("error", LoginActivity.ERR_CODE_AUTHENTICATION));

        }
    }

    /**
     * Wrapper class to respond to the Gateway registration in the UEP.
     */
    public class LoginBootstrapReceiver extends AbstractBootstrapReceiver {

        /**
         * Nothing to do here on a successful bootstrapping.
         *
         * @param context Context
         * @param intent  Intent
         * @param gateway String
         */
        @Override
        public void onBootstrapSuccess(Context context, Intent intent, String gateway) {
        }

        /**
         * In case of failure, the activity comes back to the foreground and an error message is shown.
         *
         * @param context Context
         * @param intent  Intent
         */
        @Override
        public void onBootstrapFailure(Context context, Intent intent) {
            SharedPreferences sharedPref = getSharedPreferences(
                    getString(R.string.preferences_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("realm");
            editor.remove("user_id");
            editor.commit();

            context.startActivity(new Intent(context, LoginActivity.class)
                    .putExtra("auto_login", false)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtras(intent.getExtras())
                    .putExtra("error", LoginActivity.ERR_CODE_BOOTSTRAP));
        }

    }


    /**
     * The application must display a login page when no account can yet be found on the device.
     * The second requirement to show the activity is that the device needs the user to authenticate
     * himself to get rid of an error.
     *
     * @param savedStateInstance Bundle
     */
    @Override
    protected void onCreate(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);

        boolean allowAuto = true;
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preferences_file_key), Context.MODE_PRIVATE);

        String uep = sharedPref.getString("uep", "");
        String username = sharedPref.getString("user_id", "");
        if (TextUtils.isEmpty(uep)) {
            Log.v("ConnectMe", "UEP API url was not defined.");
            allowAuto = false;
        }

        if (TextUtils.isEmpty(username)) {
            Log.v("ConnectMe", "User ID was not defined.");
            allowAuto = false;
        }

        allowAuto = getIntent().getBooleanExtra("auto_login", allowAuto);

        accountManager = AccountManager.get(getBaseContext());
        Account[] results = accountManager.getAccountsByType(getString(R.string.account_type));

        if (results.length == 0) {
            Log.v("ConnectMe", "No accounts found.");
            allowAuto = false;
        }

        if (lar == null) {
            lar = new LoginAuthenticationReceiver();
            IntentFilter filterLAR = new IntentFilter();
            filterLAR.addAction("com.calririo.connect.mobile.uep.action.AUTHENTICATION_COMPLETED");
            registerReceiver(lar, filterLAR, Manifest.permission.C2D_MESSAGE, null);
        }

        if (lbr == null) {
            lbr = new LoginBootstrapReceiver();
            IntentFilter filterLBR = new IntentFilter();
            filterLBR.addAction("com.calririo.connect.mobile.uep.action.BOOTSTRAP_COMPLETED");
            registerReceiver(lbr, filterLBR, Manifest.permission.C2D_MESSAGE, null);
        }

        if (ldrr == null) {
            ldrr = new LoginDeviceRegistrationReceiver();
            IntentFilter filterLDRR = new IntentFilter();
            filterLDRR.addAction("com.calririo.connect.mobile.uep.action.TOKEN_REGISTERED");
            registerReceiver(ldrr, filterLDRR, Manifest.permission.C2D_MESSAGE, null);
        }

        if (allowAuto) {
            Log.v("ConnectMe", "Bypassing login screen");
            this.startService(new Intent(this, LoginService.class));

            return;
        }

        setContentView(R.layout.activity_login);
        Button button = (Button) findViewById(R.id.login);
        editTextUserUep = (EditText) findViewById(R.id.uep);
        editTextUserName = (EditText) findViewById(R.id.user);
        editTextUserPass = (EditText) findViewById(R.id.password);
        textViewError = (TextView) findViewById(R.id.error);

        if (!TextUtils.isEmpty(uep)) {
            editTextUserUep.setText(uep);
        }

        String accountName = getIntent().getStringExtra("authAccount");
        if (!TextUtils.isEmpty(accountName)) {
            editTextUserName.setText(accountName);
        }

        button.setOnClickListener(this);

        int error = getIntent().getIntExtra("error", ERR_CODE_NO_ERROR);
        switch (error) {
            case ERR_CODE_NO_ERROR:
                hideError();
                break;
            case ERR_CODE_TOKEN_REGISTRATION:
                displayError(getString(R.string.activity_login_error_registration));
                break;
            case ERR_CODE_AUTHENTICATION:
                displayError(getString(R.string.activity_login_error_authentication));
                break;
            case ERR_CODE_BOOTSTRAP:
                displayError(getString(R.string.activity_login_error_bootstrap));
                break;
        }
    }

    /**
     * Unregisters the broadcast receivers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (lar != null) unregisterReceiver(lar);
        if (lbr != null) unregisterReceiver(lbr);
        if (ldrr != null) unregisterReceiver(ldrr);
    }

    /**
     * A click on the button validates the form and starts the log-in with the UEP.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View view) {

        final String uepUrl = editTextUserUep.getText().toString();
        final String userName = editTextUserName.getText().toString();
        final String userPass = editTextUserPass.getText().toString();

        URL uep = null;

        boolean valid = true;

        editTextUserUep.setBackgroundColor(Color.TRANSPARENT);
        editTextUserName.setBackgroundColor(Color.TRANSPARENT);
        editTextUserPass.setBackgroundColor(Color.TRANSPARENT);
        if (TextUtils.isEmpty(uepUrl)) {
            editTextUserUep.setBackgroundColor(errorColor);
            valid = false;
        }
        if (TextUtils.isEmpty(userName)) {
            editTextUserName.setBackgroundColor(errorColor);
            valid = false;
        }
        if (TextUtils.isEmpty(userPass)) {
            editTextUserPass.setBackgroundColor(errorColor);
            valid = false;
        }

        try {
            if (!uepUrl.startsWith("https://") && !uepUrl.startsWith("http://")) {
                uep = new URL("https://" + uepUrl);
                editTextUserUep.setText("https://" + uepUrl);
            } else {
                uep = new URL(uepUrl);
                // Credentials are sent in cleartext over http, so only a UEP on this device keeps it.
                if ("http".equals(uep.getProtocol()) && !uep.getHost().matches("localhost|127(\\.\\d+){3}")) {
                    uep = new URL("https", uep.getHost(), uep.getPort(), uep.getFile());
                    editTextUserUep.setText(uep.toString());
                }
            }
        } catch (MalformedURLException e) {
            Log.v("ConnectMe", e.getMessage(), e);
            valid = false;
        }

        if (valid) {

            SharedPreferences sharedPref = getSharedPreferences(
                    getString(R.string.preferences_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("uep", uep.toString());
            editor.commit();

            startService(new Intent(this, LoginService.class)
                    .putExtra("uep", uep.toString())
                    .putExtra("authAccount", userName)
                    .putExtra("password", userPass));
        }
    }

    /**
     * Method for displaying an error message on the login view.
     *
     * @param error Error string to display
     */
    private void displayError(String error) {
        textViewError.setText(error);
        textViewError.setVisibility(View.VISIBLE);
    }

    /**
     * Method for removing an error message from the view.
     */
    private void hideError() {
        textViewError.setText("");
        textViewError.setVisibility(View.INVISIBLE);
    }

    private void finishLogin(Intent intent) {
        String accountId = intent.getStringExtra("authAccount");
        String accountPw = intent.getStringExtra("password");

        Account account = null;
        Account[] accounts = accountManager.getAccountsByType(getString(R.string.account_type));
        for (Account a : accounts) {
            if (a.name.equals(accountId)) {
                account = a;
                break;
            }
        }
        if (null == account) {
            account = new Account(accountId, getString(R.string.account_type));
            String authToken = intent.getStringExtra("authtoken");
            String authTokenType = "Full Access";
            accountManager.addAccountExplicitly(account, accountPw, null);
            accountManager.setAuthToken(account, authTokenType, authToken);
        } else {
            if (!TextUtils.isEmpty(accountPw)) accountManager.setPassword(account, accountPw);
        }
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Wrapper class to respond to the GCM token registration in the UEP.
     */
    public class LoginDeviceRegistrationReceiver extends AbstractDeviceRegistrationReceiver {

        /**
         * This method is called when we completed a successful GCM registration in the UEP.
         *
         * @param context Context
         * @param intent  Intent
         */
        @Override
        public void onTokenRegistered(Context context, Intent intent) {
            LoginActivity.this.finishLogin(intent);
            context.startActivity(new Intent(context, DashboardActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtras(intent.getExtras()));
        }

        /**
         * This method is called in case of error during the GCM registration in the UEP.
         *
         * @param context Context
         * @param intent  Intent
         */
        @Override
        public void onTokenRegistrationFailure(Context context, Intent intent) {
            context.startActivity(new Intent(context, LoginActivity.class)
                    .putExtra("auto_login", false)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtras(intent.getExtras())
                    .putExtra("error", LoginActivity.ERR_CODE_TOKEN_REGISTRATION));
        }
    }

}
