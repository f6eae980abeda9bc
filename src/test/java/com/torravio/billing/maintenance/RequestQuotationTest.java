/*
 * Runs the quotation-request command for company 2 against purchase requests seeded per test. It
 * checks which requests change status and what lands on quotation PC-1. Requests are comma-joined
 * strings split into lines, so no value may contain a comma.
 */
package com.torravio.billing.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.common.exception.TorravioException;

class RequestQuotationTest extends DatabaseTest {

    /**
     * The trailing comma lets item lines be appended directly, and split drops the empty tail when
     * none follow. Suppliers PROV1 and PROV2 are sent every time.
     */
    private static final String HEADER = "company=2,user=U1,accountingDate=2024-05-10,originBranch=1,subsystem=06,transaction=4020,version=01,messageId=M4,"
            + "command=com.torravio.billing.maintenance.RequestQuotation,field.NUMERODOCUMENTO=PC-1,table.TDPEDIDOCOTIZACIONPROVEEDOR.0.CCUENTA_PROVEEDOR=PROV1,"
            + "table.TDPEDIDOCOTIZACIONPROVEEDOR.1.CCUENTA_PROVEEDOR=PROV2,";

    /**
     * Builds one TSOL1 row: a selection flag, an item account, quantity 4 and the purchase request
     * it comes from.
     */
    private static String item(int number, String selected, String account, String request) {
        String prefix = "table.TSOL1." + number + ".";
        return prefix + "SELECCIONADO=" + selected + "," + prefix + "CCUENTA=" + account + "," + prefix + "CANTIDAD=4,"
                + prefix + "NUMERODOCUMENTO_SOLICITUD=" + request + "," + prefix + "CPERIODO_SOLICITUD=2024,";
    }

    @Test
    void requestQuotationQuotesTheSelectedItemsAndInvitesTheSuppliers() throws Exception {
        sql("INSERT INTO TCSOLICITUDCOMPRA (CPERIODO, CPERSONA_COMPANIA, FHASTA, NUMERODOCUMENTO, CESTATUSDOCUMENTO) VALUES ('2024', 2, FNCFHASTA, 'SC-1', '001'), ('2024', 2, FNCFHASTA, 'SC-2', '001')");
        run((HEADER + item(0, "1", "I1", "SC-1") + item(1, "0", "I2", "SC-2")).split(","));
        // Only the selected request SC-1 moves to 009, and SC-2 stays 001.
        assertEquals("SC-1:009 SC-2:001", rows("SELECT NUMERODOCUMENTO || ':' || CESTATUSDOCUMENTO FROM TCSOLICITUDCOMPRA ORDER BY 1").stream()
                .map(String::valueOf).reduce((a, b) -> a + " " + b).get());
        assertEquals("I1|SC-1|4", value("SELECT CCUENTA || '|' || NUMERODOCUMENTO_SOLICITUD || '|' || CANTIDAD FROM TDPEDIDOCOTIZACION WHERE NUMERODOCUMENTO = 'PC-1' AND CPERIODO = '2024'"));
        // The unselected item gets no quotation detail.
        assertEquals(1, rows("SELECT 1 FROM TDPEDIDOCOTIZACION").size());
        assertEquals("[PROV1, PROV2]", rows("SELECT CCUENTA_PROVEEDOR FROM TDPEDIDOCOTIZACIONPROVEEDOR WHERE NUMERODOCUMENTO = 'PC-1' ORDER BY 1").toString());
    }

    @Test
    void requestQuotationRefusesARequestWithNothingSelected() {
        sql("INSERT INTO TCSOLICITUDCOMPRA (CPERIODO, CPERSONA_COMPANIA, FHASTA, NUMERODOCUMENTO, CESTATUSDOCUMENTO) VALUES ('2024', 2, FNCFHASTA, 'SC-2', '001')");
        // With nothing selected the command fails with COM001 and writes no supplier rows.
        TorravioException error = assertThrows(TorravioException.class, () -> run((HEADER + item(0, "0", "I2", "SC-2")).split(",")));
        assertEquals("COM001", error.getCode());
        assertEquals(0, rows("SELECT 1 FROM TDPEDIDOCOTIZACIONPROVEEDOR").size());
    }

    @Test
    void requestQuotationRefusesARequestWithNoItems() {
        // A table with only its alias line and no rows is refused the same way.
        TorravioException error = assertThrows(TorravioException.class, () -> run((HEADER + "table.TSOL1.alias=TSOL1").split(",")));
        assertEquals("COM001", error.getCode());
    }
}
