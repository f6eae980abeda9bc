/*
 * Checks the bank statement upload query for account 1101, bank BP and bank account 123 up to
 * 2024-05-31. The test inserts movements that fall on both sides of each filter, with two of them
 * in one batch. It reads the statement once, then again after reconciling the batch. statement
 * runs the query and flattens each ESTADOCUENTA record into pipe-joined fields, so one string
 * comparison covers content and order.
 */
package com.torravio.billing.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

class UploadStateAccountantAccountTest extends DatabaseTest {

    /**
     * Each line is
     * TIPOMOVIMIENTO|DMOVIMIENTO|DEBITOCREDITO|VALORMONEDAOFICIAL|NUMEROMENSAJE|STRANSACCION.
     */
    private static List<String> statement() throws Exception {
        Table table = run("command=com.torravio.billing.query.UploadStateAccountantAccount", "company=2", "field.CCUENTA=1101",
                "field.FECHAHASTA=2024-05-31", "field.CCODIGOBANCO=BP", "field.NUMEROCUENTA=123", "table.ESTADOCUENTA.alias=ec")
                .findTableByName("ESTADOCUENTA");
        List<String> lines = new ArrayList<>();
        for (Record r : table.getRecords()) {
            lines.add(r.findFieldByName("TIPOMOVIMIENTO").getStringValue() + "|" + r.findFieldByName("DMOVIMIENTO").getStringValue() + "|"
                    + r.findFieldByName("DEBITOCREDITO").getStringValue() + "|" + r.findFieldByName("VALORMONEDAOFICIAL").getStringValue() + "|"
                    + r.findFieldByName("NUMEROMENSAJE").getStringValue() + "|" + r.findFieldByName("STRANSACCION").getStringValue());
        }
        return lines;
    }

    @Test
    void listsTheUnreconciledMovementsSinceTheStartDateWithBatchesCollapsed() throws Exception {
        // Reconciliation starts on 2024-01-01, so M5 (2023-12-20) is too early. M6 posts to 1102,
        // not 1101. M3 and M4 share batch 7. M2 is already reconciled for bank BP, account 123.
        sql("INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'FINICIOCONCILIACION', FNCFHASTA, '2024-01-01');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONES VALUES ('24', '2001', FNCFHASTA, 'FACTURA');"
                + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CODIGOCONTABLE, FCONTABLE, NUMERODOCUMENTO, DEBITOCREDITO, VALORMONEDACUENTA, CSUBSISTEMA_ORIGEN, CTRANSACCION_ORIGEN) VALUES"
                + " ('M1', 1, '202405', '1101', DATE '2024-05-10', 'FA0001', 'D', 100, '24', '2001'), ('M2', 1, '202405', '1101', DATE '2024-05-11', 'FA0002', 'D', 50, '24', '2001'),"
                + " ('M3', 1, '202405', '1101', DATE '2024-05-12', 'CB0001', 'C', 30, '24', '2001'), ('M4', 1, '202405', '1101', DATE '2024-05-12', 'CB0002', 'C', 20, '24', '2001'),"
                + " ('M5', 1, '202312', '1101', DATE '2023-12-20', 'FA0000', 'D', 70, '24', '2001'), ('M6', 1, '202405', '1102', DATE '2024-05-10', 'FA0009', 'D', 9, '24', '2001');"
                + "INSERT INTO TLOTEMENSAJESDETALLE VALUES ('M3', 7, DATE '2024-05-12'), ('M4', 7, DATE '2024-05-12');"
                + "INSERT INTO TCONCILIACIONEMPRESA (CPERSONA_COMPANIA, NUMEROCUENTA, FMOVIMIENTO, FHASTA, CCODIGOBANCO, SECUENCIAL, NUMEROMENSAJE, STRANSACCION, TIPOTRANSACCION_HOMOLOGADO)"
                + " VALUES (2, '123', DATE '2024-05-11', FNCFHASTA, 'BP', 1, 'M2', '1', 'DEP')");
        // Only M1 stays as a single movement. M3 (30) and M4 (20) collapse into one credit of 50
        // described as LOTE 7, with LOTE as message number and 7 as transaction.
        assertEquals(List.of("FA|FACTURA|D|100|M1|1", "|LOTE 7|C|50|LOTE|7"), statement());
        // the batch reconciled as a whole for this bank account
        sql("INSERT INTO TCONCILIACIONEMPRESA (CPERSONA_COMPANIA, NUMEROCUENTA, FMOVIMIENTO, FHASTA, CCODIGOBANCO, SECUENCIAL, NUMEROMENSAJE, STRANSACCION, TIPOTRANSACCION_HOMOLOGADO)"
                + " VALUES (2, '123', DATE '2024-05-12', FNCFHASTA, 'BP', 2, '12-05-2024', '7', 'LOT')");
        assertEquals(List.of("FA|FACTURA|D|100|M1|1"), statement());
    }
}
