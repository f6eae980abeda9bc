/*
 * Checks how vouchers wait for authorization, against a local SriAuthorizationServer started on a
 * free port before each test; the server answers for the signed files in out/sri/firmados. Setup
 * signs a fixture invoice under KEY with a fresh PKCS12 store and points company 2's test URL at
 * the server. It also leaves KEY and UNKNOWN rows in status '001'. Tests run WaitSRIResponse or
 * WaitSRIResponseBatch, then check each row's status ('002' authorized, '003' refused, '001'
 * untouched), the stored answer, PDF, mails, and that no Hibernate session stays open.
 */
package com.torravio.billing.electronic.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.hibernate.stat.Statistics;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;
import com.torravio.billing.DatabaseTest;
import com.torravio.billing.Mails;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.general.security.SignatureUtil;
import com.torravio.sri.SriAuthorizationServer;

/** The SRI authorization of electronic vouchers against the SRI service stand-in. */
class WaitSRIResponseTest extends DatabaseTest {

    /**
     * The server holds this key, because startSri signs a file named after it into
     * out/sri/firmados.
     */
    static final String KEY = "1005202401179001122300110010010000001231234567815";
    /**
     * This key has a document row but no signed file, so the server does not hold it.
     */
    static final String UNKNOWN = "1005202401179001122300110010010000001241234567810";

    /**
     * JUnit gives each test a new temporary folder for the generated key stores.
     */
    @TempDir
    Path keys;

    private SriAuthorizationServer sri;
    private File store;

