// Stand-in for the Torravio platform's ElectronicVoucherSequence: voucher sequentials and the SRI access key (49 digits, modulo-11 check digit).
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
        // date ddMMyyyy, voucher type, RUC, environment, series (establishment + emission point), sequential,
        // numeric code, emission type: 48 digits, then the check digit
        String key = new java.text.SimpleDateFormat("ddMMyyyy").format(date) + docType + ruc + environment + establishment
                + emissionPoint + sequential + numericCode + emissionType;
        return key + checkDigit(key);
    }

    /** Modulo 11 with the weights 2..7 from the right: 11 - sum mod 11, where 11 gives 0 and 10 gives 1. */
    private static int checkDigit(String digits) {
        int sum = 0;
        for (int i = digits.length() - 1, weight = 2; i >= 0; i--, weight = weight == 7 ? 2 : weight + 1) {
            sum += (digits.charAt(i) - '0') * weight;
        }
        int digit = 11 - sum % 11;
        return digit == 11 ? 0 : digit == 10 ? 1 : digit;
    }
}
