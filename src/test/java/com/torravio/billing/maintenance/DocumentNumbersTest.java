/*
 * Checks how maintenance commands take the next document number from a stored sequence, build the
 * formatted number and write it into the request's fields and tables. It also checks how they fail
 * when the sequence or billing-point row is absent. sequence seeds inventory-point counters and
 * billingPoint seeds billing series, each before a command runs. runJob and record are public
 * static so other tests in the package reuse them.
 */
package com.torravio.billing.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

public class DocumentNumbersTest extends DatabaseTest {

    private static final String HEADER = "company=1,user=U1,accountingDate=2024-05-10,originBranch=1,subsystem=06,transaction=4001,version=01,messageId=M1";

    /**
     * Only the header is split on commas. Each job line is added whole, so a value such as
     * TDFACTURA,TDCUOTAS stays one entry. The command is prefixed with the billing package, so
     * callers pass maintenance.Name.
     */
    public static Detail runJob(String command, String... lines) throws Exception {
        List<String> request = new ArrayList<>(Arrays.asList((HEADER + ",command=com.torravio.billing." + command).split(",")));
        request.addAll(Arrays.asList(lines));
        return run(request.toArray(new String[0]));
    }

    /**
     * Seeds the counter for point PT1, branch 1 and period 2024 of company 1. current is the last
     * number already taken, so 7 yields 8 next.
     */
    private static void sequence(String type, long current) {
        sql("INSERT INTO TSECUENCIAPUNTOINVENTARIO (CPERSONA_COMPANIA, CPUNTOTRABAJO, CSUCURSAL, CTIPODOCUMENTOINVENTARIO, FHASTA, CPERIODO, SECUENCIAACTUAL)"
                + " VALUES (1, 'PT1', 1, '" + type + "', FNCFHASTA, '2024', " + current + ")");
    }

    /**
     * Seeds a billing series for point 001 and branch 1 of company 1, with current series 14.
     * establishment is stored as text and authorization as a number.
     */
    public static void billingPoint(String type, String establishment, long authorization) {
        sql("INSERT INTO TPUNTOSFACTURACIONSERIE (CPERSONA_COMPANIA, CPUNTOTRABAJO, CSUCURSAL, CTIPODOCUMENTOFACTURACION, FHASTA, ESTABLECIMIENTO, NUMEROAUTORIZACION, SERIEACTUAL)"
                + " VALUES (1, '001', 1, '" + type + "', FNCFHASTA, '" + establishment + "', " + authorization + ", 14)");
    }

    /**
     * CPERIODO is sent empty so that the command fills it.
     */
    private static Detail deliveryNote() throws Exception {
        return runJob("maintenance.SolicitudDocumentTypeDeliveryNotes", "field.CTIPONOTA=NE", "field.CPUNTONOTA=PT1",
                "field.TABLACABECERANOTENTREGA=TCNOTAENTREGA", "table.TCNOTAENTREGA.0.CPERIODO=");
    }

    @Test
    void deliveryNoteNumbersAreTakenInOrderAndTheSequenceIsStored() throws Exception {
        sequence("NE", 7);
        // With the counter at 7 the first note takes 8, formatted as type, 1, point and the
        // sequence padded to nine digits.
        Detail first = deliveryNote();
        assertEquals("NE-1-PT1-000000008", first.findFieldByName("NUMDOCNOTA").getStringValue());
        // The header record gets the period, the formatted number and the raw sequence.
        assertEquals("2024|NE-1-PT1-000000008|8", record(first, "TCNOTAENTREGA", "CPERIODO", "NUMERODOCUMENTO_NOTAENTREGA", "SECUENCIA"));
        assertEquals("NE-1-PT1-000000009", deliveryNote().findFieldByName("NUMDOCNOTA").getStringValue());
        // Each call stores the number it took, so two calls leave the counter at 9.
        assertEquals(9L, ((Number) value("SELECT SECUENCIAACTUAL FROM TSECUENCIAPUNTOINVENTARIO")).longValue());
    }

