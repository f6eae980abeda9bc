// Stand-in for the Torravio platform's VoucherValidator: checks the accounting voucher of a posted Detail.
package com.torravio.processor.helper;

import com.torravio.dto.management.Detail;

public class VoucherValidator {

    public VoucherValidator() {
    }

    public Detail executeCommand(Detail detail) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
