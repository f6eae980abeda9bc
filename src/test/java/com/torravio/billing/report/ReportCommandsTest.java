/*
 * Checks the commands that run after a report is produced: saving the RIDE with its signed XML and
 * uploading both by SFTP, mailing it to the customer and a backup address, and writing and mailing
 * a purchase order. Before each test the output folder is emptied and out/sri/respuesta.xml is
 * written. Company 2 then gets its authorized-document path and backup address as parameters, plus
 * person 5 with one address of type CE. Results are checked through the files left on disk, the
 * embedded SFTP server's root and the messages Mails.read returns as "to|subject|attachments".
 */
package com.torravio.billing.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torravio.billing.DatabaseTest;
import com.torravio.billing.Mails;

/** The post-report commands: saving the RIDE, uploading it by SFTP, mailing it. */
class ReportCommandsTest extends DatabaseTest {

    /**
     * A few bytes starting with a PDF header, Base64-encoded the way the commands take REPORTE; it
     * is only written out and attached, never parsed.
     */
    private static final String PDF = Base64.getEncoder().encodeToString("%PDF-1.4 ride".getBytes());

    @BeforeEach
    void emptyOutput() throws Exception {
        // Clearing out first means every existence check below sees only files written by the
        // current test.
        FileUtils.deleteDirectory(ReportPipelineTest.OUT);
        new File("out/sri").mkdirs();
        FileUtils.writeStringToFile(new File("out/sri/respuesta.xml"), "<autorizacion/>", "UTF-8");
        // DOCAUTORIZADO points at the respuesta.xml just written, and CORREORESPALDO is the backup
        // address expected as the second recipient of every mail.
        sql("INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'DOCAUTORIZADO', FNCFHASTA, 'out/sri/respuesta.xml');"
                + "INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'CORREORESPALDO', FNCFHASTA, 'respaldo@torravio.test');"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (5, FNCFHASTA, '1790000000001');"
                + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION) VALUES (5, 1, FNCFHASTA, 'CE', 'cliente@x.test')");
    }