    @Test
    void aMissingSequenceRowIsRefused() {
        // No sequence row exists here, so the command fails with DIB001. The message still names
        // period 2024, which shows that the period is known without that row.
        TorravioException e = assertThrows(TorravioException.class, DocumentNumbersTest::deliveryNote);
        assertEquals("DIB001", e.getCode());
        assertEquals("NO EXISTE PUNTO DE TRABAJO PT1, SUCURSAL 1  ASIGNADA AL USUARIO U1 O  TIPO DE DOCUMENTO NE, PERIODO 2024", e.getMessage());
    }

    @Test
    void virtualWineryNumbersTheHeaderAndDetailTablesOrOnlyTheFieldForAReversal() throws Exception {
        sequence("VB", 41);
        // TABLADETALLEVIRTUAL lists two detail tables in one value, which runJob keeps intact.
        Detail result = runJob("maintenance.SolicitudDocumentTypeVirtualWinery", "field.CTIPOVIRTUAL=VB", "field.CPUNTOVIRTUAL=PT1",
                "field.TABLACABECERAVIRTUAL=TCFACTURA", "field.TABLADETALLEVIRTUAL=TDFACTURA,TDCUOTAS", "table.TCFACTURA.0.CPERIODO=",
                "table.TDFACTURA.0.CCUENTA=I1", "table.TDFACTURA.1.CCUENTA=I2", "table.TDCUOTAS.0.CUOTA=1");
        // Counter 41 gives 42. The header table gets period, number and sequence, and each listed
        // detail table gets the number in NUMDOCVIRTUAL, on record 1 of TDFACTURA as well as on
        // record 0.
        assertEquals("VB-1-PT1-000000042", result.findFieldByName("NUMDOCVIRTUAL").getStringValue());
        assertEquals("2024|VB-1-PT1-000000042|42", record(result, "TCFACTURA", "CPERIODO", "NUMERODOCUMENTO", "SECUENCIA"));
        assertEquals("VB-1-PT1-000000042|2024", record(result, "TDCUOTAS", "NUMDOCVIRTUAL", "CPERIODO"));
        assertEquals("VB-1-PT1-000000042", result.findTableByName("TDFACTURA").findRecordByNumber(1).findFieldByName("NUMDOCVIRTUAL").getStringValue());

        // With ISPROCESSTYPEDOCUMENT=0 and no tables, the next number 43 goes only into the
        // NUMERODOCUMENTO field and NUMDOCVIRTUAL stays absent. The counter still advances to 43.
        Detail reversal = runJob("maintenance.SolicitudDocumentTypeVirtualWinery", "field.CTIPOVIRTUAL=VB", "field.CPUNTOVIRTUAL=PT1", "field.ISPROCESSTYPEDOCUMENT=0");
        assertEquals("VB-1-PT1-000000043", reversal.findFieldByName("NUMERODOCUMENTO").getStringValue());
        assertNull(reversal.findFieldByName("NUMDOCVIRTUAL"));
        assertEquals(43L, ((Number) value("SELECT SECUENCIAACTUAL FROM TSECUENCIAPUNTOINVENTARIO")).longValue());
    }

