/*
 * Holds the key names shared by intents, broadcasts and shared preferences. A sender and its
 * receiver must use the same constant for an extra to be found.
 */
package com.calririo.connect.mobile.common;

public class Extra {

    public static final String AUTO_LOGIN = "auto_login";
    public static final String GATEWAY = "gateway";
    public final static String STATUS = "status";
    public final static String REALMS = "realms";
    public final static String REALM = "realm";
    public final static String USER_ID = "user_id";
    public final static String TOKEN = "token";
    public final static String ERROR = "error";
    /**
     * Used both as the preferences key for the server base URL and as the notification extra that
     * holds an in-app path.
     */
    public final static String UEP = "uep";

}
