/*
 * Runs small status-changing maintenance commands for company 2 and checks the column each one
 * writes. Requests are a comma-joined header plus the command and field lines, split on commas.
 * Expected statuses come from InventoryStatusType where the test names one, and are literal codes
 * otherwise.
 */
package com.torravio.billing.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Detail;
import com.torravio.inventory.InventoryStatusType;

class StatusCommandsTest extends DatabaseTest {

    /**
     * The header user COBRADOR1 is not the collector the charge test filters on; that collector
     * comes from CUSUARIO_COBRO.
     */
    private static final String HEADER = "company=2,user=COBRADOR1,accountingDate=2024-05-10,originBranch=1,subsystem=06,transaction=4001,version=01,messageId=M2";

    private static Detail runJob(String command, String... lines) throws Exception {
        // Lines are joined with commas and the whole string is split again, so no value may
        // contain a comma.
        String[] request = (HEADER + ",command=com.torravio.billing.maintenance." + command + (lines.length > 0 ? "," + String.join(",", lines) : "")).split(",");
        return run(request);
    }

    @Test
    void modifyStatusSetsTheDeliveryNoteToBaggage() throws Exception {
        sql("INSERT INTO TCNOTAENTREGA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CESTATUSDOCUMENTO) VALUES (2, 'NE-1', '2024', FNCFHASTA, '001')");
        runJob("ModifyStatus", "field.NUMDOCNOTAENTREGA=NE-1");
        assertEquals(InventoryStatusType.BAGGAGE.getStatus(), value("SELECT CESTATUSDOCUMENTO FROM TCNOTAENTREGA WHERE NUMERODOCUMENTO = 'NE-1'"));
    }

    @Test
    void updateStatusOpeningBoxClosesTheOpening() throws Exception {
        sql("INSERT INTO TCAPERTURACAJA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CESTATUSDOCUMENTO) VALUES (2, 'AC-1', '2024', FNCFHASTA, '001')");
        // Closes opening AC-1 with closing document CC-5 of 2024.
        runJob("UpdateStatusOpeningBox", "field.NUMERODOCUMENTO=CC-5", "field.CPERIODO=2024", "field.NUMERODOCUMENTO_APERTURA=AC-1", "field.CPERIODO_APERTURA=2024");
        // The opening records the closing number and period and takes the CLOSED status.
        assertEquals("CC-5|2024|" + InventoryStatusType.CLOSED.getStatus(),
                value("SELECT NUMERODOCUMENTO_CIERRE || '|' || CPERIODO_CIERRE || '|' || CESTATUSDOCUMENTO FROM TCAPERTURACAJA WHERE NUMERODOCUMENTO = 'AC-1'"));
    }

    @Test
    void updateStatusDocumentosMarksTheNoteInvoiced() throws Exception {
        sql("INSERT INTO TCNOTAENTREGAGENERAL (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, CTIPODOCUMENTO_REFERENCIA, NUMERODOCUMENTO_REFERENCIA, CPERIODO_REFERENCIA, FHASTA, CESTATUSDOCUMENTO)"
                + " VALUES (2, 'NE-1', '2024', 'PE', 'P-1', '2024', FNCFHASTA, '001')");
        // The request names note NE-1 of 2024 and the reference PE, P-1, 2024 of the seeded row,
        // and sends GENERANUMDOC empty.
        Detail result = runJob("UpdateStatusDocumentos", "field.UPDATEDOCUMENTO=1", "field.NUMERODOCUMENTO=F-9", "field.NUMERODOCUMENTONOTAENTREGA=NE-1",
                "field.PERIODONOTAENTREGA=2024", "field.TIPODOC_REFERENCIA=PE", "field.NUMERODOCUMENTO_REFERENCIA=P-1", "field.PERIODO_REFERENCIA=2024", "field.GENERANUMDOC=");
        // The note moves from 001 to 012.
        assertEquals("012", value("SELECT CESTATUSDOCUMENTO FROM TCNOTAENTREGAGENERAL WHERE NUMERODOCUMENTO = 'NE-1'"));
        // GENERANUMDOC comes back holding the request's NUMERODOCUMENTO, F-9.
        assertEquals("F-9", result.findFieldByName("GENERANUMDOC").getStringValue());
    }

    @Test
    void updateStatusChargeApprovesOnlyTheCollectorsChargesInTheStatus() throws Exception {
        sql("INSERT INTO TCCOBROS (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CUSUARIO_COBRADOR, CESTATUSDOCUMENTO) VALUES (2, 'CB-1', '2024', FNCFHASTA, 'U1', '001');"
                + "INSERT INTO TCCOBROS (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CUSUARIO_COBRADOR, CESTATUSDOCUMENTO) VALUES (2, 'CB-2', '2024', FNCFHASTA, 'U2', '001')");
        // Filters by collector U1, period 2024 and current status 001.
        runJob("UpdateStatusCharge", "field.CUSUARIO_COBRO=U1", "field.CPERIODO_COBRO=2024", "field.CESTATUS_COBRO=001");
        assertEquals(InventoryStatusType.APPROVED.getStatus(), value("SELECT CESTATUSDOCUMENTO FROM TCCOBROS WHERE NUMERODOCUMENTO = 'CB-1'"));
        // CB-2 belongs to U2 and keeps 001.
        assertEquals("001", value("SELECT CESTATUSDOCUMENTO FROM TCCOBROS WHERE NUMERODOCUMENTO = 'CB-2'"));
    }

    @Test
    void reverseChargeAnnulsTheChargeOfTheReversedMessage() throws Exception {
        // The TMOVIMIENTOS row ties message M1 to charge CB-1, which MENSAJE_RVS then names for
        // reversal.
        sql("INSERT INTO TCCOBROS (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CUSUARIO_COBRADOR, CESTATUSDOCUMENTO) VALUES (2, 'CB-1', '2024', FNCFHASTA, 'U1', '001');"
                + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, NUMERODOCUMENTO) VALUES ('M1', 1, '202405', 'CB-1')");
        runJob("ReverseCharge", "reverse=true", "field.MENSAJE_RVS=M1");
        assertEquals(InventoryStatusType.ANNULLED.getStatus(), value("SELECT CESTATUSDOCUMENTO FROM TCCOBROS WHERE NUMERODOCUMENTO = 'CB-1'"));
    }
}
