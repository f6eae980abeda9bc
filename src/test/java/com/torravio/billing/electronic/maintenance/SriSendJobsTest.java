/*
 * Runs five older send jobs through runJob with key=value input lines and checks what each one
 * leaves behind: the access key in the CLAVEENV result field, the XML file it writes under OUT
 * holding that same key, the raised counter in TSECUENCIAPUNTOINVENTARIO, and chosen values read
 * by XPath. Within a test, send must run before at, because send stores in the shared field the
 * file that at queries. The static input arrays are shared by all tests. Most tests copy them and
 * append overriding lines; the one test that changes INVOICE in place restores it in a finally
 * block.
 */
package com.torravio.billing.electronic.maintenance;

import static com.torravio.billing.electronic.maintenance.SriCreateXMLTest.OUT;
import static com.torravio.billing.electronic.maintenance.SriCreateXMLTest.assertAccessKey;
import static com.torravio.billing.electronic.maintenance.SriCreateXMLTest.runJob;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Detail;

/** The older one-voucher jobs: each takes the next sequence, builds the access key and writes its fixed-name file. */
class SriSendJobsTest extends DatabaseTest {

    /**
     * Set by send to the file the last job wrote and read by at, so it stays null in a test until
     * send has run.
     */
    private File file;

    @BeforeEach
    void cleanFolderAndLoad() throws Exception {
        // Each test starts from an emptied output folder and freshly loaded data. The sequence
        // checks rely on this: the FA counter starts at 122, so sending one invoice leaves it at
        // 123.
        SriCreateXMLTest.cleanOutAndLoad();
    }

    /** Runs the job, checks the key against the file and returns the key. */
    private String send(String command, String fileName, String... lines) throws Exception {
        // When a job skips the voucher, the result has no CLAVEENV field, and getStringValue would
        // then throw NullPointerException. This is why the no-SRI test calls runJob directly
        // instead of send.
        Detail result = runJob(command, lines);
        String key = result.findFieldByName("CLAVEENV").getStringValue();
        assertAccessKey(key);
        // The file name is fixed per job and not derived from the key, so the check below ties the
        // file to this run through the key written inside it.
        file = OUT.resolve(fileName).toFile();
        assertEquals(key, at("/*/infoTributaria/claveAcceso"));
        return key;
    }

    /**
     * Evaluates an XPath against the file of the last send. The concat queries return several
     * values joined by | as one string, so one assertion covers them all.
     */
    private String at(String xpath) throws Exception {
        return SriCreateXMLTest.at(file, xpath);
    }

    /**
     * The counter comes back as a BigDecimal and is returned as a boxed Integer, so
     * assertEquals(123, sequence(...)) matches through Integer.equals. A Long or BigDecimal would
     * not match. The type code is pasted into the SQL as a quoted literal.
     */
    private static Object sequence(String type) {
        return ((BigDecimal) value("SELECT SECUENCIAACTUAL FROM TSECUENCIAPUNTOINVENTARIO WHERE CTIPODOCUMENTOINVENTARIO = '" + type + "'")).intValue();
    }

    /**
     * field.* lines set header fields, and table.NAME.row.COLUMN lines set one column of one row
     * in a named table. When a test appends a line repeating a key, its assertions expect the
     * later value to win.
     */
    private static final String[] INVOICE = {"field.SRI=1", "field.FECHA=2024-05-10", "field.TIPODOC=FA", "field.TOTALSINDESC=250.00",
            "field.CCUENTA=C1", "field.CTARIFAICE=0001", "field.CTARIFAIVA=2", "field.CPERIODO=2024", "field.CPERSONA=200",
            "table.TCFACTURA.0.NUMERODOCUMENTO=001-002-000000123", "table.TCFACTURA.0.CTIPODOCUMENTOFACTURACION=01", "table.TCFACTURA.0.CPUNTOTRABAJO=002",
            "table.TCFACTURA.0.VALORDESCUENTO=0", "table.TCFACTURA.0.VALORIVA=30.00", "table.TDFACTURA.0.CCUENTA=P1", "table.TDFACTURA.0.CANTIDAD=2",
            "table.TDFACTURA.0.PRECIOUNITARIO=100", "table.TDFACTURA.0.DESCUENTO=0", "table.TDFACTURA.0.TOTAL=200"};

