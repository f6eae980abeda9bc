/*
 * Checks how the electrobahia CalculateQuotaWS command builds the TDCUOTASFACTURA instalments from
 * the invoice type, the down payment, and either a term or the instalments of a credit request.
 * runJob adds a fixed header with entry date 2024-05-10 to the given lines, then flattens the
 * resulting rows into one string so a whole schedule can be compared at once.
 */
package com.torravio.billing.maintenance.electrobahia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Record;

class CalculateQuotaWSTest extends DatabaseTest {

    /** The instalments as "CUOTA due VALORCUOTA;". */
    private static String runJob(String... lines) throws Exception {
        // The list must be mutable because the caller's lines are appended after the fixed ones.
        List<String> request = new ArrayList<>(Arrays.asList("command=com.torravio.billing.maintenance.electrobahia.CalculateQuotaWS",
                "company=2", "user=U1", "accountingDate=2024-05-10", "field.FECHAENTRADA=2024-05-10"));
        request.addAll(Arrays.asList(lines));
        StringBuilder quotas = new StringBuilder();
        for (Record quota : run(request.toArray(new String[0])).findTableByName("TDCUOTASFACTURA").getRecords()) {
            // Only the first ten characters of FVENCIMIENTO, the yyyy-MM-dd part, are kept, so any
            // time portion does not affect the comparison.
            quotas.append(quota.findFieldByName("CUOTA").getStringValue()).append(' ')
                    .append(quota.findFieldByName("FVENCIMIENTO").getStringValue().substring(0, 10)).append(' ')
                    .append(quota.findFieldByName("VALORCUOTA").getStringValue()).append(';');
        }
        return quotas.toString();
    }

    /**
     * Two credit instalments a month apart. VALORENTRADA is left out so that each test can append
     * its own down payment.
     */
    private static final String[] CREDIT = {"field.TIPOFACTURA=CREDITO", "field.VALORPLAZO=0",
            "table.TDSOLICITUDCREDITOCUOTAS.0.FVENCIMIENTO=2024-06-10", "table.TDSOLICITUDCREDITOCUOTAS.0.TOTALCUOTA=125.50",
            "table.TDSOLICITUDCREDITOCUOTAS.1.FVENCIMIENTO=2024-07-10", "table.TDSOLICITUDCREDITOCUOTAS.1.TOTALCUOTA=124.50"};

    @Test
    void cashInvoiceIsOneInstalmentDueAfterTheTerm() throws Exception {
        // The entry date 2024-05-10 plus a 30-day term gives 2024-06-09. The whole total of 300
        // becomes the single instalment, numbered 0.
        assertEquals("0 2024-06-09 300.0;", runJob("field.TIPOFACTURA=CONTADO", "field.VALORENTRADA=0", "field.VALORPLAZO=30",
                "table.TCFACTURA.0.TOTALGENERAL=300", "table.TCFACTURA.0.CPERIODO=2024"));
    }

    @Test
    void creditInvoiceCopiesTheCreditInstalmentsAfterTheDownPayment() throws Exception {
        // The copy has one spare slot at the end, which is reused for both down-payment values.
        String[] request = Arrays.copyOf(CREDIT, CREDIT.length + 1);
        request[CREDIT.length] = "field.VALORENTRADA=50";
        // A down payment of 50 becomes instalment 0, due on the entry date. The credit instalments
        // follow as 1 and 2 with their amounts unchanged.
        assertEquals("0 2024-05-10 50;1 2024-06-10 125.50;2 2024-07-10 124.50;", runJob(request));
        request[CREDIT.length] = "field.VALORENTRADA=0";
        // no down payment: the credit instalments alone, numbered from 0
        assertEquals("0 2024-06-10 125.50;1 2024-07-10 124.50;", runJob(request));
    }
}
