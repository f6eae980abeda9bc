// Stand-in for the Torravio platform's Clonador: a deep copy of an object.
package com.torravio.util;

public final class Clonador {

    private Clonador() {
    }

    public static Object clonar(Object object) {
        throw new UnsupportedOperationException("not yet in");
    }
}
