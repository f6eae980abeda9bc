/*
 * Runs the reversal commands against message MF1, whose movements point at a posted bill or
 * delivery note. It checks stock, movement rows, numbering and document statuses. posted seeds the
 * message, two movements of IT1 x2 and IT2 x3 against stock of 10 and 5, and optionally a sequence
 * at 4. The before-each adds bill F1 and a live charge COB-1. A reversal shows up as stock 12 and
 * 8 plus mirrored movements.
 */
package com.torravio.billing.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

/** Reversals of bills and delivery notes: the message's warehouse movements mirrored under a new number, stock back, documents annulled. */
class ReversalsTest extends DatabaseTest {

    private static final String STOCK = "SELECT LISTAGG(CCUENTA || ':' || CAST(CANTIDADACTUAL AS INT), ' ') WITHIN GROUP (ORDER BY CCUENTA) FROM TSALDOSINVENTARIO";
    /**
     * Renders each movement as document:item:type:TIPO:reversing document, with - when there is
     * none.
     */
    private static final String MOVES = "SELECT LISTAGG(NUMERODOCUMENTO || ':' || CCUENTA || ':' || CTIPODOCUMENTOINVENTARIO || ':' || TIPO || ':' || NVL(NUMERODOCUMENTOREVERSA, '-'), ' ')"
            + " WITHIN GROUP (ORDER BY NUMERODOCUMENTO, CCUENTA) FROM TMOVIMIENTOSINVENTARIO";

    /** The message MF1 posted document `document` (two movements of a financial posting) moving IT1 x2 and IT2 x3 out of B1 at point P1. */
    private static void posted(String document, String sequenceType) {
        // The two TMOVIMIENTOS rows link message MF1 to the document.
        sql("INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, NUMERODOCUMENTO) VALUES ('MF1', 1, '202405', '" + document + "'), ('MF1', 2, '202405', '" + document + "');"
                + "INSERT INTO TMOVIMIENTOSINVENTARIO (CPERSONA_COMPANIA, NUMERODOCUMENTO, CCUENTA, CPERIODO, CBODEGA, CPUNTOTRABAJO, CANTIDAD, CTIPODOCUMENTOINVENTARIO, TIPO)"
                + " VALUES (1, '" + document + "', 'IT1', '2024', 'B1', 'P1', 2, 'FA', 'E'), (1, '" + document + "', 'IT2', '2024', 'B1', 'P1', 3, 'FA', 'E');"
                + "INSERT INTO TSALDOSINVENTARIO (CPERSONA_COMPANIA, CCUENTA, CBODEGA, FHASTA, CANTIDADACTUAL) VALUES (1, 'IT1', 'B1', FNCFHASTA, 10), (1, 'IT2', 'B1', FNCFHASTA, 5);"
                + (sequenceType == null ? "" : "INSERT INTO TSECUENCIAPUNTOINVENTARIO (CPERSONA_COMPANIA, CPUNTOTRABAJO, CSUCURSAL, CTIPODOCUMENTOINVENTARIO, FHASTA, CPERIODO, SECUENCIAACTUAL)"
                        + " VALUES (1, 'P1', 1, '" + sequenceType + "', FNCFHASTA, '2024', 4);"));
    }

    @BeforeEach
    void billAndItsCharge() {
        // COB-1 starts at 001 with 50 on quota 1 of F1.
        sql("INSERT INTO TCFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CESTATUSDOCUMENTO) VALUES (1, 'F1', '2024', FNCFHASTA, '001');"
                + "INSERT INTO TCCOBROS (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CESTATUSDOCUMENTO) VALUES (1, 'COB-1', '2024', FNCFHASTA, '001');"
                + "INSERT INTO TDCOBROS (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, CPERIODO_FACTURA, NUMERODOCUMENTO_FACTURA, CUOTA, FHASTA, SECUENCIA, VALOR)"
                + " VALUES (1, 'COB-1', '2024', '2024', 'F1', 1, FNCFHASTA, 1, 50)");
    }

    private static Detail runJob(String command, String... lines) throws Exception {
        // MENSAJE_RVS names MF1, the message that posted seeds.
        String[] header = {"command=com.torravio.billing.maintenance." + command, "company=1", "user=U1", "accountingDate=2024-05-10", "originBranch=1",
            "messageId=MR1", "field.MENSAJE_RVS=MF1"};
        String[] request = new String[header.length + lines.length];
        System.arraycopy(header, 0, request, 0, header.length);
        System.arraycopy(lines, 0, request, header.length, lines.length);
        return run(request);
    }

