/*
 * Runs two virtualinfo instalment commands on an invoice dated 2024-05-10 and compares their
 * TDCUOTASFACTURA rows, flattened into one string by runJob, with the expected schedule.
 */
package com.torravio.billing.maintenance.virtualinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Record;

class InstalmentTablesTest extends DatabaseTest {

    /** The instalments as "CUOTA due VALORCUOTA;". */
    private static String runJob(String command, String plazo, String total) throws Exception {
        StringBuilder quotas = new StringBuilder();
        for (Record quota : run("command=com.torravio.billing.maintenance.virtualinfo." + command, "company=2", "user=U1",
                "accountingDate=2024-05-10", "field.VALORPLAZO=" + plazo, "table.TCFACTURA.0.FFACTURA=2024-05-10",
                "table.TCFACTURA.0.TOTALGENERAL=" + total, "table.TCFACTURA.0.CPERIODO=2024").findTableByName("TDCUOTASFACTURA").getRecords()) {
            quotas.append(quota.findFieldByName("CUOTA").getStringValue()).append(' ')
                    .append(quota.findFieldByName("FVENCIMIENTO").getStringValue().substring(0, 10)).append(' ')
                    .append(quota.findFieldByName("VALORCUOTA").getStringValue()).append(';');
        }
        return quotas.toString();
    }

    @Test
    void calculaCuotasAmortizacionSplitsTheTotalInThirtyDayInstalments() throws Exception {
        // A 90-day term gives three 30-day instalments of 300 / 3 = 100 each. The first is due
        // 2024-06-09, 30 days after the invoice date.
        assertEquals("1 2024-06-09 100.0;2 2024-07-09 100.0;3 2024-08-08 100.0;", runJob("CalculaCuotasAmortizacion", "90", "300"));
    }

    @Test
    void calculateCuotasWSReadsATotalWithADecimalComma() throws Exception {
        // "200,50" must be read as 200.50, so the 60-day term gives two instalments of 100.25.
        assertEquals("1 2024-06-09 100.25;2 2024-07-09 100.25;", runJob("CalculateCuotasWS", "60", "200,50"));
    }
}
