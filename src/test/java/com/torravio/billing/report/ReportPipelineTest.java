/*
 * Checks the report processor and the report-creation job: rendering PDFs from templates,
 * answering them in Base64, file-name placeholders and errors for bad requests. Before each test
 * out is emptied, out/compras is created and SendMailsWithFiles is registered as the post-report
 * command of transaction 04/2010 version 01. Tests that send that subsystem, transaction and
 * version therefore also write and mail the PDF. pdfText and openFiles are shared with
 * ReportCommandsTest to read PDF text and spot files left open.
 */
package com.torravio.billing.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.billing.Mails;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

/** The report processor and the jobs that run it: the PDF, then the post-report commands configured for the transaction. */
public class ReportPipelineTest extends DatabaseTest {

    /**
     * Shared with ReportCommandsTest, which clears the same folder before its tests.
     */
    static final File OUT = new File("out");

    @BeforeEach
    void emptyOutput() throws Exception {
        FileUtils.deleteDirectory(OUT);
        new File(OUT, "compras").mkdirs();
        sql("INSERT INTO TCOMANDOSGESTION (PK, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN, COMANDO)"
                + " VALUES ('1', '04', '2010', '01', 1, 'com.torravio.billing.report.SendMailsWithFiles')");
    }

    /**
     * Loads the bytes with PDFBox and extracts the plain text; try-with-resources closes the
     * document even if extraction throws.
     */
    public static String pdfText(byte[] pdf) throws Exception {
        try (PDDocument document = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }

    /** The files this process holds open, one a line (read from /proc/self/fd). */
    static String openFiles() throws Exception {
        Path fds = Path.of("/proc/self/fd");
        // On systems without /proc the test is aborted by the assumption instead of failing.
        assumeTrue(Files.isDirectory(fds));
        StringBuilder open = new StringBuilder();
        try (DirectoryStream<Path> links = Files.newDirectoryStream(fds)) {
            for (Path link : links) {
                try {
                    // Each entry is a link whose target is the open file's path.
                    open.append(Files.readSymbolicLink(link)).append('\n');
                } catch (IOException closedMeanwhile) {
                    // closed since the listing
                }
            }
        }
        return open.toString();
    }

    @Test
    void createReportRendersThePurchaseOrderAndRunsItsPostCommands() throws Exception {
        // NUMERODOCUMENTO and PATHMAIL place the PDF at out/compras/OC-77.pdf, and the 04/2010/01
        // triple runs SendMailsWithFiles afterwards.
        Detail result = run("command=com.torravio.billing.maintenance.CreateReport", "company=2", "subsystem=04", "transaction=2010", "version=01",
                "field.CPERIODO=2024", "field.CUADRO=7", "field.PROFORMA=0", "field.NUMERODOCUMENTO=OC-77", "field.PATHMAIL=out/compras/");
        assertEquals("7", result.findFieldByName("R_CUADRO").getValue());
        String text = pdfText(FileUtils.readFileToByteArray(new File(OUT, "compras/OC-77.pdf")));
        // The extracted text is the failure message, so a mismatch shows what the PDF actually
        // holds.
        assertTrue(text.contains("ORDEN DE COMPRA") && text.contains("CUADRO: 7") && text.contains("CPERIODO: 2024"), text);
        // The two mails come from the post-report SendMailsWithFiles run.
        assertEquals(2, Mails.read().size());
    }

    @Test
    void secondReportProcessorAnswersThePdfInBase64() throws Exception {
        // TYPE in lower case is accepted and still yields application/pdf.
        Detail result = run("command=com.torravio.billing.report.SecondReportProcessor", "company=2", "subsystem=04", "transaction=2010", "version=01",
                "field.TYPE=pdf", "field.NAME=24_FACTURAELECTRONICA", "field.R_CLAVE=123", "field.NUMERODOCUMENTO=F-1", "field.PATHMAIL=out/compras/");
        assertEquals("application/pdf", result.findFieldByName("CONTENT-TYPE").getValue());
        assertTrue(pdfText(Base64.getDecoder().decode(result.findFieldByName("REPORTE").getStringValue())).contains("CLAVE: 123"));
        // The same triple runs the post-report command, so the PDF is also written to
        // out/compras/F-1.pdf.
        assertEquals("0", result.findFieldByName("_PRE_REPORT").getValue());
        assertTrue(new File(OUT, "compras/F-1.pdf").exists());
    }

    @Test
    void theTemplateIsClosedOnceRead() throws Exception {
        // With no subsystem or transaction given, only the template is rendered.
        run("command=com.torravio.billing.report.SecondReportProcessor", "company=2", "field.TYPE=pdf", "field.NAME=25_ORDENESDECOMPRA");
        assertFalse(openFiles().contains("25_ORDENESDECOMPRA.jasper"));
    }

    @Test
    void aReportNameIsATemplateOfTheTemplateFolder() throws Exception {
        // The file exists, so the refusal comes from the name leaving the template folder, not
        // from a missing file.
        FileUtils.writeStringToFile(new File(OUT, "Afuera.jasper"), "AFUERA", "UTF-8");
        TorravioException error = assertThrows(TorravioException.class,
                () -> run("command=com.torravio.billing.report.SecondReportProcessor", "company=2", "field.TYPE=pdf", "field.NAME=../../out/Afuera"));
        assertEquals("REP017", error.getCode());
    }

    @Test
    void theFileNamePlaceholdersGiveTheDateAndTheDateTime() throws Exception {
        // BASIC_ISO_DATE formats as yyyyMMdd, e.g. 20240510.
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals(today, SecondReportProcessor.getReportName("[fecha]", new Detail()));
        // With an empty Detail the date-time placeholder is the date followed by 0000.
        assertEquals(today + "0000", SecondReportProcessor.getReportName("[fechahora]", new Detail()));
    }

    @Test
    void aReportWithoutTypeIsRefused() {
        TorravioException error = assertThrows(TorravioException.class,
                () -> run("command=com.torravio.billing.report.SecondReportProcessor", "company=2", "field.NAME=24_FACTURAELECTRONICA"));
        // A request without TYPE is refused with REP002.
        assertEquals("REP002", error.getCode());
    }
}
