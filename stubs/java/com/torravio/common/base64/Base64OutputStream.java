// Stand-in for the Torravio platform's Base64OutputStream: the standard Base64 text of bytes.
package com.torravio.common.base64;

import java.util.Base64;

public final class Base64OutputStream {

    private Base64OutputStream() {
    }

    public static String codificar(byte[] data) throws Exception {
        return Base64.getEncoder().encodeToString(data);
    }
}
