// Stand-in for the Torravio platform's VoucherValidator: checks the accounting voucher of a posted Detail.
package com.torravio.processor.helper;

import java.math.BigDecimal;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;

import com.torravio.dto.management.Detail;

public class VoucherValidator {

    public VoucherValidator() {
    }

    /** The movements of the Detail's message must balance: debits equal credits. */
    public Detail executeCommand(Detail detail) throws Exception {
        Object[] totals = (Object[]) Helper.createSQLQuery("SELECT COALESCE(SUM(CASE WHEN DEBITOCREDITO = 'D' THEN VALORMONEDACUENTA END), 0),"
                + " COALESCE(SUM(CASE WHEN DEBITOCREDITO = 'C' THEN VALORMONEDACUENTA END), 0) FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = :message")
                .setParameter("message", detail.getMessageId()).uniqueResult();
        if (((BigDecimal) totals[0]).compareTo((BigDecimal) totals[1]) != 0) {
            throw new TorravioException("VOU001", "COMPROBANTE DESCUADRADO: DEBITOS {0} CREDITOS {1}", totals[0], totals[1]);
        }
        return detail;
    }
}