    @Test
    void reverseBillCreditIsRefusedWhileAChargeIsLiveAndElseRestoresTheStockAndAnnulsTheBill() throws Exception {
        posted("F1", "AF");
        // While COB-1 is at 001 the reversal fails with FAC001, and neither the stock nor the bill
        // changes.
        TorravioException refused = assertThrows(TorravioException.class, () -> runJob("ReverseBillCredit"));
        assertEquals("FAC001", refused.getCode());
        assertEquals("IT1:10 IT2:5", value(STOCK));
        assertEquals("001", value("SELECT CESTATUSDOCUMENTO FROM TCFACTURA"));

        // Setting the charge to 003 lets the same reversal go ahead.
        sql("UPDATE TCCOBROS SET CESTATUSDOCUMENTO = '003'");
        Detail result = runJob("ReverseBillCredit");
        // The new number joins AF, a 1, the point P1 and 4 + 1 = 5 padded to nine digits, and is
        // returned in the result's NUMERODOCUMENTO.
        assertEquals("AF-1-P1-000000005", result.findFieldByName("NUMERODOCUMENTO").getStringValue());
        // Each quantity comes back: 10 + 2 = 12 and 5 + 3 = 8.
        assertEquals("IT1:12 IT2:8", value(STOCK));
        // The mirror rows take type AF and TIPO I, and each original row records the new number as
        // its reversing document.
        assertEquals("AF-1-P1-000000005:IT1:AF:I:- AF-1-P1-000000005:IT2:AF:I:- F1:IT1:FA:E:AF-1-P1-000000005 F1:IT2:FA:E:AF-1-P1-000000005", value(MOVES));
        assertEquals(5L, ((Number) value("SELECT SECUENCIAACTUAL FROM TSECUENCIAPUNTOINVENTARIO")).longValue());
        assertEquals("003", value("SELECT CESTATUSDOCUMENTO FROM TCFACTURA"));
    }

    @Test
    void reversalWithoutADocumentSequenceForThePointIsRefused() throws Exception {
        posted("F1", null);
        // Without a sequence the command fails with DIB001 before any stock moves.
        TorravioException refused = assertThrows(TorravioException.class, () -> runJob("ReversedBillSpot"));
        assertEquals("DIB001", refused.getCode());
        assertEquals("IT1:10 IT2:5", value(STOCK));
    }

    @Test
    void reversedBillSpotAnnulsTheBillAndItsCharge() throws Exception {
        posted("F1", "AF");
        // The charge is still 001 here, yet this command is not refused.
        runJob("ReversedBillSpot");
        assertEquals("IT1:12 IT2:8", value(STOCK));
        assertEquals("AF-1-P1-000000005:IT1:AF:I:- AF-1-P1-000000005:IT2:AF:I:- F1:IT1:FA:E:AF-1-P1-000000005 F1:IT2:FA:E:AF-1-P1-000000005", value(MOVES));
        assertEquals("003|003", value("SELECT F.CESTATUSDOCUMENTO || '|' || C.CESTATUSDOCUMENTO FROM TCFACTURA F, TCCOBROS C"));
    }

    @Test
    void reversedDeliveryNotesPutsTheStockBackAndAnnulsTheNote() throws Exception {
        posted("NE-1", "AN");
        // NE-1 is the posted document, so bill F1 has no part in this reversal.
        sql("INSERT INTO TCNOTAENTREGA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CESTATUSDOCUMENTO) VALUES (1, 'NE-1', '2024', FNCFHASTA, '001')");
        runJob("ReversedDeliveryNotes");
        assertEquals("IT1:12 IT2:8", value(STOCK));
        // The mirrors take sequence type AN, while the originals keep FA.
        assertEquals("AN-1-P1-000000005:IT1:AN:I:- AN-1-P1-000000005:IT2:AN:I:- NE-1:IT1:FA:E:AN-1-P1-000000005 NE-1:IT2:FA:E:AN-1-P1-000000005", value(MOVES));
        assertEquals("003", value("SELECT CESTATUSDOCUMENTO FROM TCNOTAENTREGA"));
        assertEquals("001", value("SELECT CESTATUSDOCUMENTO FROM TCFACTURA"));
    }

    @Test
    void reverseBillDeliveryNotesAnnulsTheBillOfTheReversedMessage() throws Exception {
        posted("F1", null);
        // No sequence is seeded; the bill is still annulled and the stock stays at 10 and 5.
        runJob("ReverseBillDeliveryNotes", "reverse=true");
        assertEquals("003", value("SELECT CESTATUSDOCUMENTO FROM TCFACTURA"));
        assertEquals("IT1:10 IT2:5", value(STOCK));
    }
}
