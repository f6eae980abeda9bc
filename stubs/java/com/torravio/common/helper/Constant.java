// Stand-in for the Torravio platform's Constant: shared constant values.
package com.torravio.common.helper;

import java.math.BigDecimal;

public final class Constant {

    public static final BigDecimal BD_ZERO = BigDecimal.ZERO;
    public static final Integer BD_ONE_INTEGER = 1;

    private Constant() {
    }
}
