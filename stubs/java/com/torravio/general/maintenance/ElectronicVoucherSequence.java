// Stand-in for the Torravio platform's ElectronicVoucherSequence: voucher sequentials and the SRI access key.
package com.torravio.general.maintenance;

import java.util.Date;

public final class ElectronicVoucherSequence {

    private ElectronicVoucherSequence() {
    }

    public static long getDocSequence(String docType, String establishment, String emissionPoint) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public static String buildAccessKey(Date date, String docType, String ruc, String environment,
            String establishment, String emissionPoint, String sequential, String numericCode, String emissionType)
            throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
