/*
 * Turns the inherited GET request into a POST whose body setInput writes as text, encoded with the
 * platform default charset.
 */
package com.calririo.connect.mobile.http;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;

public class HTTPPostRequest extends HTTPGetRequest {
    public HTTPPostRequest(URL url) throws IOException {
        super(url);

        connection.setRequestMethod("POST");
    }

    @Override
    public void setInput(String input) throws IOException {
        BufferedWriter out = null;
        // Output must be enabled before getOutputStream is called.
        connection.setDoOutput(true);
        try {
            out = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
            out.write(input);
        } finally {
            if(out != null) {
                out.close();
            }
        }
    }
}
