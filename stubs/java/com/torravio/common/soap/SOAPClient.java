// Stand-in for the Torravio platform's SOAPClient: a real HTTP POST of a SOAP envelope, answering the response body.
package com.torravio.common.soap;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class SOAPClient {

    private static SOAPClient instance;

    private SOAPClient() {
    }

    public static synchronized SOAPClient getInstance() {
        if (instance == null) {
            instance = new SOAPClient();
        }
        return instance;
    }

    /** POSTs the envelope (SOAP 1.1) and answers the response body. */
    public String soapSendReal(String endpoint, String envelope) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        connection.setRequestProperty("SOAPAction", "\"\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(envelope.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
