// Stand-in for the Torravio platform's Base64OutputStream: Base64 text of bytes.
package com.torravio.common.base64;

public final class Base64OutputStream {

    private Base64OutputStream() {
    }

    public static String codificar(byte[] data) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