    /** A key store with the RSA key "firma" (passwords "secreto", those of security.properties), made with keytool. */
    static File keyStore(File store, String type) throws Exception {
        // Runs the keytool of the JDK running the tests to make an RSA key pair with a self-signed
        // certificate valid for 30 days. inheritIO sends keytool's output to the test log.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-storetype", type,
                "-keystore", store.getPath(), "-storepass", "secreto", "-keypass", "secreto", "-alias", "firma", "-keyalg", "RSA",
                "-dname", "CN=TORRAVIO S.A.", "-validity", "30").inheritIO().start();
        // A non-zero exit stops the test here, instead of letting it fail later on an empty or
        // missing store.
        assertEquals(0, keytool.waitFor());
        return store;
    }

    @BeforeEach
    void startSri() throws Exception {
        // Removes everything earlier tests wrote under out, so answers, PDFs and signed files
        // cannot carry over between tests.
        FileUtils.deleteDirectory(new File("out"));
        new File("out/sri/firmados").mkdirs();
        // An absolute folder: the batch test looks for the PDF there, and the contingency test
        // keeps its key file there.
        new File("/TorraVio/sri").mkdirs();
        // Seeds the answer file named by the DOCAUTORIZADO parameter; the refusal test later finds
        // it rewritten.
        FileUtils.writeStringToFile(new File("out/sri/respuesta.xml"), "<autorizacion/>", "UTF-8");
        store = keyStore(keys.resolve("firma.p12").toFile(), "PKCS12");
        // Signs the fixture invoice into out/sri/firmados under a name ending in KEY, which is
        // what lets the server hold KEY.
        new SignatureUtil("PKCS12", store.getPath(), "secreto", "secreto", "firma")
                .processXMLString("src/test/resources/fixtures/factura.xml", "out/sri/firmados/Factura" + KEY + ".xml");
        // Port 0 lets the system choose a free port, and getPort reads the chosen one so the
        // parameters below can name it.
        sri = new SriAuthorizationServer(0, new File("out/sri/firmados"));
        sri.start();
        // For company 2, the test URL names the local server and the production URL names port 1,
        // where no server is started, so the authorizations these tests expect come through the
        // test URL. Person 5's identification equals the RUC_COMPRADOR sent by the batch test, and
        // its CE address receives the client mail. The command row attaches the report job to
        // subsystem 06, transaction 5001, version 01.
        sql("INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'SERVIDOR_PRUEBAS', FNCFHASTA, 'http://127.0.0.1:" + sri.getPort() + "/');"
                + "INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'SERVIDOR_PRODUCCION', FNCFHASTA, 'http://127.0.0.1:1/');"
                + "INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'DOCAUTORIZADO', FNCFHASTA, 'out/sri/respuesta.xml');"
                + "INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'CORREORESPALDO', FNCFHASTA, 'respaldo@torravio.test');"
                + "INSERT INTO TCDOCUMENTOELECTRONICO (CLAVEDEACCESO, FHASTA, CESTATUSDOCUMENTO) VALUES ('" + KEY + "', FNCFHASTA, '001');"
                + "INSERT INTO TCDOCUMENTOELECTRONICO (CLAVEDEACCESO, FHASTA, CESTATUSDOCUMENTO) VALUES ('" + UNKNOWN + "', FNCFHASTA, '001');"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (5, FNCFHASTA, '1790000000001');"
                + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION) VALUES (5, 1, FNCFHASTA, 'CE', 'cliente@x.test');"
                + "INSERT INTO TCOMANDOSGESTION (PK, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN, COMANDO) VALUES ('1', '06', '5001', '01', 1, 'com.torravio.billing.report.SaveandSendReportBatch')");
    }

    @AfterEach
    void stopSri() {
        // Frees the server's port after every test, failed ones included.
        sri.stop();
    }

    @Test
    void theBatchAuthorizesTheHeldVoucherAndRefusesTheUnknownOne() throws Exception {
        // No access key is given: the batch handles both '001' rows by itself, and CORREOELEC is
        // empty.
        run("command=com.torravio.billing.electronic.maintenance.WaitSRIResponseBatch", "company=2", "subsystem=06", "transaction=5001", "version=01",
                "field.TIPODOCELEC=FACTURA", "field.COMPROBANTE=01", "field.AMBIENTEFORM=1", "field.RUC_COMPRADOR=1790000000001", "field.CORREOELEC=");
        // KEY ends in '002' with itself as the authorization number, and its stored answer
        // contains AUTORIZADO, which the LIKE turns into TRUE.
        assertEquals(List.of("002|" + KEY + "|TRUE"), rows("SELECT CESTATUSDOCUMENTO || '|' || NUMAUTORIZACION || '|' || (XMLRESPUESTA LIKE '%<estado>AUTORIZADO%')"
                + " FROM TCDOCUMENTOELECTRONICO WHERE CLAVEDEACCESO = '" + KEY + "'"));
        // UNKNOWN, which the server does not hold, is refused with '003'.
        assertEquals("003", value("SELECT CESTATUSDOCUMENTO FROM TCDOCUMENTOELECTRONICO WHERE CLAVEDEACCESO = '" + UNKNOWN + "'"));
        assertTrue(new File("/TorraVio/sri/respuestaAutorizado" + KEY + ".pdf").length() > 0);
        // Two mails with the same subject and the same two attachments, the PDF and the answer
        // file. The first goes to person 5's address, the second to the CORREORESPALDO address,
        // and none is sent for UNKNOWN.
        assertEquals(List.of("cliente@x.test|FACTURA ELECTRONICA|respuestaAutorizado" + KEY + ".pdf,respuesta.xml",
                "respaldo@torravio.test|FACTURA ELECTRONICA|respuestaAutorizado" + KEY + ".pdf,respuesta.xml"), Mails.read());
    }

    /** Sessions opened and not closed since the factory's statistics were turned on. */
    private static long openSessions() {
        // Statistics are turned on inside the call, so the first call itself starts the counting.
        // A test's two calls then read counts kept since that point, and only their difference
        // matters.
        Statistics statistics = Helper.getSession().getSessionFactory().getStatistics();
        statistics.setStatisticsEnabled(true);
        return statistics.getSessionOpenCount() - statistics.getSessionCloseCount();
    }

    @Test
    void aBatchDocumentThatFailsLeavesTheOthersDoneAndNoSessionOpen() throws Exception {
        // A third key, sorting after KEY and UNKNOWN, whose signed file holds only an empty
        // ds:Signature element.
        String failing = "1005202401179001122300110010010000001251234567816";
        FileUtils.writeStringToFile(new File("out/sri/firmados/Retencion" + failing + ".xml"), "<comprobanteRetencion id=\"comprobante\">"
                + "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"/></comprobanteRetencion>", "UTF-8");
        sql("INSERT INTO TCDOCUMENTOELECTRONICO (CLAVEDEACCESO, FHASTA, CESTATUSDOCUMENTO) VALUES ('" + failing + "', FNCFHASTA, '001')");
        long open = openSessions();
        // Transaction 5002 has no row in TCOMANDOSGESTION, unlike the 5001 used by the first test.
        run("command=com.torravio.billing.electronic.maintenance.WaitSRIResponseBatch", "company=2", "subsystem=06", "transaction=5002", "version=01",
                "field.TIPODOCELEC=FACTURA", "field.COMPROBANTE=01", "field.AMBIENTEFORM=1");
        // Sorted by key, the rows are KEY ('002'), UNKNOWN ('003') and the failing key, still
        // '001'. The failure of one document does not stop the others.
        assertEquals(List.of("002", "003", "001"), rows("SELECT CESTATUSDOCUMENTO FROM TCDOCUMENTOELECTRONICO ORDER BY CLAVEDEACCESO"));
        // Equal counts mean every session opened during the run was closed, including the failing
        // document's.
        assertEquals(open, openSessions());
    }

    @Test
    void aLaterRefusalOfAnAuthorizedVoucherIsNotStoredAndItsRatesCountWhateverTheirScale() throws Exception {
        // Rewrites the rate as 12.00: the same value at a different scale.
        String voucher = FileUtils.readFileToString(new File("out/sri/firmados/Factura" + KEY + ".xml"), "UTF-8")
                .replace("<tarifa>12</tarifa>", "<tarifa>12.00</tarifa>");
        // The answer lists a refusal first, then an authorization of KEY that carries the voucher
        // in CDATA.
        String answer = "<autorizaciones><autorizacion><estado>NO AUTORIZADO</estado></autorizacion><autorizacion><estado>AUTORIZADO</estado>"
                + "<numeroAutorizacion>" + KEY + "</numeroAutorizacion><fechaAutorizacion>2024-05-10T10:00:00</fechaAutorizacion><ambiente>PRUEBAS</ambiente>"
                + "<comprobante><![CDATA[" + voucher + "]]></comprobante></autorizacion></autorizaciones>";
        // Builds by hand the Detail that a job run would otherwise supply.
        Detail detail = new Detail();
        for (String[] field : new String[][] {{"TIPODOCELEC", "FACTURA"}, {"CLAVEENV", KEY}, {"COMPROBANTE", "01"}, {"AMBIENTEFORM", "1"}}) {
            detail.addField(new Field(field[0], field[1]));
        }
        // The call runs inside a transaction that the finally block rolls back, so nothing it
        // writes stays in the database.
        Helper.beginTransaction();
        try {
            // The call must end with a TorravioException whose code is FIT074.
            assertEquals("FIT074", assertThrows(TorravioException.class,
                    () -> new WaitSRIResponseBatch(detail).readDocumentReturnSri(detail, answer)).getCode());
        } finally {
            Helper.rollbackTransaction();
        }
        // The Detail keeps what was filled before the exception. The 12.00 rate counts as 12,
        // putting 100.00 in R_IVA_12 and 0 in R_NO_OBJETO_IVA.
        assertEquals("100.00|0", detail.findFieldByName("R_IVA_12").getStringValue() + "|" + detail.findFieldByName("R_NO_OBJETO_IVA").getStringValue());
    }

    @Test
    void anUnreachableSriLeavesNoSessionOpen() throws Exception {
        long open = openSessions();
        // args gives the service URL and the output folder. No server is started on port 1, so the
        // connection fails.
        run("command=com.torravio.billing.electronic.maintenance.WaitSRIResponse", "company=2", "args=http://127.0.0.1:1/,out/sri/",
                "field.TIPODOCELEC=RETENCION", "field.CLAVEENV=" + UNKNOWN, "field.COMPROBANTE=07");
        // The failed connection must not leave a session behind.
        assertEquals(open, openSessions());
    }

    @Test
    void aVoucherStillInProcessIsAskedForFiveTimes() throws Exception {
        // Port 0 gives a free port. The handler answers every request with zero vouchers and an
        // empty list of authorizations.
        HttpServer inProcess = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler runs on a server thread, not the test thread, so the request count is kept
        // in an atomic counter.
        AtomicInteger asked = new AtomicInteger();
        inProcess.createContext("/", exchange -> {
            byte[] body = "<RespuestaAutorizacionComprobante><numeroComprobantes>0</numeroComprobantes><autorizaciones/></RespuestaAutorizacionComprobante>"
                    .getBytes(StandardCharsets.UTF_8);
            asked.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        inProcess.start();
        try {
            // Caps the run at 60 seconds, so a retry loop that never ends fails the test instead
            // of hanging it.
            assertTimeoutPreemptively(Duration.ofSeconds(60), () -> run("command=com.torravio.billing.electronic.maintenance.WaitSRIResponse",
                    "company=2", "args=http://127.0.0.1:" + inProcess.getAddress().getPort() + "/,out/sri/", "field.TIPODOCELEC=RETENCION",
                    "field.CLAVEENV=" + KEY, "field.COMPROBANTE=07"));
        } finally {
            // Stops at once, waiting 0 seconds for open exchanges.
            inProcess.stop(0);
        }
        // Exactly five requests are made before the job stops asking.
        assertEquals(5, asked.get());
        // KEY keeps '001': a voucher still in process is neither authorized nor refused.
        assertEquals("001", value("SELECT CESTATUSDOCUMENTO FROM TCDOCUMENTOELECTRONICO WHERE CLAVEDEACCESO = '" + KEY + "'"));
    }

    @Test
    void aVoucherTheSriDoesNotHoldIsNotAuthorized() throws Exception {
        // Only UNKNOWN is asked for, and the local server does not hold it.
        run("command=com.torravio.billing.electronic.maintenance.WaitSRIResponse", "company=2", "args=http://127.0.0.1:" + sri.getPort() + "/,out/sri/",
                "field.TIPODOCELEC=RETENCION", "field.CLAVEENV=" + UNKNOWN, "field.COMPROBANTE=07");
        // The status is '003' with nothing after the bar, so no authorization number is stored.
        assertEquals("003|", value("SELECT CESTATUSDOCUMENTO || '|' || NUMAUTORIZACION FROM TCDOCUMENTOELECTRONICO WHERE CLAVEDEACCESO = '" + UNKNOWN + "'"));
        // The answer file seeded with <autorizacion/> now holds the refusal.
        assertTrue(FileUtils.readFileToString(new File("out/sri/respuesta.xml"), "UTF-8").contains("<estado>NO AUTORIZADO</estado>"));
        // KEY was not asked for and keeps '001'.
        assertEquals("001", value("SELECT CESTATUSDOCUMENTO FROM TCDOCUMENTOELECTRONICO WHERE CLAVEDEACCESO = '" + KEY + "'"));
    }

    @Test
    void anAuthorizedInvoiceIsStoredAndItsRideMailed() throws Exception {
        String key = "1005202401019037903500110030020000001230000012319";
        // Reloads the data and empties SriCreateXMLTest.OUT, the folder handed to the second
        // server below.
        SriCreateXMLTest.cleanOutAndLoad();
        // A second server on its own free port, working from SriCreateXMLTest's output folder
        // rather than out/sri/firmados.
        SriAuthorizationServer held = new SriAuthorizationServer(0, SriCreateXMLTest.OUT.toFile());
        held.start();
        try {
            // Company 1 parameters plus a '001' row for the key. By ORDEN, transaction 4001 runs
            // SriCreateXML first and SaveandSendReport second.
            sql("INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (1, 'DOCAUTORIZADO', FNCFHASTA, 'out/sri/respuesta.xml');"
                    + "INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (1, 'CORREORESPALDO', FNCFHASTA, 'respaldo@torravio.test');"
                    + "INSERT INTO TCDOCUMENTOELECTRONICO (CLAVEDEACCESO, FHASTA, CESTATUSDOCUMENTO) VALUES ('" + key + "', FNCFHASTA, '001');"
                    + "INSERT INTO TCOMANDOSGESTION (PK, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN, COMANDO) VALUES"
                    + " ('2', '06', '4001', '01', 1, 'com.torravio.billing.electronic.maintenance.SriCreateXML'),"
                    + " ('3', '06', '4001', '01', 2, 'com.torravio.billing.report.SaveandSendReport')");
            // args points at the second server. These header fields come before the shared invoice
            // lines appended next.
            List<String> request = new java.util.ArrayList<>(List.of("command=com.torravio.billing.electronic.maintenance.WaitSRIResponse", "company=1",
                    "user=USER1", "accountingDate=2024-05-10", "originBranch=1", "subsystem=06", "transaction=4001", "version=01", "messageId=M1",
                    "args=http://127.0.0.1:" + held.getPort() + "/,out/sri/", "field.CPUNTOTRABAJO=002", "field.SUCURSALORIGENRET=1", "field.SRI=1",
                    "field.TIPODOCELEC=FACTURA", "field.CTIPODOCUMENTOFACTURACION=01", "field.COMPROBANTE=01", "field.RAZON_SOCIAL=TORRAVIO",
                    "field.RS_COMPRADOR=ANA PEREZ"));
            request.addAll(List.of(SriCreateXMLTest.INVOICE));
            run(request.toArray(new String[0]));
        } finally {
            // Stopped in finally, so its port is freed even if run throws.
            held.stop();
        }
        // The invoice ends in '002', with its own key as the authorization number.
        assertEquals("002|" + key, value("SELECT CESTATUSDOCUMENTO || '|' || NUMAUTORIZACION FROM TCDOCUMENTOELECTRONICO WHERE CLAVEDEACCESO = '" + key + "'"));
        String ride = "FACTURA_RIDE_" + key + "TORRAVIO.pdf";
        // The PDF's text must carry the authorization number.
        assertTrue(com.torravio.billing.report.ReportPipelineTest.pdfText(FileUtils.readFileToByteArray(new File("out/sri/" + ride)))
                .contains("NUM_AUT: " + key));
        // The stored XML for the key contains the authorized state.
        assertTrue(FileUtils.readFileToString(new File("out/sri/FACTURA_" + key + ".xml"), "UTF-8").contains("<estado>AUTORIZADO</estado>"));
        // The buyer's address gets a mail first, then the backup address; each carries the PDF and
        // the stored XML.
        assertEquals(List.of("ana@correo.example|FACTURA ELECTRONICA|" + ride + ",FACTURA_" + key + ".xml",
                "respaldo@torravio.test|FACTURA ELECTRONICA|" + ride + ",FACTURA_" + key + ".xml"), Mails.read());
    }

    @Test
    void theContingencyEmissionSignsTheVoucherUnderTheFirstUnusedKey() throws Exception {
        // Creates the invoice with the XML job first, so saveNoSend has a voucher to work on.
        SriCreateXMLTest.cleanOutAndLoad();
        List<String> request = new java.util.ArrayList<>(List.of("field.SRI=1", "field.TIPODOCELEC=FACTURA", "field.CTIPODOCUMENTOFACTURACION=01",
                "field.COMPROBANTE=01"));
        request.addAll(List.of(SriCreateXMLTest.INVOICE));
        Detail invoice = SriCreateXMLTest.runJob("SriCreateXML", request.toArray(new String[0]));
        // PATH_JKS_STORE names the PKCS12 store made in startSri, whose certificate validates the
        // signatures below. PATH_JKS_KEYSTORE names a second store, of type JKS, made here.
        sql("INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (1, 'PATH_JKS_STORE', FNCFHASTA, '" + store + "');"
                + "INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (1, 'PATH_JKS_KEYSTORE', FNCFHASTA, '"
                + keyStore(keys.resolve("confianza.jks").toFile(), "JKS") + "')");
        // Both contingency folders are created beforehand; the signed files are read from
        // contingenciafirmado.
        new File("out/sri/contingencia").mkdirs();
        new File("out/sri/contingenciafirmado").mkdirs();
        // A line starting with -- is a key already used, while first and next are free. Each key
        // is 37 characters, and with 2 characters before and 1 after it fills positions 9 to 48 of
        // the access key.
        String used = "--1111111111111111111111111111111111111", first = "2222222222222222222222222222222222222", next = "3333333333333333333333333333333333333";
        File keyFile = new File("/TorraVio/sri/clavescontingencia.txt");
        // Writes the key file at its absolute path, one key per line with \n line ends.
        FileUtils.writeLines(keyFile, List.of(used, first, next), "\n");
        Helper.beginTransaction();
        try {
            // The first call takes first, the first line that does not start with --.
            new WaitSRIResponse(invoice, null, null).saveNoSend(invoice);
            // the code keeps the keys from the one it takes on
            assertEquals(List.of("--" + first, next), FileUtils.readLines(keyFile, "UTF-8"));
            // The batch class takes the next free key, next.
            new WaitSRIResponseBatch(invoice).saveNoSend(invoice);
            // With no free key left, a third call fails with FIT075.
            assertEquals("FIT075", assertThrows(TorravioException.class, () -> new WaitSRIResponse(invoice, null, null).saveNoSend(invoice)).getCode());
        } finally {
            // Rolls back the database writes. The signed files checked below are read after the
            // rollback.
            Helper.rollbackTransaction();
        }
        // Loads the signing store to get the certificate whose public key must validate both
        // signatures.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(store)) {
            keyStore.load(in, "secreto".toCharArray());
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Each key taken above must have produced a signed file named after it.
        for (String key : List.of(first, next)) {
            Document signed = factory.newDocumentBuilder().parse(new File("out/sri/contingenciafirmado/" + key + ".xml"));
            String access = XPathFactory.newInstance().newXPath().evaluate("/factura/infoTributaria/claveAcceso", signed);
            SriCreateXMLTest.assertAccessKey(access);
            // Characters 9 to 48 of the access key are 01, then the contingency key, then the
            // emission type 2: 2 + 37 + 1 = 40 characters, the span of substring(8, 48).
            assertEquals("01" + key + "2", access.substring(8, 48));
            assertEquals("2", XPathFactory.newInstance().newXPath().evaluate("/factura/infoTributaria/tipoEmision", signed));
            // A document parsed without a schema has no ID attributes. Marking the root's id
            // attribute as an ID lets the validator resolve a same-document reference to it.
            signed.getDocumentElement().setIdAttribute("id", true);
            DOMValidateContext context = new DOMValidateContext(keyStore.getCertificate("firma").getPublicKey(),
                    signed.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
            // Core validation with the certificate's public key: true means both the reference
            // digests and the signature value check out.
            assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context));
        }
    }
}
