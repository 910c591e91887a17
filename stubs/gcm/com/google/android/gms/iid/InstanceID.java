/*
 * Stand-in for Google's InstanceID (play-services-gcm can't be had here), with only the members
 * the app calls. The instance id is kept in the app's SharedPreferences; a token is computed from
 * that id, the sender and the scope, so it stays the same until deleteInstanceID() forgets the id.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.UUID;

public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.iid";
    private static final String ID = "id";

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String id = preferences.getString(ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(ID, id).commit();
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((id + "/" + authorizedEntity + "/" + scope).getBytes("UTF-8"));
            return id + ":" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void deleteInstanceID() {
        preferences.edit().remove(ID).commit();
    }
}
