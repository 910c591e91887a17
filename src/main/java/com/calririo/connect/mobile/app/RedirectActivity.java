package com.calririo.connect.mobile.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;

import com.calririo.connect.mobile.R;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This activity allows you to redirect the application to a mail, chat or voice notification page.
 */
public class RedirectActivity extends Activity {

    /**
     * Initialize the activity and display the empty contents.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redirect);
    }

    /**
     * The role of this activity is to instruct the Android device about how to
     * display the UEP GUI to the user. The given link is either an absolute URI
     * or a relative URL resolved against the currently known UEP URL.
     * This redirection to any URI is especially useful for "connected"
     * notifications (email, chat and voice).
     */
    @Override
    protected void onResume() {
        super.onResume();

        Context context = getApplicationContext();

        SharedPreferences sharedPref = context.getSharedPreferences(
                getString(R.string.preferences_file_key), Context.MODE_PRIVATE);

        String localUri = getIntent().getStringExtra("uep");
        String currentUri = sharedPref.getString("uep", null);

        Uri uri = buildRedirectUri(localUri, currentUri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (uri != null) {
            intent.setData(uri);
            // Display the UEP through Chrome when it is available; switch to the native browser
            // when Chrome is not installed on this device.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            intent.setPackage("com.android.chrome");
            Log.v("NOTIFICATION", "Redirecting user to: " + uri + " due to " + getIntent().getAction());

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException noChrome) {
                intent.setPackage(null); // open with native browser instead.
                context.startActivity(intent);
            }
        } else {
            Log.v("NOTIFICATION", "No redirect URL and no default URL to redirect to.");
            // Nothing to do.
        }
    }

    /**
     * Syntactically validate the given URI to make sure that another application can handle it correctly.
     *
     * @param redirect Requested URI to validate
     * @param previous Previous URL and UEP domain
     * @return An Uri pointer suited for use in an implicit intent
     */
    private Uri buildRedirectUri(String redirect, String previous) {
        Uri result = redirect != null ? Uri.parse(redirect) : null;
        if (isPartialRedirect(result)) {
            Log.d("UEP", "A partial URI was given: " + redirect);
            try {
                result = Uri.parse(new URL(new URL(previous), redirect).toString());
            } catch (MalformedURLException e) {
                Log.e("UEP", "A partial URL was given, but malformed" + redirect);
                result = previous != null ? Uri.parse(previous) : null;
            }
        }

        return result;
    }

    /**
     * A partial redirect URI is a URI relative to a previous absolute URI.
     *
     * @param uri Uri to check
     * @return True when the URI is not an absolute URL pointing to an HTTP resource.
     */
    private boolean isPartialRedirect(Uri uri) {
        boolean partial = false;

        if (uri != null) {
            String protocol = uri.getScheme();
            partial = (!"https".equals(protocol) && !"http".equals(protocol));
        }

        return partial;
    }

}
