/*
 * Checks two validations used when entering virtual information: that an ITF document number is
 * not already used by a current invoice, and that a customer advance has enough balance for the
 * amount applied. itf and advance run each job through DocumentNumbersTest.runJob with work point
 * 001 and branch 1. refused compares the error code and message as one string, so a mismatch shows
 * both.
 */
package com.torravio.billing.validate.virtualinfo;

import static com.torravio.billing.maintenance.DocumentNumbersTest.runJob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.common.exception.TorravioException;

class VirtualInfoValidationsTest extends DatabaseTest {

    private static void itf(String number) throws Exception {
        runJob("validate.virtualinfo.SearchDocumentNumberITF", "field.NUMERODOCUMENTO_ITF=" + number, "field.CPUNTOTRABAJO=001", "field.CSUCURSAL=1");
    }

    private static void advance(String number, String used) throws Exception {
        runJob("validate.virtualinfo.SearchAnticipo", "field.ANTICIPO=1", "field.NUMERODOCANTICIPO=" + number, "field.SALDOANTICIPO=" + used,
                "field.CPUNTOTRABAJO=001", "field.CSUCURSAL=1");
    }

    private static void refused(String code, String message, org.junit.jupiter.api.function.Executable job) {
        TorravioException e = assertThrows(TorravioException.class, job);
        // Code and message are joined, e.g. "ANT0010 NO TIENE SALDO CON EL ANTICIPO AN-2".
        assertEquals(code + " " + message, e.getCode() + " " + e.getMessage());
    }

    @Test
    void aNewItfNumberPassesAndACurrentInvoiceWithTheSameNumberIsRefused() throws Exception {
        // A current invoice in branch 1, point 001 already uses number ...000000100.
        sql("INSERT INTO TCFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, NUMERODOCUMENTO_ITF, CSUCURSAL, CPUNTOTRABAJO)"
                + " VALUES (1, 'F-7', '2024', FNCFHASTA, '01-001-001-000000100', 1, '001')");
        // A number no invoice uses returns without an exception.
        itf("01-001-001-000000123");
        refused("DIB001", "YA EXISTE NUMERODOCUMENTO_ITF 01-001-001-000000100", () -> itf("01-001-001-000000100"));
    }

    @Test
    void theAdvanceMustHaveABalanceCoveringTheAmountUsed() throws Exception {
        sql("INSERT INTO TCANTICIPOCLIENTES (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CSUCURSAL, CPUNTOTRABAJO, SALDOANTICIPO) VALUES (1, 'AN-1', '2024', FNCFHASTA, 1, '001', 100);"
                + "INSERT INTO TCANTICIPOCLIENTES (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CSUCURSAL, CPUNTOTRABAJO, SALDOANTICIPO) VALUES (1, 'AN-2', '2024', FNCFHASTA, 1, '001', 0)");
        // Using exactly the balance of 100 passes, so the check is strictly greater than; 100.01
        // is refused.
        advance("AN-1", "100");
        refused("ANT0010", "EL VALOR ES MAYOR AL SALDO DEL ANTICIPO AN-1", () -> advance("AN-1", "100.01"));
        // A zero balance and an advance that does not exist (AN-9) give the same message.
        refused("ANT0010", "NO TIENE SALDO CON EL ANTICIPO AN-2", () -> advance("AN-2", "1"));
        refused("ANT0010", "NO TIENE SALDO CON EL ANTICIPO AN-9", () -> advance("AN-9", "1"));
    }
}
