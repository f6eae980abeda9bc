/*
 * Tests two query commands. GetDeliveryNoteBilling fills a bill form from a delivery note, and
 * GetNumberBillingNotesCredit lists bills into LISTAVALOR one page at a time. runJob builds the
 * request by joining the fixed HEADER, the command and the lines with commas, then splitting on
 * commas.
 */
package com.torravio.billing.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

class DeliveryNoteQueriesTest extends DatabaseTest {

    /**
     * The header is one comma-separated string because runJob splits on commas, so neither it nor
     * any line may contain a comma inside a value.
     */
    private static final String HEADER = "company=2,user=U1,accountingDate=2024-05-10,originBranch=1,subsystem=06,transaction=4012,version=01,messageId=M3";

    private static Detail runJob(String command, String... lines) throws Exception {
        // The lines come after HEADER, and the last test relies on its later company=3 taking
        // effect over company=2.
        return run((HEADER + ",command=com.torravio.billing.query." + command + "," + String.join(",", lines)).split(","));
    }

    @Test
    void getDeliveryNoteBillingFillsTheBillFormFromTheNote() throws Exception {
        load("delivery-note-customer.sql");
        // TCFACTURA is given the alias TCNOTAENTREGA and is read back by that alias.
        // NUMERODOCUMENTO is sent empty so it can receive the number given in GENERANUMDOC.
        Detail result = runJob("GetDeliveryNoteBilling", "field.UPDATEDOCUMENTO=1", "field.NUMERODOCUMENTONOTAENTREGA=NE-1",
                "field.PERIODONOTAENTREGA=2024", "field.GENERANUMDOC=001-001-000000009", "field.NUMERODOCUMENTO=",
                "table.TCFACTURA.alias=TCNOTAENTREGA", "table.TCFACTURA.0.NUMERODOCUMENTO=", "table.TDNOTAENTREGA.alias=TDNOTAENTREGA");
        Record header = result.findTableByAlias("TCNOTAENTREGA").findRecordByNumber(0);
        // The header fields ending in NE come from the customer, profile and warehouse data loaded
        // by delivery-note-customer.sql.
        assertEquals("JUAN PEREZ|MAYORISTA|BODEGA CENTRAL|042555111|juan@correo.ec|10", String.join("|", header.findFieldByName("NOMBRELEGALNE").getStringValue(),
                header.findFieldByName("CPERFILCLIENTEDESCNE").getStringValue(), header.findFieldByName("CBODEGADESCNE").getStringValue(),
                header.findFieldByName("TELEFONONE").getStringValue(), header.findFieldByName("EMAILNE").getStringValue(), header.findFieldByName("CPERSONANE").getStringValue()));
        Record item = result.findTableByName("TDNOTAENTREGA").findRecordByNumber(0);
        // The first item of the note is copied with its description, quality, quantity, price and
        // VAT rate.
        assertEquals("BALDOSA 30X30|PRIMERA|2|10.5|12", String.join("|", item.findFieldByName("DESCRIPCIONITEMNE").getStringValue(),
                item.findFieldByName("CALIDADNE").getStringValue(), item.findFieldByName("CANTIDADITEMNE").getStringValue(),
                item.findFieldByName("PRECIOITEMNE").getStringValue(), item.findFieldByName("TARIFAIVAITEMNE").getStringValue()));
        // The number from GENERANUMDOC becomes the result's NUMERODOCUMENTO.
        assertEquals("001-001-000000009", result.findFieldByName("NUMERODOCUMENTO").getStringValue());
    }

    @Test
    void getNumberBillingNotesCreditListsBillsWithGoodsToDeliverPageByPage() throws Exception {
        // FA-1 has 3 units left to deliver across two lines, FA-2 has none, and FA-3 has 4. All
        // three bills use warehouse B1.
        sql("INSERT INTO TBODEGAS (CPERSONA_COMPANIA, CBODEGA, FHASTA, DESCRIPCION) VALUES (2, 'B1', FNCFHASTA, 'BODEGA CENTRAL');"
                + "INSERT INTO TCFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CBODEGA) VALUES (2, 'FA-1', '2024', FNCFHASTA, 'B1'), (2, 'FA-2', '2024', FNCFHASTA, 'B1'), (2, 'FA-3', '2024', FNCFHASTA, 'B1');"
                + "INSERT INTO TDFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, CCUENTA, FHASTA, SALDOPOR_ENTREGAR) VALUES"
                + " (2, 'FA-1', '2024', 'I1', FNCFHASTA, 2), (2, 'FA-1', '2024', 'I2', FNCFHASTA, 1), (2, 'FA-2', '2024', 'I1', FNCFHASTA, 0), (2, 'FA-3', '2024', 'I1', FNCFHASTA, 4)");
        Table first = runJob("GetNumberBillingNotesCredit", "table.LISTAVALOR.alias=LISTAVALOR").findTableByName("LISTAVALOR");
        // FA-2 is left out because nothing remains to deliver. FA-1 appears only once despite
        // having two lines.
        assertEquals(2, first.getRecordCount());
        // DESCRIPCION_BODEGA is the TBODEGAS description of the bill's CBODEGA, B1.
        assertEquals("FA-1|BODEGA CENTRAL", first.findRecordByNumber(0).findFieldByName("NUMERODOCUMENTO").getStringValue() + "|"
                + first.findRecordByNumber(0).findFieldByName("DESCRIPCION_BODEGA").getStringValue());
        assertEquals("FA-3", first.findRecordByNumber(1).findFieldByName("NUMERODOCUMENTO").getStringValue());
        // "0" means no further page follows.
        assertEquals("0", first.getHasMorePages());
    }

    @Test
    void getNumberBillingNotesCreditListsTheRequestersCompanyOnly() throws Exception {
        // The same shape of data in companies 2 and 3, each with goods left to deliver.
        sql("INSERT INTO TCFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CBODEGA) VALUES (2, 'FA-2', '2024', FNCFHASTA, 'B1'), (3, 'FA-3', '2024', FNCFHASTA, 'B3');"
                + "INSERT INTO TDFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, CCUENTA, FHASTA, SALDOPOR_ENTREGAR) VALUES (2, 'FA-2', '2024', 'I1', FNCFHASTA, 5), (3, 'FA-3', '2024', 'I1', FNCFHASTA, 2)");
        Table list = runJob("GetNumberBillingNotesCredit", "company=3", "table.LISTAVALOR.alias=LISTAVALOR").findTableByName("LISTAVALOR");
        // Only company 3's FA-3 is listed. Company 2's FA-2 is excluded even though it still has 5
        // units left to deliver.
        assertEquals(1, list.getRecordCount());
        assertEquals("FA-3", list.findRecordByNumber(0).findFieldByName("NUMERODOCUMENTO").getStringValue());
    }
}
