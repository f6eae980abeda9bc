// Stand-in for the Torravio platform's ElectronicVoucherSequence: voucher sequentials and the SRI access key.
package com.torravio.general.maintenance;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.torravio.common.Helper;

public final class ElectronicVoucherSequence {

    private ElectronicVoucherSequence() {
    }

    public static long getDocSequence(String docType, String establishment, String emissionPoint) throws Exception {
        return nextValue(docType + "-" + establishment + "-" + emissionPoint);
    }

    /** Takes the next value of a named counter (table TSECUENCIASELECTRONICAS) in the current transaction. */
    static long nextValue(String key) {
        Helper.createSQLQuery("MERGE INTO TSECUENCIASELECTRONICAS (CLAVE, VALOR) KEY (CLAVE) SELECT :key, COALESCE(MAX(VALOR), 0) + 1"
                + " FROM TSECUENCIASELECTRONICAS WHERE CLAVE = :key").setParameter("key", key).executeUpdate();
        return ((Number) Helper.createSQLQuery("SELECT VALOR FROM TSECUENCIASELECTRONICAS WHERE CLAVE = :key")
                .setParameter("key", key).uniqueResult()).longValue();
    }

    public static String buildAccessKey(Date date, String docType, String ruc, String environment,
            String establishment, String emissionPoint, String sequential, String numericCode, String emissionType)
            throws Exception {
        String key = new SimpleDateFormat("ddMMyyyy").format(date) + docType + ruc + environment + establishment
                + emissionPoint + sequential + numericCode + emissionType;
        int sum = 0;
        for (int i = key.length() - 1, weight = 2; i >= 0; i--, weight = weight == 7 ? 2 : weight + 1) {
            sum += (key.charAt(i) - '0') * weight;
        }
        int check = 11 - sum % 11;
        return key + (check == 11 ? 0 : check == 10 ? 1 : check);
    }
}
