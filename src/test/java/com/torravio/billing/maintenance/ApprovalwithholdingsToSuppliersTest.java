/*
 * Approves supplier payment requests through ApprovalwithholdingsToSuppliers and checks each
 * record it writes. These are the withholding vouchers, their detail lines, the payments, the
 * updated quotas and the electronic withholding rows with their access keys. Each request row
 * comes from request(), appended after the shared header, and results are read from the
 * "resultado" table. The later tests seed extra withholding lines to check three cases: a refused
 * point, rows from another company, a negative withholding at source, and two groups with equal
 * codes being summed.
 */
package com.torravio.billing.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Table;

class ApprovalwithholdingsToSuppliersTest extends DatabaseTest {

    /**
     * The TSOL table is sent under alias tsolicitudes. The trailing comma lets request rows follow
     * directly.
     */
    private static final String HEADER = "company=2,user=U1,accountingDate=2024-05-10,originBranch=1,subsystem=06,transaction=4030,version=01,messageId=M5,"
            + "command=com.torravio.billing.maintenance.ApprovalwithholdingsToSuppliers,table.TSOL.alias=tsolicitudes,";

    /**
     * Writes six entries for one request row, each ending in a comma, with company 2, period 2024,
     * branch 1 and supplier PROV1.
     */
    private static String request(int number, String sri, String document) {
        String prefix = "table.TSOL." + number + ".";
        return prefix + "SRI=" + sri + "," + prefix + "NUMERODOCUMENTO=" + document + "," + prefix + "CPERSONA_COMPANIA=2," + prefix + "CPERIODO=2024,"
                + prefix + "CSUCURSAL=1," + prefix + "CCUENTA_PROVEEDOR=PROV1,";
    }

    @Test
    void approvalWritesTheWithholdingPaymentAndVoucherOfEachRequestAndAMessageForEach() throws Exception {
        load("supplier-withholdings.sql");
        // SP-3 has SRI 0 and gets no result message, so only SP-1 and SP-2 are reported.
        Table result = run((HEADER + request(0, "1", "SP-1") + request(1, "1", "SP-2") + request(2, "0", "SP-3")).split(",")).findTableByName("resultado");
        assertEquals("SP-1: INGRESO DE INFORMACIÓN REALIZADO CORRECTAMENTE|SP-2: INGRESO DE INFORMACIÓN REALIZADO CORRECTAMENTE", result.getRecords().stream()
                .map(r -> r.findFieldByName("NUMERODOCUMENTO").getStringValue() + ": " + r.findFieldByName("MENSAJE").getStringValue()).collect(Collectors.joining("|")));
        assertEquals("[007, 007]", rows("SELECT CESTATUSDOCUMENTO FROM TCSOLICITUDPAGO ORDER BY NUMERODOCUMENTO").toString());
        // Vouchers 42 and 43 are issued, which leaves the series at 43.
        assertEquals(43, ((Number) value("SELECT SERIEACTUAL FROM TPUNTOSFACTURACIONSERIE")).intValue());
        // SP-1's quota is paid 4.6, which is its source withholding of 1 plus its VAT withholding
        // of 3.6.
        assertEquals("4.6|107.4", value("SELECT PAGADOCUOTA || '|' || SALDOCUOTA FROM TDCUOTASSOLICITUDPAGO WHERE NUMERODOCUMENTO = 'SP-1'"));
        assertEquals("SP-1|1234567890|001001", value("SELECT NUMERODOCUMENTO_SOLPAG || '|' || NUMEROAUTORIZACION || '|' || NUMEROSERIE FROM TCRETENCION WHERE NUMERODOCUMENTO = '07-001-001-000000042'"));
        // The source withholding is taken on base 100 and the VAT withholding on base 12.
        assertEquals("[RF 312 1, RI 725 3.6]", rows("SELECT CTIPORETENCION || ' ' || CCONCEPTORF || ' ' || VALORRETENCION FROM TDRETENCION"
                + " WHERE VALORBASE IN (100, 12) AND NUMERODOCUMENTO = '07-001-001-000000042' ORDER BY 1").toString());
        assertEquals("4.6|SP-1", value("SELECT P.VALORPAGO || '|' || D.NUMERODOCUMENTO_SOLICITUD FROM TCPAGOS P JOIN TDPAGOS D ON D.NUMERODOCUMENTO = P.NUMERODOCUMENTO WHERE P.NUMERODOCUMENTO = '07-001-001-000000042'"));
        // the voucher ids come from the "07" sequence; the access key ends in its modulo-11 check digit
        assertEquals("[1 1005202407099000000000110010010000000420000004213, 2 1005202407099000000000110010010000000430000004316]",
                rows("SELECT PK || ' ' || CLAVEACCESO FROM FERETENTION ORDER BY PK").toString());
        // The second voucher, for SP-2, carries only code 332 with 4 withheld.
        assertEquals("[1 312 1, 1 725 3.6, 2 332 4]", rows("SELECT CCODIGO || ' ' || CODIGORETENCION || ' ' || VALORRETENIDO FROM FERETENTIONTAXES ORDER BY CCODIGO, CODIGOIMPUESTO").toString());
        assertEquals(4, rows("SELECT 1 FROM FERETENTIONADDITIONALINFO WHERE CCODIGO = 1").size());
    }

