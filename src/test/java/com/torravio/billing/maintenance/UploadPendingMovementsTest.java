/*
 * Runs the UploadPendingMovements command through the shared run helper, passing the
 * base64-encoded CSV as the upload, then checks the saved file and the rows written to
 * TCONCILIACIONEMPRESA. The single test makes two identical calls in order. The first must succeed
 * and store two pending movements. The second must be refused, and the table must still hold two
 * rows.
 */
package com.torravio.billing.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.common.exception.TorravioException;

class UploadPendingMovementsTest extends DatabaseTest {

    /**
     * The header line is followed by two movements, and only the movements are expected as rows,
     * numbered 1 and 2 by SECUENCIAL.
     */
    private static final String CSV = "fecha,comprobante,tipo,concepto,valor\n2024-05-01,0001,DEP,Deposito,100.50\n2024-05-03,0002,CHQ,Cheque,25.10\n";

    /**
     * It is static and takes no arguments so that it can be passed to assertThrows as the
     * executable. The parameter value is the directory the file is written to, and NOMBRE_REP with
     * TIPO gives the name mov.csv checked below.
     */
    private static void upload() throws Exception {
        run("command=com.torravio.billing.maintenance.UploadPendingMovements", "company=2", "originBranch=1", "originOffice=3",
                "parameter=out/upload-test/", "field.NUMEROCUENTA=123", "field.CODIGOBANCO=BP", "table.UPLOAD.alias=upload",
                "table.UPLOAD.0.TIPO=csv", "table.UPLOAD.0.NOMBRE_REP=mov",
                "table.UPLOAD.0.ARCHIVO=" + Base64.getEncoder().encodeToString(CSV.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void savesTheFileAndLoadsItsLinesAsPendingThenRefusesASecondUpload() throws Exception {
        // The directory is created first, because the command is only given its path.
        new File("out/upload-test").mkdirs();
        upload();
        assertTrue(new File("out/upload-test/mov.csv").isFile());
        // The value comes back as a stored number, so 100.50 reads as 100.5. Branch 1 and office 3
        // match the request's originBranch and originOffice.
        assertEquals("1|2024-05-01|0001|Deposito|100.5|PENDIENTE|PND|1|3;2|2024-05-03|0002|Cheque|25.1|PENDIENTE|PND|1|3", String.join(";",
                (Iterable<String>) rows("SELECT SECUENCIAL || '|' || TO_CHAR(FMOVIMIENTO, 'YYYY-MM-DD') || '|' || NUMEROCOMPROBANTE || '|' || CONCEPTO || '|' || VALOR"
                        + " || '|' || TIPOTRANSACCION || '|' || TIPOTRANSACCION_HOMOLOGADO || '|' || CSUCURSAL || '|' || COFICINA"
                        + " FROM TCONCILIACIONEMPRESA WHERE CPERSONA_COMPANIA = 2 AND NUMEROCUENTA = '123' AND CCODIGOBANCO = 'BP' ORDER BY SECUENCIAL")));
        TorravioException refused = assertThrows(TorravioException.class, UploadPendingMovementsTest::upload);
        assertEquals("FAC008", refused.getCode());
        // The count covers the whole table, so the refused upload must leave no row behind.
        assertEquals(2L, ((Number) value("SELECT COUNT(*) FROM TCONCILIACIONEMPRESA")).longValue());
    }
}
