/*
 * Tests FillBankStatement, which reads the CSV named by NOMBRE_AR from the directory given in
 * parameter and returns its lines as TEXTRACTOBANCARIO records. Transaction types are translated
 * through THOMOLOGACIONBANCO. One test writes a ten-line file and checks the mapped columns, and
 * the other checks the error message when the file is absent.
 */
package com.torravio.billing.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

class FillBankStatementTest extends DatabaseTest {

    @Test
    void loadsAFullPageOfTheStatementWithTheHomologatedTypes() throws Exception {
        // A header line and one credit line with an empty voucher, followed by nine debit lines
        // numbered 2 to 10, for ten movements in all.
        StringBuilder csv = new StringBuilder("BANCO,CUENTA,FECHA,DC,CONCEPTO,COMPROBANTE,VALOR\nBP,123,2024-05-10,C,DEPOSITO,,100.00\n");
        for (int i = 2; i <= 10; i++) {
            csv.append("BP,123,2024-05-11,D,CHEQUE,00").append(i).append(",").append(i).append("\n");
        }
        Files.createDirectories(Paths.get("out/extractos-test"));
        Files.write(Paths.get("out/extractos-test/EXT1.csv"), csv.toString().getBytes());
        // Only type C is mapped, to DEP, so the debit lines have no homologated type.
        sql("INSERT INTO THOMOLOGACIONBANCO (CPERSONA_COMPANIA, CCODIGOBANCO, NUMEROCUENTA, TIPOTRANSACCION, FHASTA, TIPOTRANSACCION_HOMOLOGADO) VALUES (2, 'BP', '123', 'C', FNCFHASTA, 'DEP')");
        Table statement = run("command=com.torravio.billing.query.FillBankStatement", "company=2", "originBranch=1", "originOffice=3",
                "parameter=out/extractos-test/", "field.COMPANIA=2", "field.NOMBRE_AR=EXT1", "field.CPERIODO=2024",
                "table.TEXTRACTOBANCARIO.alias=ext").findTableByName("TEXTRACTOBANCARIO");
        // All ten data lines are returned, and the header is not one of them.
        assertEquals(10, statement.getRecordCount());
        assertEquals("0", statement.getHasMorePages()); // no phantom empty row after the last line
        Record first = statement.findRecordByNumber(0);
        // The empty voucher reads as 0. Branch 1 and office 3 come from the request's originBranch
        // and originOffice.
        assertEquals("BP|123|2024-05-10|1|3|C|DEP|0|DEPOSITO|100.00", text(first, "CCODIGOBANCO", "NUMEROCUENTA", "FMOVIMIENTO", "CSUCURSAL",
                "COFICINA", "TIPOTRANSACCION", "TIPOTRANSACCION_HOMOLOGADO", "NUMEROCOMPROBANTE", "CONCEPTO", "VALOR"));
        // Type D has no homologation row, so its homologated type is empty.
        assertEquals("D||002|2", text(statement.findRecordByNumber(1), "TIPOTRANSACCION", "TIPOTRANSACCION_HOMOLOGADO", "NUMEROCOMPROBANTE", "VALOR"));
    }

    @Test
    void aMissingStatementFileIsReportedByName() {
        TorravioException error = assertThrows(TorravioException.class, () -> run("command=com.torravio.billing.query.FillBankStatement", "company=2",
                "parameter=out/extractos-test/", "field.COMPANIA=2", "field.NOMBRE_AR=NOEXISTE", "table.TEXTRACTOBANCARIO.alias=ext"));
        // The message ends with the name that was asked for.
        assertEquals("NO SE ENCUENTRA EL ARCHIVO NOEXISTE", error.getMessage());
    }

    /**
     * Joins the named fields with "|", with no leading separator.
     */
    private static String text(Record record, String... fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            text.append(text.length() == 0 ? "" : "|").append(record.findFieldByName(field).getStringValue());
        }
        return text.toString();
    }
}
