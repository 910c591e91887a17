/*
 * Turns an authentication-completed broadcast into exactly one of five callbacks, chosen by its
 * integer STATUS extra. Subclasses supply the callbacks. Because onReceive is final, they cannot
 * change the dispatch.
 */
package com.calririo.connect.mobile.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calririo.connect.mobile.common.Extra;

public abstract class AbstractAuthenticationReceiver extends BroadcastReceiver {

    /**
     * Matches the action string that AuthenticationService hardcodes on every broadcast it sends.
     */
    public static final String RECEIVER_ACTION = "com.calririo.connect.mobile.uep.action.AUTHENTICATION_COMPLETED";

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing STATUS defaults to 500, so it ends in onAuthenticationError, as does any
        // unlisted code such as 400 or 500.
        switch(intent.getIntExtra(Extra.STATUS, 500)) {
            case 401: onAuthenticationFailure(context, intent); break;
            case 102: onAuthenticationProcessing(context, intent); break;
            case 200: onAuthenticationSuccess(context, intent, intent.getStringExtra(Extra.USER_ID)); break;
            // 403 is the case where the server offered realms to choose from, passed on here as
            // the REALMS array.
            case 403: onAuthenticationPending(context, intent, intent.getStringArrayExtra(Extra.REALMS)); break;
            default: onAuthenticationError(context, intent); break;
        }
    }

    public abstract void onAuthenticationProcessing(Context context, Intent intent);
    public abstract void onAuthenticationError(Context context, Intent intent);
    public abstract void onAuthenticationFailure(Context context, Intent intent);
    public abstract void onAuthenticationPending(Context context, Intent intent, String[] realms);
    public abstract void onAuthenticationSuccess(Context context, Intent intent, String userId);
}
