/*
 * Turns the inherited GET request into a DELETE that may carry a text body written by setInput.
 */
package com.calririo.connect.mobile.http;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;

public class HTTPDeleteRequest extends HTTPGetRequest {

    public HTTPDeleteRequest(URL url) throws IOException {
        super(url);

        connection.setRequestMethod("DELETE");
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
