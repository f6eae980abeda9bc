/*
 * Tests two commands. The first sets an invoice's frequency code, preprinted number, order-derived
 * data and VAT rate. The second turns a credit application's instalments into invoice instalments.
 * frequencies seeds a 15-day frequency with code 1, current VAT rate code 2 at 12% and client C1
 * with profile P1, then sends fixed invoice entries followed by the test's own lines. fees seeds
 * application SC-1 in status 002.
 */
package com.torravio.billing.maintenance;

import static com.torravio.billing.maintenance.DocumentNumbersTest.record;
import static com.torravio.billing.maintenance.DocumentNumbersTest.runJob;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;

class InvoiceSetupTest extends DatabaseTest {

    /**
     * Fields compared, in this order, on record 0 of TCFACTURA through record.
     */
    private static final String[] FIELDS = { "CFRECUENCIA", "NUMERODOCUMENTO_PREIMPRESO", "NUMERODOCUMENTO_PEDIDO", "PORCENTAJEDESCUENTO",
            "CPERFILCLIENTE", "CTARIFAIVA", "PORCENTAJETARIFAIVA", "FEMBARQUE", "USOFACTURA" };

    private static Detail frequencies(String... lines) throws Exception {
        sql("INSERT INTO TFRECUENCIASID (CFRECUENCIA, NUMERODIAS) VALUES (1, 15);"
                + "INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (1, 'PORCENTAJEIVAACTUAL', FNCFHASTA, '2');"
                + "INSERT INTO TTARIFAIVA (CTARIFAIVA, FHASTA, PORCENTAJETARIFAIVA) VALUES ('2', FNCFHASTA, 12);"
                + "INSERT INTO TCUENTACLIENTE (FHASTA, CPERSONA_COMPANIA, CCUENTA, CPERFILCLIENTE) VALUES (FNCFHASTA, 1, 'C1', 'P1')");
        // Four fixed entries come first: Spanish language, a price list and invoice
        // 01-001-001-000000015 under alias tcfac1.
        String[] request = new String[lines.length + 4];
        System.arraycopy(new String[] { "language=ES", "field.LISTAPRECIOS_PEDIDO=LP1", "table.TCFACTURA.alias=tcfac1",
                "table.TCFACTURA.0.NUMERODOCUMENTO=01-001-001-000000015" }, 0, request, 0, 4);
        System.arraycopy(lines, 0, request, 4, lines.length);
        return runJob("maintenance.UpdateInvoiceFrequencies", request);
    }

    @Test
    void aNewNumberOfDaysGetsTheNextFrequencyCodeAndTheInvoiceWithoutOrderTheClientsProfile() throws Exception {
        Detail result = frequencies("field.FRECUENCIA=30", "field.CCUENTA_CLIENTE=C1", "table.TCFACTURA.0.TOTTARIFAIVA=100");
        // 30 days is unknown, so it gets code 2 and a 30 DIAS description, and the preprinted
        // number drops the leading 01-. With no order the order number is null, the discount 0 and
        // the profile C1's P1. VAT 100 gives rate 2 at 12, and with no shipment the date is null
        // and the use is PL.
        assertEquals("2|001-001-000000015|null|0|P1|2|12|null|PL", record(result, "TCFACTURA", FIELDS));
        assertEquals("2|30|30 DIAS", value("SELECT i.CFRECUENCIA || '|' || i.NUMERODIAS || '|' || f.DESCRIPCION FROM TFRECUENCIASID i JOIN TFRECUENCIAS f"
                + " ON f.CFRECUENCIA = i.CFRECUENCIA WHERE f.CIDIOMA = 'ES' AND f.FDESDE < f.FHASTA"));
    }

