/*
 * Checks the customer queries against the fixture described on the class, which is reloaded before
 * each test. The covered jobs are grade, days-late scoring, debt, serials and items still without
 * title, and the totals with their financing discount. runJob prefixes the command with this
 * package and adds company 2, user U1 and the accounting date before the test's own lines. value
 * then reads one field of one record of an answer table as text. Several tests write rows between
 * two runs of the same job to show how its answer changes.
 */
package com.torravio.billing.query.electrobahia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;

/** Customer C1: credit invoices F1 (paid 10 and 45 days late) and F2 (one paid early, one unpaid); F1 sold I1 x3 (serials S1-S3, S1 titled) and I2 x1 (titled). */
class CustomerQueriesTest extends DatabaseTest {

    @BeforeEach
    void customer() {
        load("electrobahia-customer.sql");
    }

    /**
     * The fixed lines come before the caller's, so the caller's lines add fields and tables to
     * this base request.
     */
    private static Detail runJob(String command, String... lines) throws Exception {
        List<String> request = new ArrayList<>(Arrays.asList("command=com.torravio.billing.query.electrobahia." + command, "company=2",
                "user=U1", "accountingDate=2024-05-10"));
        request.addAll(Arrays.asList(lines));
        return run(request.toArray(new String[0]));
    }

    /**
     * Records are picked by position with List.get, so a table shorter than expected fails with an
     * index error, not an assertion.
     */
    private static String value(Detail detail, String table, int record, String field) {
        return detail.findTableByName(table).getRecords().get(record).findFieldByName(field).getStringValue();
    }

    @Test
    void customerGradeAveragesThePaidInstalmentScores() throws Exception {
        // The request carries SPECIAL row 0 with both output fields empty; the job's answer is
        // read back from that same row.
        String[] special = {"table.SPECIAL.0.CALIFICACIONGENERAL=", "table.SPECIAL.0.LLEVAHISTORIA="};
        Detail detail = runJob("GetCustomerGrade", special[0], special[1], "field.CCUENTA_CLIENTE=C1");
        // scores 10, 9 and 10: 29/3 rounded up
        assertEquals("9.67|1", value(detail, "SPECIAL", 0, "CALIFICACIONGENERAL") + "|" + value(detail, "SPECIAL", 0, "LLEVAHISTORIA"));
        // C9 has no paid instalments, so the grade is 0 and LLEVAHISTORIA is 0 rather than 1.
        detail = runJob("GetCustomerGrade", special[0], special[1], "field.CCUENTA_CLIENTE=C9");
        assertEquals("0|0", value(detail, "SPECIAL", 0, "CALIFICACIONGENERAL") + "|" + value(detail, "SPECIAL", 0, "LLEVAHISTORIA"));
    }

    @Test
    void backwardnessScoresEachCreditInvoiceAndTheCustomer() throws Exception {
        // empty fields reach the job with no value: every invoice of the customer, and the overall grade and history are written
        Detail detail = runJob("GetBackwardnessDuesInvoice", "field.CCUENTA_CLIENTE=C1", "field.FDESDE=", "field.FHASTA=",
                "field.CADENADOS=", "field.CALIFICACIONGENERAL=", "table.TCUOTASFACTURA.alias=tc");
        // paid instalments 10, 45 and -6 days late: scores 10, 9 and 10; F1 averages 9.5
        assertEquals("10.0,45.0,0, 9.67", detail.findFieldByName("CADENADOS").getStringValue() + " " + detail.findFieldByName("CALIFICACIONGENERAL").getStringValue());
        // One row for each credit invoice of C1: F1 and F2.
        assertEquals(2, detail.findTableByName("TCUOTASFACTURA").getRecords().size());
        // DATOS holds F1's 10 and 45 days late with the sign turned (-10.0,-45.0). PROMEDIO 9.5 is
        // (10 + 9) / 2. All of F1's instalments are paid, so CUOTASPAGADAS is SI.
        assertEquals("F1 9.5 -10.0,-45.0 SI", value(detail, "TCUOTASFACTURA", 0, "NUMERODOCUMENTO") + " " + value(detail, "TCUOTASFACTURA", 0, "PROMEDIO")
                + " " + value(detail, "TCUOTASFACTURA", 0, "DATOS") + " " + value(detail, "TCUOTASFACTURA", 0, "CUOTASPAGADAS"));
        // F2's single paid instalment was 6 days early, so DATOS is 6.0 and it scores 10. DETALLE
        // reports how many instalments are paid.
        assertEquals("F2 10.0 6.0 Cuotas pagadas: 1", value(detail, "TCUOTASFACTURA", 1, "NUMERODOCUMENTO") + " " + value(detail, "TCUOTASFACTURA", 1, "PROMEDIO")
                + " " + value(detail, "TCUOTASFACTURA", 1, "DATOS") + " " + value(detail, "TCUOTASFACTURA", 1, "DETALLE"));
        // "0" means the two rows are the whole result and there are no further pages.
        assertEquals("0", detail.findTableByName("TCUOTASFACTURA").getHasMorePages());
    }