    @Test
    void sendDataWritesTheInvoiceWithTheNextNumber() throws Exception {
        String key = send("SriSendData", "Factura.xml", INVOICE);
        // The expected prefix is built partly from the input. 10052024 is FECHA 2024-05-10 written
        // day, month, year; 01 is CTIPODOCUMENTOFACTURACION; and 001, 002 and 000000123 are the
        // three parts of NUMERODOCUMENTO. Only the first 48 characters are compared, so the 49th
        // is not checked here.
        assertEquals("10052024" + "01" + "0190379035001" + "1" + "001" + "002" + "000000123" + "00000123" + "1", key.substring(0, 48));
        // The counter rises from its loaded 122 (see the SRI=0 test) to 123, the number in
        // NUMERODOCUMENTO.
        assertEquals(123, sequence("FA"));
        // totalSinImpuestos is TOTALSINDESC 250.00, and importeTotal 280.00 adds VALORIVA 30.00 to
        // it. The buyer's name and identification are not among the input lines.
        assertEquals("ANA PEREZ|0102030405|SI|250.00|280.00|USD", at("concat(//razonSocialComprador,'|',//identificacionComprador,'|',"
                + "//obligadoContabilidad,'|',//totalSinImpuestos,'|',//importeTotal,'|',//moneda)"));
        // codigoPorcentaje 2 matches CTARIFAIVA=2. The tax base is the whole 250.00 and the value
        // is the header's 30.00.
        assertEquals("2|250.00|30.00", at("concat(//totalImpuesto/codigoPorcentaje,'|',//totalImpuesto/baseImponible,'|',//totalImpuesto/valor)"));
        // The single detail line totals 200 (2 x 100, no discount), and its first tax value 24 is
        // 12% of that 200.
        assertEquals("Cemento 50kg|200|24", at("concat(//detalle/descripcion,'|',//detalle/precioTotalSinImpuesto,'|',//detalle//valor)"));
        assertEquals("Calle Larga 5-10", at("//campoAdicional[@nombre='Direccion']"));
        assertEquals("TORRAVIO", at("//nombreComercial"));
    }

    @Test
    void sendDataTaxesEachLineOnItsOwnDiscountedTotal() throws Exception {
        // Copies INVOICE so the shared array stays untouched. The appended lines repeat keys
        // already present (CTARIFAICE, TOTALSINDESC, row 0 of TDFACTURA) and add a row 1.
        List<String> invoice = new ArrayList<>(Arrays.asList(INVOICE));
        invoice.addAll(Arrays.asList("field.CTARIFAICE=3031", "field.TOTALSINDESC=230.00", "table.TDFACTURA.0.CCUENTA=P2", "table.TDFACTURA.0.DESCUENTO=20",
                "table.TDFACTURA.0.TOTAL=180", "table.TDFACTURA.1.CCUENTA=P2", "table.TDFACTURA.1.CANTIDAD=1", "table.TDFACTURA.1.PRECIOUNITARIO=50",
                "table.TDFACTURA.1.DESCUENTO=0", "table.TDFACTURA.1.TOTAL=50"));
        send("SriSendData", "Factura.xml", invoice.toArray(new String[0]));
        // Row 0 is 2 x 100 less a discount of 20, giving 180. The code-3 tax is 18 on that row and
        // 5 on row 1's 50: 10% of each line's own total after discount.
        assertEquals("180|18|5", at("concat(//detalle[1]/precioTotalSinImpuesto,'|',//detalle[1]//impuesto[codigo='3']/valor,'|',"
                + "//detalle[2]//impuesto[codigo='3']/valor)"));
    }

    @Test
    void sendDataWithoutSriWritesNothingAndKeepsTheSequence() throws Exception {
        // This changes the shared array in place, so the finally block must put SRI=1 back.
        // Otherwise every later test using INVOICE would run without it.
        INVOICE[0] = "field.SRI=0";
        try {
            // With SRI=0 the result has no CLAVEENV field at all.
            assertEquals(null, runJob("SriSendData", INVOICE).findFieldByName("CLAVEENV"));
        } finally {
            INVOICE[0] = "field.SRI=1";
        }
        // The output folder, emptied before the test, stays empty: no voucher file is written.
        assertEquals(0, OUT.toFile().listFiles().length);
        // The FA counter keeps its loaded 122, one below what the sending test ends with.
        assertEquals(122, sequence("FA"));
    }

