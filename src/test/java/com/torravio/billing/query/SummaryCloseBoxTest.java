/*
 * Checks that the cash-box summary totals one cashier's charges per payment method for a single
 * day. The test inserts two payment methods and three charges whose payment lines differ in date
 * and status, then reads the TDETALLE table of the answer. The expected rows show which charges
 * count and how their lines add up.
 */
package com.torravio.billing.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

class SummaryCloseBoxTest extends DatabaseTest {

    @Test
    void totalsTheCashiersNormalChargesUpToTheDayPerPaymentMethod() throws Exception {
        // Three charges for CAJERO in company 2: CB-1 on 2024-05-10 with status 001, CB-2 on the
        // next day and CB-3 on the same day with status 003. Only CB-1 lines (EFE 10.50 + 4.50,
        // CHQ 20) appear in the totals.
        sql("INSERT INTO TFORMASPAGO (CFORMAPAGO, FHASTA, DESCRIPCION) VALUES ('EFE', FNCFHASTA, 'EFECTIVO');"
                + "INSERT INTO TFORMASPAGO (CFORMAPAGO, FHASTA, DESCRIPCION) VALUES ('CHQ', FNCFHASTA, 'CHEQUE');"
                + "INSERT INTO TCCOBROS (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CUSUARIO_COBRADOR, CESTATUSDOCUMENTO, FCOBRO) VALUES (2, 'CB-1', '2024', FNCFHASTA, 'CAJERO', '001', DATE '2024-05-10');"
                + "INSERT INTO TCCOBROS (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CUSUARIO_COBRADOR, CESTATUSDOCUMENTO, FCOBRO) VALUES (2, 'CB-2', '2024', FNCFHASTA, 'CAJERO', '001', DATE '2024-05-11');"
                + "INSERT INTO TCCOBROS (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CUSUARIO_COBRADOR, CESTATUSDOCUMENTO, FCOBRO) VALUES (2, 'CB-3', '2024', FNCFHASTA, 'CAJERO', '003', DATE '2024-05-10');"
                + "INSERT INTO TDCOBROSFORMAPAGO (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, SECUENCIA, FHASTA, CFORMAPAGO, VALOR) VALUES (2, 'CB-1', '2024', 1, FNCFHASTA, 'EFE', 10.50);"
                + "INSERT INTO TDCOBROSFORMAPAGO (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, SECUENCIA, FHASTA, CFORMAPAGO, VALOR) VALUES (2, 'CB-1', '2024', 2, FNCFHASTA, 'EFE', 4.50);"
                + "INSERT INTO TDCOBROSFORMAPAGO (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, SECUENCIA, FHASTA, CFORMAPAGO, VALOR) VALUES (2, 'CB-1', '2024', 3, FNCFHASTA, 'CHQ', 20);"
                + "INSERT INTO TDCOBROSFORMAPAGO (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, SECUENCIA, FHASTA, CFORMAPAGO, VALOR) VALUES (2, 'CB-2', '2024', 1, FNCFHASTA, 'EFE', 100);"
                + "INSERT INTO TDCOBROSFORMAPAGO (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, SECUENCIA, FHASTA, CFORMAPAGO, VALOR) VALUES (2, 'CB-3', '2024', 1, FNCFHASTA, 'EFE', 1000)");
        // The request already carries a TDETALLE row with CFORMAPAGO=old; the count of 2 below
        // shows it does not survive as a third row.
        Table detail = run("command=com.torravio.billing.query.SummaryCloseBox", "company=2", "user=CAJERO", "accountingDate=2024-05-10",
                "field.FTRANSACCION=2024-05-10", "table.TDETALLE.0.CFORMAPAGO=old").findTableByName("TDETALLE");
        // CB-2 is after FTRANSACCION and CB-3 has status 003, so neither adds a row or an amount.
        assertEquals(2, detail.getRecordCount());
        // The cheque total is expected in the first row and cash in the second.
        Record cheque = detail.findRecordByNumber(0);
        Record cash = detail.findRecordByNumber(1);
        assertEquals("CHEQUE", cheque.findFieldByName("DESCRIPCION").getValue());
        // compareTo rather than equals, because BigDecimal.equals also compares scale and would
        // tell 20 from 20.00.
        assertEquals(0, new BigDecimal("20").compareTo((BigDecimal) cheque.findFieldByName("VALOR").getValue()));
        assertEquals("EFE", cash.findFieldByName("CFORMAPAGO").getValue());
        // 15 is 10.50 + 4.50, the two EFE lines of CB-1; CB-2's 100 and CB-3's 1000 are left out.
        assertEquals(0, new BigDecimal("15").compareTo((BigDecimal) cash.findFieldByName("VALOR").getValue()));
    }
}
