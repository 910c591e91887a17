package com.calririo.connect.mobile.http;

import java.io.IOException;

/**
 * One HTTP request to the UEP: headers and body are set first, then reading the code sends it.
 */
public interface HTTPRequest {

    void setHeader(String name, String value);

    void setContentType(String contentType);

    void setBasicAuth(String userName, String password);

    void setRealm(String realm);

    void setInput(String input) throws IOException;

    int getCode() throws IOException;

    String getOutput() throws IOException;

    String getResponseHeader(String name);
}