    @Test
    void sequenceModificationStoresTheSeriesAndPlacesNumberAuthorizationAndSeries() throws Exception {
        billingPoint("07", "002", 1234567890L);
        // NUMFACTURACION and TABLASERIE name table.field targets for the number and for the
        // authorization, and TABLASNUMSERIE names the field that receives the series text.
        Detail result = runJob("maintenance.SequenceModification", "field.CTIPODOC=07", "field.CPUNTOTRA=001", "field.NEXTSEQUENCE=15",
                "field.NUMFACTURACION=TCRETENCION.NUMERODOCUMENTO", "field.SUCURSALORIGENRET=1", "field.SUCURSALSERIE=9",
                "field.PUNTOTRASERIE=001", "field.TIPODOCSERIE=07", "field.COMPANIASERIE=1", "field.TABLASERIE=TCRETENCION.NUMEROAUTORIZACION",
                "field.TABLASNUMSERIE=NUMEROSERIE", "table.TCRETENCION.0.CPERIODO=");
        // NEXTSEQUENCE 15 replaces the stored series 14.
        assertEquals(15L, ((Number) value("SELECT SERIEACTUAL FROM TPUNTOSFACTURACIONSERIE")).longValue());
        // The accounting number joins document type 07 and sequence 15 into 0715.
        assertEquals("0715", result.getAccountinNumber());
        // The document number is type, establishment, point and the sequence padded to nine
        // digits: 07-002-001-000000015.
        assertEquals("07-002-001-000000015|1234567890", record(result, "TCRETENCION", "NUMERODOCUMENTO", "NUMEROAUTORIZACION"));
        // The series text is establishment 002 followed by point 001.
        assertEquals("002001", result.findFieldByName("NUMEROSERIE").getStringValue());
    }

    @Test
    void sequenceModificationRefusesAPointWithoutAuthorizationSeries() {
        billingPoint("07", "002", 1L);
        // This request differs from the accepted one by series type 01, authorization 1 and no
        // target fields, and it is refused with BIL002.
        TorravioException e = assertThrows(TorravioException.class, () -> runJob("maintenance.SequenceModification", "field.CTIPODOC=07",
                "field.CPUNTOTRA=001", "field.NEXTSEQUENCE=15", "field.SUCURSALORIGENRET=1", "field.PUNTOTRASERIE=001",
                "field.TIPODOCSERIE=01", "field.COMPANIASERIE=1"));
        assertEquals("BIL002", e.getCode());
    }

    @Test
    void retentionNumberIsBuiltFromTheEstablishmentIntoHeaderAndDetail() throws Exception {
        // Establishment is stored as 2 and appears padded to 002 in the number.
        billingPoint("07", "2", 1L);
        Detail result = runJob("maintenance.RetentionSuppliers", "field.NEXTSEQUENCE=15", "field.CTIPODOCUMENTOINVENTARIO=07", "field.CPUNTOTRABAJO=001",
                "field.SUCURSALSERIE=1", "field.SUCURSALORIGENRET=1", "field.TABLACABECERA=TCRETENCION", "field.TABLADETALLE=TDRETENCION",
                "table.TCRETENCION.0.CPERIODO=", "table.TDRETENCION.0.CCONCEPTO=R1", "table.TDRETENCION.1.CCONCEPTO=R2");
        // The number goes into the NUMERODOCUMENTO field, into the header together with period and
        // sequence, and into both detail records.
        assertEquals("07-002-001-000000015", result.findFieldByName("NUMERODOCUMENTO").getStringValue());
        assertEquals("2024|07-002-001-000000015|15", record(result, "TCRETENCION", "CPERIODO", "NUMERODOCUMENTO", "SECUENCIA"));
        assertEquals("07-002-001-000000015|2024", record(result, "TDRETENCION", "NUMERODOCUMENTO", "CPERIODO"));
        assertEquals("07-002-001-000000015", result.findTableByName("TDRETENCION").findRecordByNumber(1).findFieldByName("NUMERODOCUMENTO").getStringValue());
    }

    @Test
    void retentionWithoutBillingPointIsRefused() {
        // Without a billing-point row the command fails with FAC001.
        TorravioException e = assertThrows(TorravioException.class, () -> runJob("maintenance.RetentionSuppliers", "field.NEXTSEQUENCE=15",
                "field.CTIPODOCUMENTOINVENTARIO=07", "field.CPUNTOTRABAJO=001", "field.SUCURSALSERIE=1", "field.SUCURSALORIGENRET=1"));
        assertEquals("FAC001", e.getCode());
    }

    /** The given fields of a table's record 0, joined by "|". */
    public static String record(Detail detail, String table, String... fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            text.append(text.length() == 0 ? "" : "|").append(detail.findTableByName(table).findRecordByNumber(0).findFieldByName(field).getStringValue());
        }
        return text.toString();
    }
}