    @Test
    void customerDebtIsWhetherCreditInstalmentsAreUnpaid() throws Exception {
        // F2 still has an unpaid instalment in company 2, so C1 has debt.
        assertEquals("SI", value(runJob("GetCustomerDebt", "field.CCUENTA_CLIENTE=C1", "table.TESPECIAL.0.TIENEDEUDA="), "TESPECIAL", 0, "TIENEDEUDA"));
        // a partly paid instalment is still a debt
        sql("UPDATE TDCUOTASFACTURA SET PAGADOCUOTA = 20, SALDOCUOTA = 30 WHERE NUMERODOCUMENTO = 'F2' AND CUOTA = 1");
        assertEquals("SI", value(runJob("GetCustomerDebt", "field.CCUENTA_CLIENTE=C1", "table.TESPECIAL.0.TIENEDEUDA="), "TESPECIAL", 0, "TIENEDEUDA"));
        // Every instalment of F2 is now fully paid, so nothing is owed in company 2.
        sql("UPDATE TDCUOTASFACTURA SET PAGADOCUOTA = 50, SALDOCUOTA = 0 WHERE NUMERODOCUMENTO = 'F2'");
        // C1 owes only in company 3
        sql("INSERT INTO TCFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, FORMAPAGO, CCUENTA_CLIENTE) VALUES (3, 'F2', '2024', FNCFHASTA, 'CREDITO', 'C1');"
                + "INSERT INTO TDCUOTASFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CUOTA, FHASTA, CPERIODO, VALORCUOTA, PAGADOCUOTA, SALDOCUOTA) VALUES (3, 'F2', 1, FNCFHASTA, '2024', 70, 0, 70)");
        // The unpaid instalment lives in company 3, and the request is for company 2, so the
        // answer is NO.
        assertEquals("NO", value(runJob("GetCustomerDebt", "field.CCUENTA_CLIENTE=C1", "table.TESPECIAL.0.TIENEDEUDA="), "TESPECIAL", 0, "TIENEDEUDA"));
    }

    @Test
    void availableSeriesAreTheInvoiceSerialsWithoutTitle() throws Exception {
        // Of I1's serials S1 to S3, only S2 is expected as available.
        Detail detail = runJob("GetAvaliableSeries", "field.NUMERODOCUMENTO_FACTURA=F1", "table.TSERIES.alias=ts");
        assertEquals(1, detail.findTableByName("TSERIES").getRecords().size());
        assertEquals("S2", value(detail, "TSERIES", 0, "NUMEROSERIE"));
    }

    @Test
    void notTitledItemsAreTheQuantitiesStillWithoutTitle() throws Exception {
        // I1 sold 3 with 1 titled, leaving 2 to title. I2's one unit is titled, so I2 has no row.
        Detail detail = runJob("GetBillDetailNotTitularized", "field.NUMERODOCUMENTO_FACTURA=F1", "table.TDTITULOPROPIEDADDISP.alias=td");
        assertEquals(1, detail.findTableByName("TDTITULOPROPIEDADDISP").getRecords().size());
        assertEquals("I1 MOTO 125CC 2", value(detail, "TDTITULOPROPIEDADDISP", 0, "CCUENTA") + " " + value(detail, "TDTITULOPROPIEDADDISP", 0, "DESCCUENTA")
                + " " + value(detail, "TDTITULOPROPIEDADDISP", 0, "CANTIDADPORTITULARIZAR"));
    }

    /**
     * Fixed base: 1000 before discount, all of it taxed, VAT rate 12, VAT 108 and no percentage or
     * extra discount. The callers vary the payment form, table discount, instalments, interest and
     * down payment. The helper answers "VALORDESCUENTO TOTAL PORCENTAJEDESCUENTODEVUELTO".
     */
    private static String totals(String formaPago, String totalDescuento, String numeroCuotas, String interes, String entrada) throws Exception {
        Detail detail = runJob("CalculateTotals", "field.FORMAPAGO=" + formaPago, "field.TOTALSINDESCUENTO=1000", "field.TARIFAIVA=12",
                "field.PORCENTAJEDESCUENTO=0", "field.PORCENTAJEEXTRA=0", "field.ENTRADA=" + entrada, "field.TOTALGRAVAIVA=1000",
                "field.TOTALDESCUENTO=" + totalDescuento, "field.TOTALIVA=108", "field.NUMEROCUOTAS=" + numeroCuotas, "field.DESCUENTOEXTRA=0",
                "field.INTERES=" + interes, "table.SPECIAL.0.VALORDESCUENTO=", "table.SPECIAL.0.TOTAL=", "table.SPECIAL.0.DESCUENTODEVUELTO=",
                "table.SPECIAL.0.PORCENTAJEDESCUENTODEVUELTO=");
        return value(detail, "SPECIAL", 0, "VALORDESCUENTO") + " " + value(detail, "SPECIAL", 0, "TOTAL") + " "
                + value(detail, "SPECIAL", 0, "PORCENTAJEDESCUENTODEVUELTO");
    }

    @Test
    void calculateTotalsTakesTheTableDiscountOrTheFinancingFormula() throws Exception {
        // table discount 100 with its VAT 108: 1000 - 100 + 108
        assertEquals("100.0000 1008.0000 10.0000", totals("CRE", "100", "1", "0", "0"));
        // no table discount: 12 quotas at 3%/month against 16%/year; cash absorbs the cents into the discount
        assertEquals("23.2128 994.0032 2.3200", totals("EFE", "0", "12", "16", "100"));
        // no interest: the instalments are worth their sum, so the 3%/month surcharge is a negative discount
        assertEquals("-88.0357 1218.5957 -8.8000", totals("CRE", "0", "12", "0", "0"));
        // no instalments: no financing discount
        assertEquals("0.0000 1120.0000 0.0000", totals("EFE", "0", "0", "16", "0"));
    }
}
