/*
 * Sends one GET over an HttpURLConnection. Headers, the content type, the Basic credentials and
 * the realm all become request properties. The request goes out when getCode or getOutput first
 * reads the response, so every setter must run before those. setInput always throws, because a GET
 * carries no body.
 */
package com.calririo.connect.mobile.http;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class HTTPGetRequest implements HTTPRequest {

    /**
     * The header that carries the realm chosen at log-in.
     */
    public static final String REALM_HEADER = "X-UEP-Realm";

    protected final HttpURLConnection connection;

    public HTTPGetRequest(URL url) throws IOException {
        // openConnection does not connect yet, and the cast fails for a URL that is neither http
        // nor https.
        connection = (HttpURLConnection) url.openConnection();
    }

    @Override
    public void setHeader(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    @Override
    public void setContentType(String contentType) {
        setHeader("Content-Type", contentType);
    }

    @Override
    public void setBasicAuth(String userName, String password) {
        String credentials = userName + ":" + password;
        // NO_WRAP keeps the Base64 on one line, so the header value holds no line break;
        // "alice:secret" becomes "Basic " followed by its Base64.
        setHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
    }

    @Override
    public void setRealm(String realm) {
        setHeader(REALM_HEADER, realm);
    }

    @Override
    public void setInput(String input) throws IOException {
        throw new ProtocolException("A GET request has no body");
    }

    @Override
    public int getCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public String getOutput() throws IOException {
        StringBuilder output = new StringBuilder();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                // A '\n' goes after every line, so a non-empty body always ends with one, and an
                // empty body gives "".
                output.append(line).append('\n');
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return output.toString();
    }

    @Override
    public String getResponseHeader(String name) {
        return connection.getHeaderField(name);
    }
}
