/*
 * Checks invoice generation from the VAT sales movements loaded by the generate-billing fixture.
 * It covers the FEINVOICE rows with buyer, totals, taxes, access key and additional info, the due
 * dates set on the movements, and the log entries written when some sales cannot be invoiced.
 */
package com.torravio.billing.batch.process.acco;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;

class GenerateBillingTest extends DatabaseTest {

    @Test
    void writesTheInvoicesOfTheDaysVatMovementsOnce() throws Exception {
        load("generate-billing.sql");
        // The same request is sent twice, so the second run must find nothing new to invoice.
        String[] request = { "command=com.torravio.billing.batch.process.acco.GenerateBilling", "company=1", "accountingDate=2024-05-10",
                "subsystem=24", "transaction=2030", "version=01", "messageId=20240510000000000000001", "field.FCONTABLE=" };
        run(request);
        run(request);
        List<?> invoices = rows("SELECT SECUENCIAL || ' ' || RAZONSOCIALCOMPRADOR || ' ' || TIPOIDENTIFICACIONCOMPRADOR || ' ' || DIRCOMPRADOR || ' ' || CORREOCOMPRADOR || ' '"
                + " || IMPORTETOTAL || ' ' || (SELECT LISTAGG(NOMBRE || '=' || VALOR, ',') WITHIN GROUP (ORDER BY NOMBRE) FROM FEINVOICEADDITIONALINFO A WHERE A.CCODIGO = F.PK)"
                + " FROM FEINVOICE F WHERE PK = 2");
        // Invoice 2 is for a named buyer; its address, mail and phone are copied into
        // FEINVOICEADDITIONALINFO, listed here sorted by name.
        assertEquals(List.of("000000002 Ana Perez 05 Calle 1 ana@mail.ec 56 CORREO=ana@mail.ec,DIRECCION=Calle 1,TELEFONO=042000000"), invoices);
        invoices = rows("SELECT ESTAB || '-' || PTOEMI || '-' || SECUENCIAL || ' ' || RAZONSOCIALCOMPRADOR || ' ' || CAST(TOTALSINIMPUESTOS AS INT) || '+' || "
                + "(SELECT VALOR FROM FEINVOICETAXES T WHERE T.CCODIGO = F.PK) || '=' || IMPORTETOTAL || ' ' || CLAVEACCESO FROM FEINVOICE F WHERE PK = 1");
        // Invoice 1 is a final-consumer sale of 100 plus 12 VAT for 112, numbered
        // 001-002-000000001; its access key starts with the emission date 09052024.
        assertEquals(List.of("001-002-000000001 CONSUMIDOR FINAL 100+12=112 0905202401179001122300110010020000000010000000116"), invoices);
        // Both movements of STRANSACCION 2 get the due date 2024-05-09.
        assertEquals("2024-05-09,2024-05-09", value("SELECT LISTAGG(TO_CHAR(FVENCIMIENTO, 'YYYY-MM-DD'), ',') FROM TMOVIMIENTOS WHERE STRANSACCION = 2"));
        // Joining detail and payment rows on CCODIGO gives 2 pairs.
        assertEquals("2", String.valueOf(value("SELECT COUNT(*) FROM FEINVOICEDETAILS D, FEINVOICEPAYMENT P WHERE P.CCODIGO = D.CCODIGO")));
    }

    @Test
    void eachFailedRecordKeepsItsOwnErrorEntryBesideTheSummary() throws Exception {
        load("generate-billing.sql");
        // two sales at branch 2, whose office has no establishment, and a movement of balance group C in the first sale
        sql("INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, RUBRO, VALORMONEDACUENTA, CATEGORIA, CGRUPOBALANCE, FCONTABLE, REVERSO, CSUCURSAL_CUENTA,"
                + " COFICINA_CUENTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, CSUBSISTEMA_ORIGEN, CTRANSACCION_ORIGEN) VALUES"
                + " ('20240509000000000000003', 1, '202405', 1, 10, 'VENSER', '5', DATE '2024-05-09', '0', 2, 1, '04', '1000', '04', '1000'),"
                + " ('20240509000000000000003', 2, '202405', 2, 1.2, 'IVAVEN', '4', DATE '2024-05-09', '0', 2, 1, '04', '1000', '04', '1000'),"
                + " ('20240509000000000000004', 1, '202405', 1, 20, 'VENSER', '5', DATE '2024-05-09', '0', 2, 1, '04', '1000', '04', '1000'),"
                + " ('20240509000000000000004', 2, '202405', 2, 2.4, 'IVAVEN', '4', DATE '2024-05-09', '0', 2, 1, '04', '1000', '04', '1000'),"
                + " ('20240509000000000000001', 3, '202405', 3, 100, 'CONTIN', 'C', DATE '2024-05-09', '0', 1, 1, '04', '1000', '04', '1000')");
        run("command=com.torravio.billing.batch.process.acco.GenerateBilling", "company=1", "accountingDate=2024-05-10", "subsystem=24", "transaction=2030",
                "version=01", "messageId=20240510000000000000001", "field.FCONTABLE=");
        // The failing sales add no invoice, so only the fixture's two are written. The log keys
        // are the message id plus FAC for the summary, and FAC0 and FAC1 for the errors, so each
        // failure keeps its own row.
        assertEquals("2", String.valueOf(value("SELECT COUNT(*) FROM FEINVOICE")));
        // the summary (2 invoices) and one error entry for each sale that failed
        assertEquals(List.of("20240510000000000000FAC 0 2", "20240510000000000000FAC0 1 1", "20240510000000000000FAC1 1 1"),
                rows("SELECT PK || ' ' || FINANCIERO || ' ' || CPERSONA FROM TLOGMENSAJES ORDER BY 1"));
    }
}