    /**
     * NUMERODOCUMENTO_MODIFICA names the invoice the invoice tests send, and CPERIODO_MODIFICA
     * gives that invoice's year.
     */
    private static final String[] CREDIT_NOTE = {"field.SRI=1", "field.CPUNTOTRA=002", "field.CPERSONA=200",
            "table.TCDEVOLUCIONVENTA.0.NUMERODOCUMENTO=NC-001-002-000000008", "table.TCDEVOLUCIONVENTA.0.CTIPODOCUMENTOFACTURACION=04",
            "table.TCDEVOLUCIONVENTA.0.FDEVOLUCION=2024-05-12", "table.TCDEVOLUCIONVENTA.0.CPUNTOTRABAJO=002",
            "table.TCDEVOLUCIONVENTA.0.CCUENTA_CLIENTE=C1", "table.TCDEVOLUCIONVENTA.0.NUMERODOCUMENTO_MODIFICA=FA-001-002-000000123",
            "table.TCDEVOLUCIONVENTA.0.TOTTARIFAIVA=50.00", "table.TCDEVOLUCIONVENTA.0.VALORIVA=6.00", "table.TCDEVOLUCIONVENTA.0.TOTALGENERAL=56.00",
            "table.TCDEVOLUCIONVENTA.0.OBSERVACIONES=Devolucion", "table.TDDEVOLUCIONVENTA.0.CCUENTA=P1", "table.TDDEVOLUCIONVENTA.0.CANTIDAD=1",
            "table.TDDEVOLUCIONVENTA.0.PRECIOUNITARIO=50", "table.TCDEVOLUCIONVENTA.0.CPERIODO_MODIFICA=2024"};

    @Test
    void sendCreditNoteWritesTheNoteOfTheReturn() throws Exception {
        send("SriSendCreditNote", "NotaCredito.xml", CREDIT_NOTE);
        // The NC counter ends at 8, the last part of NC-001-002-000000008.
        assertEquals(8, sequence("NC"));
        // FDEVOLUCION 2024-05-12 is written day first as 12/05/2024, and numDocModificado drops
        // the FA- prefix of NUMERODOCUMENTO_MODIFICA. The three amounts come from TOTTARIFAIVA,
        // VALORIVA and TOTALGENERAL, and motivo comes from OBSERVACIONES.
        assertEquals("12/05/2024|001-002-000000123|50.00|6.00|56.00|Devolucion", at("concat(//fechaEmision,'|',//numDocModificado,'|',"
                + "//totalSinImpuestos,'|',//totalImpuesto/valor,'|',//valorModificacion,'|',//motivo)"));
        assertEquals("Cemento 50kg|50|6.00", at("concat(//detalle/descripcion,'|',//detalle/precioTotalSinImpuesto,'|',//detalle//valor)"));
        // Neither the establishment address nor the bookkeeping flag is among the input lines.
        assertEquals("Av. Solano 1-20 Cuenca|SI", at("concat(//dirEstablecimiento,'|',//obligadoContabilidad)"));
    }

    @Test
    void sendCreditNoteFindsTheInvoiceOfAnEarlierYear() throws Exception {
        // Gives the NC type a 2025 counter starting at 0, so a note dated 2025 has a sequence row
        // for its own period.
        sql("INSERT INTO TSECUENCIAPUNTOINVENTARIO (CPERSONA_COMPANIA, CPUNTOTRABAJO, CSUCURSAL, CTIPODOCUMENTOINVENTARIO, FHASTA, CPERIODO, SECUENCIAACTUAL)"
                + " VALUES (1, '002', 1, 'NC', FNCFHASTA, '2025', 0)");
        List<String> note = new ArrayList<>(Arrays.asList(CREDIT_NOTE));
        // The appended accountingDate and FDEVOLUCION move the note into 2025, while
        // CPERIODO_MODIFICA stays 2024.
        note.addAll(Arrays.asList("accountingDate=2025-01-15", "table.TCDEVOLUCIONVENTA.0.FDEVOLUCION=2025-01-15"));
        send("SriSendCreditNote", "NotaCredito.xml", note.toArray(new String[0]));
        // The note carries its own 2025 date. The supporting document's date, 02/05/2024, is not
        // among the input lines, so it has to come from the invoice found in 2024.
        assertEquals("15/01/2025|02/05/2024", at("concat(//fechaEmision,'|',//fechaEmisionDocSustento)"));
    }