    @Test
    void saveRideReportCopiesTheBatchReportAndTheSignedXmlAndUploadsThem(@TempDir Path sftpRoot) throws Exception {
        // SFTPWORKINGDIR is /ride, and the virtual file system maps / to sftpRoot, so this folder
        // must exist before the upload.
        Files.createDirectory(sftpRoot.resolve("ride"));
        SshServer sftp = SshServer.setUpDefaultServer();
        sftp.setHost("127.0.0.1");
        // The host key is kept beside the temporary root, not inside it, so it never shows up in
        // the SFTP tree.
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(sftpRoot.resolveSibling(sftpRoot.getFileName() + ".key")));
        // Only user sri with password clave logs in, the same pair stored below as SFTPUSER and
        // SFTPPASS.
        sftp.setPasswordAuthenticator((user, password, session) -> "sri".equals(user) && "clave".equals(password));
        sftp.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot));
        sftp.start();
        try {
            // The port is read after start and stored as SFTPPORT. The TCOMANDOSGESTION row makes
            // SaveRIDEreport the first post-report command of transaction 04/2011 version 01.
            sql("INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'SFTPHOST', FNCFHASTA, '127.0.0.1');"
                    + "INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES (2, 'SFTPPORT', FNCFHASTA, " + sftp.getPort() + ");"
                    + "INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'SFTPUSER', FNCFHASTA, 'sri');"
                    + "INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'SFTPPASS', FNCFHASTA, 'clave');"
                    + "INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'SFTPWORKINGDIR', FNCFHASTA, '/ride');"
                    + "INSERT INTO TCOMANDOSGESTION (PK, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN, COMANDO) VALUES ('1', '04', '2011', '01', 1, 'com.torravio.billing.report.SaveRIDEreport')");
            // The signed XML has a fixed name; the expected copy takes the base name of
            // NOMBREFIJO, so it becomes Retencion9.xml.
            FileUtils.writeStringToFile(new File("out/sri/firmados/RetencionFirmada.xml"), "<comprobanteRetencion/>", "UTF-8");
            // The subsystem, transaction and version match the command row, which is what makes
            // the processor run SaveRIDEreport after rendering.
            run("command=com.torravio.billing.report.SecondReportProcessor", "company=2", "subsystem=04", "transaction=2011", "version=01", "messageId=M9",
                    "field.BATCH=1", "field.TYPE=PDF", "field.NAME=24_FACTURAELECTRONICA", "field.NOMBREFIJO=Retencion9.PDF");
            byte[] ride = FileUtils.readFileToByteArray(new File("out/sri/generados/Retencion9.PDF"));
            assertTrue(ReportPipelineTest.pdfText(ride).contains("FACTURA ELECTRONICA"));
            assertEquals("<comprobanteRetencion/>", FileUtils.readFileToString(new File("out/sri/firmados/Retencion9.xml"), "UTF-8"));
            // The uploaded PDF must match the local copy byte for byte, not just exist.
            assertTrue(java.util.Arrays.equals(ride, Files.readAllBytes(sftpRoot.resolve("ride/Retencion9.PDF"))));
            assertTrue(Files.exists(sftpRoot.resolve("ride/Retencion9.xml")));
        } finally {
            sftp.stop();
        }
    }

    @Test
    void saveAndSendReportSavesTheRideAndMailsItWithTheAuthorizedXml() throws Exception {
        // CLAVE_ACC and RAZON_SOCIAL build the saved name FACTURA_RIDE_K1COOP.pdf, and TIPODOCELEC
        // FACTURA gives the subject FACTURA ELECTRONICA.
        run("command=com.torravio.billing.report.SaveandSendReport", "company=2", "field.REPORTE=" + PDF, "field.TIPODOCELEC=FACTURA", "field.CPERSONA=5",
                "field.CLAVE_ACC=K1", "field.RAZON_SOCIAL=COOP", "field.RS_COMPRADOR=Cliente");
        assertTrue(new File("out/sri/FACTURA_RIDE_K1COOP.pdf").exists());
        String attachments = "FACTURA_RIDE_K1COOP.pdf,FACTURA_K1.xml";
        // The person's CE address is mailed first and the backup second, each with the RIDE and
        // FACTURA_K1.xml.
        assertEquals(List.of("cliente@x.test|FACTURA ELECTRONICA|" + attachments, "respaldo@torravio.test|FACTURA ELECTRONICA|" + attachments), Mails.read());
    }

    @Test
    void saveAndSendReportMailsTheRequestAddressAndTheBackupWhenThePersonHasNone() throws Exception {
        // With person 5 left without addresses, the CORREOELEC of the request becomes the first
        // recipient.
        sql("DELETE FROM TPERSONADIRECCIONES");
        run("command=com.torravio.billing.report.SaveandSendReport", "company=2", "field.REPORTE=" + PDF, "field.TIPODOCELEC=FACTURA", "field.CPERSONA=5",
                "field.CORREOELEC=otro@x.test", "field.CLAVE_ACC=K1", "field.RAZON_SOCIAL=COOP", "field.RS_COMPRADOR=Cliente");
        String attachments = "FACTURA_RIDE_K1COOP.pdf,FACTURA_K1.xml";
        assertEquals(List.of("otro@x.test|FACTURA ELECTRONICA|" + attachments, "respaldo@torravio.test|FACTURA ELECTRONICA|" + attachments), Mails.read());
    }

    @Test
    void saveAndSendReportBatchMailsTheRequestAddressWhenThePersonHasNone() throws Exception {
        new File("/TorraVio/sri").mkdirs();
        sql("DELETE FROM TPERSONADIRECCIONES");
        // The batch variant finds the buyer by RUC_COMPRADOR, and NOTACRED gives the subject NOTA
        // DE CREDITO ELECTRONICA.
        run("command=com.torravio.billing.report.SaveandSendReportBatch", "company=2", "field.REPORTE=" + PDF, "field.TIPODOCELEC=NOTACRED",
                "field.RUC_COMPRADOR=1790000000001", "field.CORREOELEC=otro@x.test", "field.CLAVE_ACC=K2");
        // Here the attachments are respuestaAutorizadoK2.pdf and the authorized XML under its own
        // name, respuesta.xml.
        String attachments = "respuestaAutorizadoK2.pdf,respuesta.xml";
        assertEquals(List.of("otro@x.test|NOTA DE CREDITO ELECTRONICA|" + attachments,
                "respaldo@torravio.test|NOTA DE CREDITO ELECTRONICA|" + attachments), Mails.read());
    }

    @Test
    void sendMailsWithFilesMailsThePurchaseOrderToEveryConfiguredAddress() throws Exception {
        // The PDF is written as PATHMAIL + NUMERODOCUMENTO + ".pdf", i.e. out/sri/OC-1.pdf, then
        // mailed to two addresses with the subject Orden de Compra Autorizada.
        run("command=com.torravio.billing.report.SendMailsWithFiles", "company=2", "field.REPORTE=" + PDF, "field.PATHMAIL=out/sri/", "field.NUMERODOCUMENTO=OC-1");
        assertTrue(new File("out/sri/OC-1.pdf").exists());
        assertEquals(List.of("adquisiciones@torravio.test|Orden de Compra Autorizada|OC-1.pdf", "compras@torravio.test|Orden de Compra Autorizada|OC-1.pdf"), Mails.read());
    }

    @Test
    void sendMailsWithFilesWritesThePurchaseOrderIntoTheMailFolderAndClosesIt() throws Exception {
        run("command=com.torravio.billing.report.SendMailsWithFiles", "company=2", "field.REPORTE=" + PDF, "field.PATHMAIL=out/sri/", "field.NUMERODOCUMENTO=../OC-2");
        // NUMERODOCUMENTO ../OC-2 still lands inside PATHMAIL, so the ../ part is not followed.
        assertTrue(new File("out/sri/OC-2.pdf").exists() && !new File("out/OC-2.pdf").exists());
        // The written PDF must not be among this process's open file descriptors once the command
        // returns.
        assertFalse(ReportPipelineTest.openFiles().contains("OC-2.pdf"));
    }
}
