// Stand-in for the Torravio platform's SOAPClient: posts a SOAP envelope to an endpoint and returns the answer.
package com.torravio.common.soap;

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

    public String soapSendReal(String endpoint, String envelope) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