    @Test
    void sendDebitNoteTaxesEachDebitValue() throws Exception {
        // Two TCNOTACREDITODEBITO rows give two debit values, 12.00 and 8.01, and OBSERVACIONES
        // supplies the reason text.
        send("SriSendDebitNote", "NotaDebito.xml", "field.SRI=1", "field.CPUNTOTRA=002", "field.CPERSONA=200",
                "table.TCDEVOLUCIONVENTA.0.NUMERODOCUMENTO=ND-001-002-000000004", "table.TCDEVOLUCIONVENTA.0.CTIPODOCUMENTOFACTURACION=05",
                "table.TCDEVOLUCIONVENTA.0.FDEVOLUCION=2024-05-20", "table.TCDEVOLUCIONVENTA.0.CPUNTOTRABAJO=002",
                "table.TCDEVOLUCIONVENTA.0.CCUENTA_CLIENTE=C1", "table.TCDEVOLUCIONVENTA.0.NUMERODOCUMENTO_MODIFICA=FA-001-002-000000123",
                "table.TCDEVOLUCIONVENTA.0.OBSERVACIONES=Mora", "table.TCNOTACREDITODEBITO.0.VALOR=12.00", "table.TCNOTACREDITODEBITO.1.VALOR=8.01");
        // totalSinImpuestos 20.01 is 12.00 + 8.01. There is one impuesto entry per debit value
        // (1.44 and 0.97), and valorTotal 22.42 is 20.01 + 1.44 + 0.97.
        assertEquals("20.01|1.44|0.97|22.42", at("concat(//totalSinImpuestos,'|',//impuesto[1]/valor,'|',//impuesto[2]/valor,'|',//valorTotal)"));
        // The second motivo pairs the one OBSERVACIONES text with the second value, 8.01.
        assertEquals("Mora|8.01|02/05/2024", at("concat(//motivo[2]/razon,'|',//motivo[2]/valor,'|',//fechaEmisionDocSustento)"));
        assertEquals("Av. Solano 1-20 Cuenca|SI", at("concat(//dirEstablecimiento,'|',//obligadoContabilidad)"));
    }

    @Test
    void sendDataRetWritesTheWithholdingOfThePaymentRequest() throws Exception {
        // The withholding is linked to payment request SP-1 through NUMERODOCUMENTO_SOLPAG.
        send("SriSendDataRet", "Retencion.xml", "field.SRI=1", "field.CPERSONA=200", "table.TCRETENCION.0.NUMERODOCUMENTO_SOLPAG=SP-1",
                "table.TCRETENCION.0.CTIPODOCUMENTOFACTURACION=07", "table.TCRETENCION.0.FREGISTRO=2024-05-10", "table.TCRETENCION.0.CPUNTOTRABAJO=002",
                "table.TCRETENCION.0.NUMERODOCUMENTO=RE-003-002-000000045", "table.TCRETENCION.0.CCUENTA_PROVEEDOR=PRV1",
                "table.TDRETENCION.0.CCONCEPTORF=303", "table.TDRETENCION.0.VALORBASE=100.00", "table.TDRETENCION.0.PORCENTAJE=10",
                "table.TDRETENCION.0.VALORRETENCION=10.00", "table.TDRETENCION.0.CTIPORETENCION=RF");
        // The ER counter ends at 45, the last part of RE-003-002-000000045.
        assertEquals(45, sequence("ER"));
        // periodoFiscal 05/2024 is the month and year of FREGISTRO 2024-05-10, codigoRetencion 303
        // is CCONCEPTORF, and 10.00 is VALORRETENCION. The supporting document's number and date
        // and the subject's identification are not among the input lines.
        assertEquals("05/2024|0102030405|1|303|10.00|001004000000777|08/05/2024", at("concat(//periodoFiscal,'|',//identificacionSujetoRetenido,'|',"
                + "//impuesto/codigo,'|',//codigoRetencion,'|',//valorRetenido,'|',//numDocSustento,'|',//fechaEmisionDocSustento)"));
        assertEquals("TORRAVIO|Av. Solano 1-20 Cuenca|SI", at("concat(//nombreComercial,'|',//dirEstablecimiento,'|',//obligadoContabilidad)"));
    }