    @Test
    void approvalRefusesAPointWithoutRangeTakesOnlyItsCompanysRowsAndKeepsTheVatOfANegativeWithholding() throws Exception {
        load("supplier-withholdings.sql");
        // SP-2 gets a negative withholding at source (−2 %, −4) and a VAT withholding of 7.20.
        // SP-1 gains a company 3 row and a service line for concept 332.
        sql("UPDATE TDSOLICITUDPAGORETENCION SET PORCENTAJERETENCIONFUENTE = -2, VALORETENCIONFUENTE = -4, VALORETENCIONIVA = 7.20 WHERE NUMERODOCUMENTO = 'SP-2';"
                + "INSERT INTO TDSOLICITUDPAGORETENCION (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CTIPOITEM, CCONCEPTORF, BASETARIFAIVA, VALORIVA, CPORCENTAJERETENCIONIVA,"
                + " PORCENTAJERETENCIONIVA, VALORETENCIONIVA, PORCENTAJERETENCIONFUENTE, VALORETENCIONFUENTE, CTARIFAIVA) VALUES (3, 'SP-1', '2024', FNCFHASTA, 'B', '312', 900, 108, '1', 30, 32.40, 1, 9, '2'),"
                + " (2, 'SP-1', '2024', FNCFHASTA, 'S', '332', 50, 6, '1', 0, 0, 2, 1, '2');"
                + "INSERT INTO TCONCEPTORETENCIONFUENTE (CCONCEPTORF, FHASTA, DESCRIPCION) VALUES ('332', FNCFHASTA, 'SERVICIOS')");
        // Branch 2 makes the approval fail with code FAC010 before any voucher is written.
        TorravioException error = assertThrows(TorravioException.class, () -> run((HEADER + request(0, "1", "SP-1").replace("CSUCURSAL=1", "CSUCURSAL=2")).split(",")));
        assertEquals("FAC010", error.getCode());
        assertEquals(0, rows("SELECT 1 FROM TCRETENCION").size());
        run((HEADER + request(0, "1", "SP-1") + request(1, "1", "SP-2")).split(","));
        // SP-1 adds RF 332 1, and the company 3 row's 9 and 32.40 do not appear. SP-2 keeps only
        // its VAT withholding of 7.2, without the negative −4.
        assertEquals("[RF 312 1, RF 332 1, RI 725 3.6, RI 725 7.2]", rows("SELECT CTIPORETENCION || ' ' || CCONCEPTORF || ' ' || VALORRETENCION FROM TDRETENCION ORDER BY 1").toString());
        // Each concept code is listed once, as "code - description".
        assertEquals("[312 - TRANSFERENCIA DE BIENES, 332 - SERVICIOS]", rows("SELECT VALOR FROM FERETENTIONADDITIONALINFO WHERE CCODIGO = 1 AND NOMBRE LIKE 'Codigo%' ORDER BY 1").toString());
        assertEquals("2 725 7.2", value("SELECT CODIGOIMPUESTO || ' ' || CODIGORETENCION || ' ' || VALORRETENIDO FROM FERETENTIONTAXES WHERE CCODIGO = 2"));
    }

    @Test
    void approvalAddsUpTwoGroupsOfARequestWithTheSameWithholdingCodes() throws Exception {
        load("supplier-withholdings.sql");
        // The extra SP-1 group repeats code 312 and the 30 % VAT withholding code: VAT 6 with 1.80
        // withheld, and base 50 with 0.50 withheld.
        sql("INSERT INTO TDSOLICITUDPAGORETENCION (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CTIPOITEM, CCONCEPTORF, BASETARIFAIVA, VALORIVA, CPORCENTAJERETENCIONIVA,"
                + " PORCENTAJERETENCIONIVA, VALORETENCIONIVA, PORCENTAJERETENCIONFUENTE, VALORETENCIONFUENTE, CTARIFAIVA) VALUES (2, 'SP-1', '2024', FNCFHASTA, 'S', '312', 50, 6, '1', 30, 1.80, 1, 0.50, '2')");
        Table result = run((HEADER + request(0, "1", "SP-1")).split(",")).findTableByName("resultado");
        assertEquals("INGRESO DE INFORMACIÓN REALIZADO CORRECTAMENTE", result.getRecords().get(0).findFieldByName("MENSAJE").getStringValue());
        // The VAT parts add up: base 12 + 6 = 18 and withheld 3.6 + 1.8 = 5.4, in one detail line
        // and one tax row.
        assertEquals("18 5.4", value("SELECT VALORBASE || ' ' || VALORRETENCION FROM TDRETENCION WHERE CTIPORETENCION = 'RI'"));
        assertEquals("18 5.4", value("SELECT BASEIMPONIBLE || ' ' || VALORRETENIDO FROM FERETENTIONTAXES WHERE CODIGOIMPUESTO = '2'"));
        // The source parts add up the same way: base 100 + 50 = 150 and withheld 1 + 0.5 = 1.5.
        assertEquals("150 1.5", value("SELECT CAST(VALORBASE AS INT) || ' ' || VALORRETENCION FROM TDRETENCION WHERE CTIPORETENCION = 'RF'"));
        assertEquals("150 1.5", value("SELECT CAST(BASEIMPONIBLE AS INT) || ' ' || VALORRETENIDO FROM FERETENTIONTAXES WHERE CODIGOIMPUESTO = '1'"));
    }
}
