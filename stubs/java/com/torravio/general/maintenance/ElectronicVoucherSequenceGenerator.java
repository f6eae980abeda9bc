// Stand-in for the Torravio platform's ElectronicVoucherSequenceGenerator: the next id of an electronic voucher, per voucher type, from its row in TSECUENCIACODIGOSFE.
package com.torravio.general.maintenance;

import java.math.BigDecimal;
import java.util.List;

import com.torravio.common.Helper;

public final class ElectronicVoucherSequenceGenerator {

    private ElectronicVoucherSequenceGenerator() {
    }

    public static long getNextSequenceCode(String docType) throws Exception {
        List<?> rows = Helper.createSQLQuery("select secuencia from TSECUENCIACODIGOSFE where coddoc = :coddoc for update")
                .setString("coddoc", docType).list();
        long next = rows.isEmpty() ? 1 : ((BigDecimal) rows.get(0)).longValue() + 1;
        Helper.createSQLQuery(rows.isEmpty() ? "insert into TSECUENCIACODIGOSFE (secuencia, coddoc) values (:secuencia, :coddoc)"
                : "update TSECUENCIACODIGOSFE set secuencia = :secuencia where coddoc = :coddoc")
                .setLong("secuencia", next).setString("coddoc", docType).executeUpdate();
        return next;
    }
}