    /**
     * The TCFACTURA row describes the invoice the goods travel under and the carrier's plates. The
     * TCGUIAREMISION row describes the guide itself, and the TDGUIAREMISION row one item.
     */
    private static final String[] GUIDE = {"field.SRI=1", "field.CPERSONATRANSPORTISTA=300", "field.CPERSONACLIENTE=200",
            "table.TCFACTURA.0.CCUENTA_TRANSPORTISTA=TR1", "table.TCFACTURA.0.PLACAS=ABC1234", "table.TCFACTURA.0.NUMERODOCUMENTO=FA-001-002-000000123",
            "table.TCFACTURA.0.FREGISTRO=2024-05-02", "table.TCGUIAREMISION.0.CTIPODOCUMENTOFACTURACION=06", "table.TCGUIAREMISION.0.CPUNTOTRABAJO=002",
            "table.TCGUIAREMISION.0.NUMERODOCUMENTO=GR-003-002-000000031", "table.TCGUIAREMISION.0.CCUENTA_CLIENTE=C1",
            "table.TCGUIAREMISION.0.FTRANSPORTEINI=2024-05-03", "table.TCGUIAREMISION.0.FTRANSPORTEFIN=2024-05-04", "table.TCGUIAREMISION.0.MOTIVO=Venta",
            "table.TCGUIAREMISION.0.NUMEROAUTORIZACION=A1", "table.TCGUIAREMISION.0.FREGISTRO=2024-05-03", "table.TDGUIAREMISION.0.CCUENTA=P1",
                "table.TDGUIAREMISION.0.CANTIDAD=3"};

    @Test
    void sendDataGuiaWritesTheGuideOfTheInvoice() throws Exception {
        send("SriSendDataGuia", "GuiaRemision.xml", GUIDE);
        // The GR counter ends at 31, the last part of GR-003-002-000000031.
        assertEquals(31, sequence("GR"));
        // The carrier's name, identification type and tax id belong to person 300, and none of
        // them is among the input lines. placa is PLACAS.
        assertEquals("TRANSPORTES RIOS|05|0912345678001|ABC1234", at("concat(//razonSocialTransportista,'|',//tipoIdentificacionTransportista,'|',"
                + "//rucTransportista,'|',//placa)"));
        // numDocSustento drops the FA- prefix. fechaEmisionDocSustento is the TCFACTURA FREGISTRO
        // 2024-05-02 written day first, and cantidad 3 is the item's CANTIDAD.
        assertEquals("ANA PEREZ|Calle Larga 5-10|001-002-000000123|02/05/2024|Cemento 50kg|3", at("concat(//razonSocialDestinatario,'|',"
                + "//dirDestinatario,'|',//numDocSustento,'|',//destinatario/fechaEmisionDocSustento,'|',//detalle/descripcion,'|',//detalle/cantidad)"));
    }

    @Test
    void sendDataGuiaTakesTheIssuersBookkeepingAndTheCarriersTaxId() throws Exception {
        // Adds a carrier, person 400, with a RUC identification and OBLIGADOCONTABILIDAD '0'.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, IDENTIFICACION, CTIPOIDENTIFICACION) VALUES (400, FNCFHASTA, 'CARGA EXPRESS', '0991234567001', 'RUC');"
                + "INSERT INTO TNATURALINFORMACIONADICIONAL (CPERSONA, FHASTA, OBLIGADOCONTABILIDAD) VALUES (400, FNCFHASTA, '0')");
        List<String> guide = new ArrayList<>(Arrays.asList(GUIDE));
        // Repeats CPERSONATRANSPORTISTA, so 400 replaces 300.
        guide.add("field.CPERSONATRANSPORTISTA=400");
        send("SriSendDataGuia", "GuiaRemision.xml", guide.toArray(new String[0]));
        // The tax id and identification type now follow person 400 (04 where carrier 300 gives
        // 05). obligadoContabilidad stays SI although person 400 holds '0', so that flag does not
        // follow the carrier.
        assertEquals("04|0991234567001|SI", at("concat(//tipoIdentificacionTransportista,'|',//rucTransportista,'|',//obligadoContabilidad)"));
    }
}
