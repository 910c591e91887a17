/*
 * Performs one blocking HTTP GET with Basic credentials against a fixed route on the configured
 * server. It reports the result to registered listeners, and also returns the token. On 200 it
 * takes the session cookie, whose value before the dot is Base64-encoded JSON holding the user's
 * "extension". On 403 it reads the offered realms from WWW-Authenticate. Every other outcome,
 * including any exception, becomes a failure event.
 */
package com.calririo.connect.mobile.auth;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.calririo.connect.mobile.http.HTTPGetRequest;
import com.calririo.connect.mobile.http.HTTPRequest;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class BasicAuthentication {

    private static final String AUTH_ROUTE = "/auth/basic";
    /**
     * For the header Basic x realms="a;b", group 1 is "a;b", which is later split on ';' into
     * ["a","b"]. The header must begin with "Basic ".
     */
    private static final String REALMS_PATTERN = "^Basic .*realms=\"([^\"]*)\".*$";
    /**
     * matches() anchors this regex to the whole header, so the header must start with "session="
     * and have a ';' after the value. For "session=XXXX.sig; Path=/", group 1 is "XXXX.sig" and
     * group 2 is "XXXX".
     */
    private static final String SESSION_PATTERN = "session=((([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==))\\.[^;]*);.*";
    private final URL authUrl;
    private final String realm;
    private final String userName;
    private final String userPass;

    public BasicAuthentication(URL authUrl, String realm, String userName, String password) {
        this.authUrl = authUrl;
        this.realm = realm;
        this.userName = userName;
        this.userPass = password;
    }

    /**
     * Listeners are only ever appended, so registering one twice makes it fire twice.
     */
    private final List<AuthenticationSuccess> successListeners = new ArrayList<>();
    private final List<AuthenticationFailure> failureListeners = new ArrayList<>();

    /**
     * Returns the session token on success, and null on every failure path.
     */
    public String authenticate() {
        String token = null;
        try {
            final HTTPRequest request = new HTTPGetRequest(new URL(authUrl, AUTH_ROUTE));
            request.setBasicAuth(userName, userPass);
            // A realm is sent only once one has been chosen. The first attempt goes without one
            // and may get back 403 with a list of realms.
            if (!TextUtils.isEmpty(realm)) {
                request.setRealm(realm);
            }
            int httpCode = request.getCode();
            switch(httpCode) {
                case 200:
                    // If this header is absent, matcher(null) throws, and the catch block reports
                    // the result as 500.
                    String cookie = request.getResponseHeader("set-cookie");
                    Matcher cookieMatcher = Pattern.compile(SESSION_PATTERN).matcher(cookie);
                    if(cookieMatcher.matches()) {
                        // The token is the whole cookie value, including the part after the dot.
                        token = cookieMatcher.group(1);
                        String userDetails = decodeBase64(cookieMatcher.group(2));
                        JSONObject jsonObject = new JSONObject(userDetails);
                        // A payload without "extension" makes getString throw, which turns this
                        // success into a 500 failure.
                        String userId = jsonObject.getString("extension");
                        for (AuthenticationSuccess listener : successListeners) {
                            listener.event(token, userId);
                        }
                    } else {
                        Log.e("AUTH", "Authentication request did not return a 'set-cookie' header.");
                        for (AuthenticationFailure listener : failureListeners) {
                            listener.event(HttpURLConnection.HTTP_INTERNAL_ERROR, null);
                        }
                    }
                    break;
                case 403:
                    // A 403 is passed on as 403 only when the header lists realms; without that
                    // header, or when it does not match, it becomes 500.
                    Log.v("AUTH", "Failure to authenticate: " + httpCode);
                    String authenticateHeader = request.getResponseHeader("WWW-Authenticate");
                    if (authenticateHeader == null) {
                        for (AuthenticationFailure listener : failureListeners) {
                            listener.event(HttpURLConnection.HTTP_INTERNAL_ERROR, null);
                        }
                    } else {
                        Matcher matcher = Pattern.compile(REALMS_PATTERN).matcher(authenticateHeader);
                        if (matcher.matches()) {
                            for (AuthenticationFailure listener : failureListeners) {
                                listener.event(httpCode, matcher.group(1).split(";"));
                            }
                        } else {
                            for (AuthenticationFailure listener : failureListeners) {
                                listener.event(HttpURLConnection.HTTP_INTERNAL_ERROR, null);
                            }
                        }
                    }
                    break;
                default:
                    // Other codes are forwarded unchanged with null realms, so for example a 401
                    // reaches onAuthenticationFailure.
                    Log.e("AUTH", "Failure to authenticate: " + httpCode);
                    for (AuthenticationFailure listener : failureListeners) {
                        listener.event(httpCode, null);
                    }
                    break;
            }
        } catch (Exception exc) {
            // Exceptions thrown by success listeners are also caught here. In that case the
            // failure listeners fire after the success ones.
            for (AuthenticationFailure listener : failureListeners) {
                listener.event(HttpURLConnection.HTTP_INTERNAL_ERROR, null);
            }
            Log.e("AUTH", exc.getMessage(), exc);
            // The token may already be set when a later step throws, so it is reset to keep null
            // as the failure result.
            token = null;
        }
        return token;
    }

    /**
     * Returns "" if the bytes cannot be turned into a UTF-8 string. The JSON parse that follows
     * then throws, and that ends as a 500 failure.
     */
    private static String decodeBase64(String token) {
        String decodedString = "";
        byte[] dataDec = Base64.decode(token, Base64.DEFAULT);
        try {
            decodedString = new String(dataDec, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("AUTH", e.getMessage(), e);
        }
        return decodedString;
    }

    /**
     * Overloaded by listener type; together with the method below, this is the only way to
     * subscribe.
     */
    public void on(AuthenticationSuccess listener) {
        successListeners.add(listener);
    }

    public void on(AuthenticationFailure listener) {
        failureListeners.add(listener);
    }

    /**
     * Basic Authentication Listeners
     */
    private interface Listener {
    }

    public interface AuthenticationSuccess extends Listener {
        void event(String token, String userId);
    }

    public interface AuthenticationFailure extends Listener {
        void event(int status, String[] realms);
    }

}
