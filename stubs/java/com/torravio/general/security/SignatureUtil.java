// Stand-in for the Torravio platform's SignatureUtil: signs an XML file (XAdES) with a key from a keystore.
package com.torravio.general.security;

public class SignatureUtil {

    private final String keystoreType;
    private final String keystorePath;
    private final String keystorePassword;
    private final String privateKeyPassword;
    private final String alias;

    public SignatureUtil(String keystoreType, String keystorePath, String keystorePassword, String privateKeyPassword,
            String alias) throws Exception {
        this.keystoreType = keystoreType;
        this.keystorePath = keystorePath;
        this.keystorePassword = keystorePassword;
        this.privateKeyPassword = privateKeyPassword;
        this.alias = alias;
    }

    public void processXMLString(String source, String target) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
