/*
 * When the instance ID token is refreshed, starts RegistrationService, which fetches a fresh token
 * and broadcasts it to the registration receivers.
 */
package com.calririo.connect.mobile.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class RegistrationRefreshService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        startService(new Intent(this, RegistrationService.class));
    }

}
