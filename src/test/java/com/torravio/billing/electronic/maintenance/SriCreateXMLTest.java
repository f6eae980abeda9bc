/*
 * Drives SriCreateXML through the shared request runner for each electronic document type and
 * checks the XML file it writes into out/sri/generados. Before each test the folder is emptied and
 * the voucher fixture loaded. create runs the job, checks the returned access key's check digit,
 * expects exactly one file named after the key, and parses it for the XPath checks. Expected
 * values follow from the request lines and the fixture data.
 */
package com.torravio.billing.electronic.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Detail;

class SriCreateXMLTest extends DatabaseTest {

    /**
     * The folder the job writes vouchers into, relative to the working directory; create expects
     * it to hold only the new file.
     */
    static final Path OUT = Paths.get("out/sri/generados");

    /**
     * The document parsed by the last create call; the one-argument at reads it, so it is only
     * valid after create.
     */
    private Document xml;

    @BeforeEach
    void cleanFolderAndLoad() throws Exception {
        cleanOutAndLoad();
    }

    /** Empties the voucher folder and loads the vouchers' data. */
    static void cleanOutAndLoad() throws Exception {
        // Creating the folder first lets Files.list run on the first test, before the folder
        // exists.
        Files.createDirectories(OUT);
        try (Stream<Path> files = Files.list(OUT)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.delete(file);
            }
        }
        load("electronic-vouchers.sql");
    }

    /**
     * Prepends the request lines every job shares. run stores lines into Properties in order, so a
     * caller's line with the same key replaces the default.
     */
    static Detail runJob(String command, String... lines) throws Exception {
        List<String> request = new ArrayList<>(Arrays.asList("command=com.torravio.billing.electronic.maintenance." + command, "company=1",
                "user=USER1", "accountingDate=2024-05-10", "originBranch=1", "subsystem=06", "transaction=4001", "version=01", "messageId=M1",
                "field.CPUNTOTRABAJO=002", "field.SUCURSALORIGENRET=1"));
        request.addAll(Arrays.asList(lines));
        return run(request.toArray(new String[0]));
    }

    /** Parses the written file (must be well-formed) and returns the text at the XPath. */
    static String at(File file, String xpath) throws Exception {
        // The XPath is evaluated as a string, so a path that matches nothing gives an empty string
        // rather than null.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        return XPathFactory.newInstance().newXPath().evaluate(xpath, document);
    }

    private String at(String xpath) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(xpath, xml);
    }

    /** Runs SriCreateXML for the document type, checks the access key and reads the file named after it. */
    private Detail create(String type, String code, String... lines) throws Exception {
        // CTIPODOCUMENTOFACTURACION and COMPROBANTE both carry the same document code, e.g. 01 for
        // an invoice.
        List<String> request = new ArrayList<>(Arrays.asList("field.SRI=1", "field.TIPODOCELEC=" + type, "field.CTIPODOCUMENTOFACTURACION=" + code,
                "field.COMPROBANTE=" + code));
        request.addAll(Arrays.asList(lines));
        Detail result = runJob("SriCreateXML", request.toArray(new String[0]));
        // findFieldByName gives null when the field is absent, as the no-SRI test expects, so a
        // run without a key fails here before any file check.
        String key = result.findFieldByName("CLAVEENV").getStringValue();
        assertAccessKey(key);
        File[] files = OUT.toFile().listFiles();
        // Exactly one file is expected, since the folder was emptied before the test.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(key + ".xml"));
        xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(files[0]);
        assertEquals(key, at("/*/infoTributaria/claveAcceso"));
        assertEquals(code, at("/*/infoTributaria/codDoc"));
        return result;
    }

    /** 49 digits whose last one is the modulo-11 check digit (weights 2..7 from the right). */
    static void assertAccessKey(String key) {
        assertEquals(49, key.length(), key);
        int sum = 0;
        // Walks digits 47 down to 0 with weights 2 to 7 and then back to 2: index 47 gets 2, index
        // 42 gets 7 and index 41 gets 2 again.
        for (int i = 47, weight = 2; i >= 0; i--, weight = weight == 7 ? 2 : weight + 1) {
            sum += (key.charAt(i) - '0') * weight;
        }
        // A remainder of 0 gives 11 and a remainder of 1 gives 10; both are mapped below to one
        // digit. For example, sum 100 gives 100 % 11 = 1 and check 10, so the expected digit is 1.
        int check = 11 - sum % 11;
        assertEquals(check == 11 ? 0 : check == 10 ? 1 : check, key.charAt(48) - '0', key);
    }

    /**
     * Invoice lines shared by two tests: two lines of product P1, 2 × 100 and 1 × 50, giving the
     * subtotal 250.00 passed as TOTALSINDESC.
     */
    static final String[] INVOICE = {"field.FECHA=2024-05-10", "field.CPERSONA=200", "field.TOTALSINDESC=250.00",
            "table.TCFACTURA.0.NUMERODOCUMENTO=001-002-000000123", "table.TCFACTURA.0.VALORDESCUENTO=0", "table.TCFACTURA.0.TOTALGENERAL=280.00",
            "table.TDFACTURA.0.CCUENTA=P1", "table.TDFACTURA.0.CANTIDAD=2", "table.TDFACTURA.0.PRECIOUNITARIO=100",
            "table.TDFACTURA.1.CCUENTA=P1", "table.TDFACTURA.1.CANTIDAD=1", "table.TDFACTURA.1.PRECIOUNITARIO=50",
            "table.TINFOADICIONAL.0.NOMBRE=Email", "table.TINFOADICIONAL.0.VALOR=ana@correo.example"};

    @Test
    void invoiceIsWrittenWithTheDocumentsTotalsBuyerAndKey() throws Exception {
        Detail result = create("FACTURA", "01", INVOICE);
        // The first 48 digits are the emission date 10052024, code 01, a 13-digit taxpayer number,
        // 1, establishment 003 and point 002, sequential 000000123, then 00000123 and 1. The
        // establishment is 003, not the 001 that starts the document number.
        assertEquals("10052024" + "01" + "0190379035001" + "1" + "003" + "002" + "000000123" + "00000123" + "1",
                result.findFieldByName("CLAVEENV").getStringValue().substring(0, 48));
        // The issuer's name, head-office address and special-taxpayer number come from the
        // fixture, not from the request.
        assertEquals("TORRAVIO COMERCIAL SA|Av. Solano 1-20 Cuenca|5368", at("concat(/factura/infoTributaria/razonSocial,'|',"
                + "/factura/infoTributaria/dirMatriz,'|',/factura/infoFactura/contribuyenteEspecial)"));
        assertEquals("Av. Solano 1-20 Cuenca", at("/factura/infoFactura/dirEstablecimiento"));
        assertEquals("05|ANA PEREZ|0102030405|250.00|280.00", at("concat(/factura/infoFactura/tipoIdentificacionComprador,'|',"
                + "/factura/infoFactura/razonSocialComprador,'|',/factura/infoFactura/identificacionComprador,'|',"
                + "/factura/infoFactura/totalSinImpuestos,'|',/factura/infoFactura/importeTotal)"));
        // Both lines are P1, so they fall into one tax group: a base of 250.00 with 30.00 tax.
        assertEquals("1", at("count(//totalImpuesto)"));
        assertEquals("2|250.00|30.00", at("concat(//totalImpuesto/codigoPorcentaje,'|',//totalImpuesto/baseImponible,'|',//totalImpuesto/valor)"));
        assertEquals("Cemento 50kg|200.00|24.00", at("concat(//detalle[1]/descripcion,'|',//detalle[1]/precioTotalSinImpuesto,'|',//detalle[1]//valor)"));
        assertEquals("ana@correo.example", at("/factura/infoAdicional/campoAdicional[@nombre='Email']"));
        assertTrue(result.findFieldByName("COMPROBANTEELECTRONICO").getValue() instanceof com.torravio.billing.electronic.schema.Factura);
    }

    @Test
    void invoiceTotalsSumEachTaxGroupOnce() throws Exception {
        create("FACTURA", "01", "field.FECHA=2024-05-10", "field.CPERSONA=200", "field.TOTALSINDESC=300",
                "table.TCFACTURA.0.NUMERODOCUMENTO=001-002-000000124", "table.TCFACTURA.0.VALORDESCUENTO=0", "table.TCFACTURA.0.TOTALGENERAL=338.40",
                "table.TDFACTURA.0.CCUENTA=P2", "table.TDFACTURA.0.CANTIDAD=1", "table.TDFACTURA.0.PRECIOUNITARIO=100",
                "table.TDFACTURA.1.CCUENTA=P2", "table.TDFACTURA.1.CANTIDAD=1", "table.TDFACTURA.1.PRECIOUNITARIO=100",
                "table.TDFACTURA.2.CCUENTA=P1", "table.TDFACTURA.2.CANTIDAD=1", "table.TDFACTURA.2.PRECIOUNITARIO=100");
        // Each line is 100. The two P2 lines make a code 3 group of 200 taxed 20.00, and all three
        // lines make the code 2 group of 300 taxed 36.00.
        assertEquals("2", at("count(//totalImpuesto)"));
        assertEquals("200.00|20.00", at("concat(//totalImpuesto[codigo='3']/baseImponible,'|',//totalImpuesto[codigo='3']/valor)"));
        assertEquals("300.00|36.00", at("concat(//totalImpuesto[codigo='2']/baseImponible,'|',//totalImpuesto[codigo='2']/valor)"));
    }

    @Test
    void withholdingListsEachTaxWithTheSupportingInvoiceAndTheAdditionalInformation() throws Exception {
        create("RETENCION", "07", "field.CPERSONA=200", "field.BODEGAORIGENRET=B1", "field.CPUNTOTRA=002", "field.CODIGOSRETENCIONES=303",
                "table.TCRETENCION.0.NUMERODOCUMENTO=RE-003-002-000000045", "table.TCRETENCION.0.FREGISTRO=2024-05-10",
                "table.TCRETENCION.0.NUMERODOCUMENTO_SOLPAG=SP-1", "table.TDRETENCION.0.CCONCEPTORF=303", "table.TDRETENCION.0.VALORBASE=100.00",
                "table.TDRETENCION.0.PORCENTAJE=10", "table.TDRETENCION.0.VALORRETENCION=10.00", "table.TDRETENCION.0.CTIPORETENCION=RF",
                "table.TDRETENCION.1.CCONCEPTORF=725", "table.TDRETENCION.1.VALORBASE=12.00", "table.TDRETENCION.1.PORCENTAJE=30",
                "table.TDRETENCION.1.VALORRETENCION=3.60", "table.TDRETENCION.1.CTIPORETENCION=RI");
        // periodoFiscal is the month and year of FREGISTRO 2024-05-10, written as 05/2024.
        assertEquals("Av. Huayna Capac 3-30|05|0102030405|05/2024", at("concat(//dirEstablecimiento,'|',//tipoIdentificacionSujetoRetenido,'|',"
                + "//identificacionSujetoRetenido,'|',//periodoFiscal)"));
        // The RF line becomes tax code 1 with concept 303 and value 10.00. Its supporting document
        // number and date come from the fixture, not from the request's SP-1.
        assertEquals("1|303|10.00|001004000000777|08/05/2024", at("concat(//impuesto[1]/codigo,'|',//impuesto[1]/codigoRetencion,'|',"
                + "//impuesto[1]/valorRetenido,'|',//impuesto[1]/numDocSustento,'|',//impuesto[1]/fechaEmisionDocSustento)"));
        // The RI line becomes tax code 2, with codigoRetencion 1 rather than its concept 725.
        assertEquals("2|1|3.60", at("concat(//impuesto[2]/codigo,'|',//impuesto[2]/codigoRetencion,'|',//impuesto[2]/valorRetenido)"));
        // These attribute names end in a space, so the XPath predicates must include it.
        assertEquals("072845566|303 - Honorarios profesionales", at("concat(//campoAdicional[@nombre='Telefono '],'|',"
                + "//campoAdicional[@nombre='Codigo Retencion '])"));
    }

    @Test
    void creditNoteRefersToTheInvoiceAndTotalsItsLines() throws Exception {
        Detail result = create("NOTACRED", "04", "field.CPERSONA=200", "table.TCDEVOLUCIONVENTA.0.NUMERODOCUMENTO=NC-001-002-000000008",
                "table.TCDEVOLUCIONVENTA.0.CPERIODO_MODIFICA=2024", "table.TCDEVOLUCIONVENTA.0.FDEVOLUCION=2024-05-12",
                "table.TCDEVOLUCIONVENTA.0.NUMERODOCUMENTO_MODIFICA=FA-001-002-000000123", "table.TCDEVOLUCIONVENTA.0.TOTTARIFAIVA=150.00",
                "table.TCDEVOLUCIONVENTA.0.TOTTARIFACERO=0", "table.TCDEVOLUCIONVENTA.0.TOTALGENERAL=178.00",
                "table.TCDEVOLUCIONVENTA.0.OBSERVACIONES=Devolucion", "table.TDDEVOLUCIONVENTA.alias=tddevolucionventa1",
                "table.TDDEVOLUCIONVENTA.0.CCUENTA=P1", "table.TDDEVOLUCIONVENTA.0.CANTIDAD=1", "table.TDDEVOLUCIONVENTA.0.PRECIOUNITARIO=50",
                "table.TDDEVOLUCIONVENTA.0.TOTAL=50", "table.TDDEVOLUCIONVENTA.1.CCUENTA=P2", "table.TDDEVOLUCIONVENTA.1.CANTIDAD=1",
                "table.TDDEVOLUCIONVENTA.1.PRECIOUNITARIO=100", "table.TDDEVOLUCIONVENTA.1.TOTAL=100");
        // FDEVOLUCION 2024-05-12 becomes 12/05/2024, and the modified number loses its FA- prefix.
        // totalSinImpuestos is TOTTARIFAIVA 150.00, valorModificacion is TOTALGENERAL 178.00, and
        // the source invoice's date 02/05/2024 comes from the fixture.
        assertEquals("12/05/2024|01|001-002-000000123|02/05/2024|150.00|178.00|Devolucion", at("concat(//fechaEmision,'|',//codDocModificado,'|',"
                + "//numDocModificado,'|',//fechaEmisionDocSustento,'|',//totalSinImpuestos,'|',//valorModificacion,'|',//motivo)"));
        // Two tax groups: 150.00 at code 2 with 18.00 tax, and 100.00 at code 3 with 10.00 from
        // the P2 line alone. 150 + 18 + 10 = 178 matches valorModificacion.
        assertEquals("2", at("count(//totalImpuesto)"));
        assertEquals("150.00|18.00", at("concat(//totalImpuesto[codigo='2']/baseImponible,'|',//totalImpuesto[codigo='2']/valor)"));
        assertEquals("100.00|10.00", at("concat(//totalImpuesto[codigo='3']/baseImponible,'|',//totalImpuesto[codigo='3']/valor)"));
        // The key starts with the return date, 12052024, not the request's accountingDate
        // 2024-05-10.
        assertEquals("12052024", result.findFieldByName("CLAVEENV").getStringValue().substring(0, 8));
        assertEquals("Av. Solano 1-20 Cuenca", at("//dirEstablecimiento"));
    }

    @Test
    void debitNoteHasOneReasonPerInstalmentAndTheTax() throws Exception {
        create("NOTADEB", "05", "field.CPERSONA=200", "field.ITEM=P1", "field.OBSERVACIONES=Interes por mora",
                "table.TCDEVOLUCIONVENTA.0.NUMERODOCUMENTO=ND-001-002-000000004", "table.TCDEVOLUCIONVENTA.0.FDEVOLUCION=2024-05-20",
                "table.TCDEVOLUCIONVENTA.0.NUMERODOCUMENTO_MODIFICA=FA-001-002-000000123", "table.TCDEVOLUCIONVENTA.0.TOTTARIFAIVA=20.00",
                "table.TCDEVOLUCIONVENTA.0.TOTALGENERAL=22.40", "table.TDCUOTASFACTURA.0.VALORCUOTA=12.00", "table.TDCUOTASFACTURA.1.VALORCUOTA=8.00");
        // The tax is 2.40 on a base of 20.00, which is 12%, and valorTotal 22.40 is their sum.
        assertEquals("20/05/2024|001-002-000000123|20.00|2.40|22.40", at("concat(//fechaEmision,'|',//numDocModificado,'|',//totalSinImpuestos,'|',"
                + "//impuesto/valor,'|',//valorTotal)"));
        assertEquals("Av. Solano 1-20 Cuenca", at("//dirEstablecimiento"));
        // There is one motivo per TDCUOTASFACTURA row, 12.00 and 8.00, which add up to the 20.00
        // base; the reason text is OBSERVACIONES.
        assertEquals("Interes por mora|12.00|8.00", at("concat(//motivo[1]/razon,'|',//motivo[1]/valor,'|',//motivo[2]/valor)"));
    }

    @Test
    void deliveryGuideNamesCarrierRecipientAndGoods() throws Exception {
        create("GUIAREMISION", "06", "field.CPERSONATRANSPORTISTA=300", "field.CPERSONACLIENTE=200", "table.TCFACTURA.0.PLACAS=ABC1234",
                "table.TCFACTURA.0.NUMERODOCUMENTO=FA-001-002-000000123", "table.TCFACTURA.0.FREGISTRO=2024-05-02",
                "table.TCGUIAREMISION.0.NUMERODOCUMENTO=GR-003-002-000000031", "table.TCGUIAREMISION.0.FTRANSPORTEINI=2024-05-03",
                "table.TCGUIAREMISION.0.FTRANSPORTEFIN=2024-05-04", "table.TCGUIAREMISION.0.MOTIVO=Venta", "table.TCGUIAREMISION.0.NUMEROAUTORIZACION=A1",
                "table.TDGUIAREMISION.0.CCUENTA=P1", "table.TDGUIAREMISION.0.CANTIDAD=3");
        // The carrier's name and number come from person 300 in the fixture and the plate from
        // TCFACTURA's PLACAS. FTRANSPORTEINI 2024-05-03 is written as 03/05/2024.
        assertEquals("TRANSPORTES RIOS|0912345678|ABC1234|03/05/2024", at("concat(//razonSocialTransportista,'|',//rucTransportista,'|',//placa,'|',"
                + "//fechaIniTransporte)"));
        // The recipient comes from person 200. numDocSustento is the invoice number without FA-,
        // dated by its FREGISTRO 2024-05-02.
        assertEquals("0102030405001|Calle Larga 5-10|001-002-000000123|02/05/2024|Cemento 50kg|3", at("concat(//identificacionDestinatario,'|',"
                + "//dirDestinatario,'|',//numDocSustento,'|',//destinatario/fechaEmisionDocSustento,'|',//detalle/descripcion,'|',//detalle/cantidad)"));
    }

    @Test
    void withoutSriNothingIsWritten() throws Exception {
        // field.SRI=0 is the only difference from the invoice test's request lines.
        List<String> lines = new ArrayList<>(Arrays.asList("field.SRI=0", "field.TIPODOCELEC=FACTURA", "field.CTIPODOCUMENTOFACTURACION=01",
                "field.COMPROBANTE=01"));
        lines.addAll(Arrays.asList(INVOICE));
        Detail result = runJob("SriCreateXML", lines.toArray(new String[0]));
        assertEquals(null, result.findFieldByName("CLAVEENV"));
        // OUT was emptied before the test, so any file here would come from this run.
        assertEquals(0, OUT.toFile().listFiles().length);
    }
}