    @Test
    void knownDaysKeepTheirCodeAndAnOrderGivesDiscountProfileAndShipmentDate() throws Exception {
        sql("INSERT INTO TCPEDIDO (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, PORCENTAJEDESCUENTO, CPERFILCLIENTE) VALUES (1, 'P-1', '2024', FNCFHASTA, 5, 'P2');"
                + "INSERT INTO TCEMBARQUE (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, FREGISTRO) VALUES (1, 'EM-1', '2024', FNCFHASTA, DATE '2024-05-02')");
        Detail result = frequencies("field.FRECUENCIA=15", "field.P_NUMERODOCUMENTO=P-1", "field.P_CPERIODO=2024", "field.EM_NUMERODOCUMENTO=EM-1",
                "field.EM_CPERIODO=2024", "table.TCFACTURA.0.TOTTARIFAIVA=0");
        // 15 days keeps code 1 and no frequency is added. Order P-1 gives discount 5 and profile
        // P2, and zero VAT gives rate 0 at 0. Shipment EM-1 gives its registration date, and the
        // use is NO.
        assertEquals("1|001-001-000000015|P-1|5|P2|0|0|2024-05-02|NO", record(result, "TCFACTURA", FIELDS));
        assertEquals(1, ((Number) value("SELECT COUNT(*) FROM TFRECUENCIASID")).intValue());
    }

    @Test
    void anInvoiceWithoutVatLeavesTheRateOfTheNextInvoice() throws Exception {
        Detail result = frequencies("field.FRECUENCIA=15", "table.TCFACTURA.0.TOTTARIFAIVA=0", "table.TCFACTURA.1.NUMERODOCUMENTO=01-001-001-000000016",
                "table.TCFACTURA.1.TOTTARIFAIVA=100");
        // The second invoice, which has VAT, still gets rate 2 at 12 after a first invoice without
        // VAT.
        Record second = result.findTableByName("TCFACTURA").findRecordByNumber(1);
        assertEquals("2|12", second.findFieldByName("CTARIFAIVA").getStringValue() + "|" + second.findFieldByName("PORCENTAJETARIFAIVA").getStringValue());
    }

    private static void fees(String application) throws Exception {
        sql("INSERT INTO TCSOLICITUDCREDITO (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CESTATUSDOCUMENTO) VALUES (1, 'SC-1', '2024', FNCFHASTA, '002')");
        runJob("maintenance.InvoiceFinancingFees", "field.NUMERODOCUMENTO=F-1", "field.NUMSOLICITUD=" + application, "field.CPERIODO=2024",
                "table.TDSOLICITUDCUOTAS.0.NUMCUOTA=1", "table.TDSOLICITUDCUOTAS.0.CAPITAL=90", "table.TDSOLICITUDCUOTAS.0.CAPITALREDUCIDO=90",
                "table.TDSOLICITUDCUOTAS.0.CARGO=1", "table.TDSOLICITUDCUOTAS.0.INTERES=5", "table.TDSOLICITUDCUOTAS.0.SEGURO=2",
                "table.TDSOLICITUDCUOTAS.0.COMISION=0.5", "table.TDSOLICITUDCUOTAS.0.TOTALCUOTA=98.5", "table.TDSOLICITUDCUOTAS.0.FVENCIMIENTO=2024-06-30");
    }

    @Test
    void financingFeesUseTheApplicationAndCreateTheInstalments() throws Exception {
        fees("SC-1");
        // Using application SC-1 moves it from status 002 to 003.
        assertEquals("003", value("SELECT CESTATUSDOCUMENTO FROM TCSOLICITUDCREDITO"));
        List<?> rows = rows("SELECT CUOTA || '|' || CPERIODO || '|' || FORMATDATETIME(FVENCIMIENTO, 'yyyy-MM-dd') || '|' || VALORCUOTA || '|' || SALDOCUOTA || '|' || PAGADOCUOTA"
                + " || '|' || TO_CHAR(VALORCAPITAL) || '|' || TO_CHAR(SALDOCAPITAL) || '|' || SALDOINTERES || '|' || VALORCARGOS || '|' || SALDOCARGOS FROM TDCUOTASFACTURA WHERE NUMERODOCUMENTO = 'F-1'");
        // The instalment carries total 98.5, all unpaid, capital 90, interest 5 and charges 3.5,
        // which is CARGO 1 plus SEGURO 2 plus COMISION 0.5.
        assertEquals(List.of("1|2024|2024-06-30|98.5|98.5|0|90|90|5|3.5|3.5"), rows);
    }

    @Test
    void financingFeesWithoutApplicationDoNothing() throws Exception {
        // Application -1 leaves SC-1 in 002 and creates no instalments.
        fees("-1");
        assertEquals("002", value("SELECT CESTATUSDOCUMENTO FROM TCSOLICITUDCREDITO"));
        assertEquals(0, ((Number) value("SELECT COUNT(*) FROM TDCUOTASFACTURA")).intValue());
    }
}
