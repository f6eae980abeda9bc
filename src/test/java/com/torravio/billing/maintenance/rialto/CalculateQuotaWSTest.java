/*
 * Tests the rialto CalculateQuotaWS command, which splits an invoice total of 100 dated 2024-05-10
 * into TDCUOTASFACTURA instalments from a term (VALORPLAZO) and a frequency in days. It also
 * writes one descriptive line per instalment into TINFOADICIONAL. runJob varies only the term and
 * the frequency, so each test shows how those two numbers drive the count, the due dates and the
 * rounding.
 */
package com.torravio.billing.maintenance.rialto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;

class CalculateQuotaWSTest extends DatabaseTest {

    /**
     * The term and frequency are passed as text so that decimal forms such as "0.00" can be tried.
     */
    private static Detail runJob(String plazo, String frecuencia) throws Exception {
        return run("command=com.torravio.billing.maintenance.rialto.CalculateQuotaWS", "company=2", "user=U1", "accountingDate=2024-05-10",
                "field.VALORPLAZO=" + plazo, "field.FRECUENCIA=" + frecuencia, "table.TINFOADICIONAL.alias=tinfo",
                "table.TCFACTURA.0.FFACTURA=2024-05-10", "table.TCFACTURA.0.TOTALGENERAL=100", "table.TCFACTURA.0.CPERIODO=2024");
    }

    @Test
    void splitsTheTotalEveryFrequencyDaysAndPrintsTheSameDueDates() throws Exception {
        Detail detail = runJob("90", "30");
        List<Record> quotas = detail.findTableByName("TDCUOTASFACTURA").getRecords();
        // A 90-day term split every 30 days gives three instalments.
        assertEquals(3, quotas.size());
        StringBuilder values = new StringBuilder();
        for (Record quota : quotas) {
            values.append(quota.findFieldByName("CUOTA").getStringValue()).append(' ').append(quota.findFieldByName("FVENCIMIENTO").getStringValue())
                    .append(' ').append(quota.findFieldByName("VALORCUOTA").getStringValue()).append(';');
        }
        // 2024-06-09 is a Sunday: moved to Monday; the last instalment takes the remainder, the sum is the total
        assertEquals("1 2024-06-10 33.33;2 2024-07-10 33.33;3 2024-08-09 33.34;", values.toString());
        // Index 2 is the third info line, which describes the third instalment shown above.
        Record info = detail.findTableByName("TINFOADICIONAL").getRecords().get(2);
        assertEquals("CUOTA 3 F. Vencimiento 2024-08-09", info.findFieldByName("NOMBRE").getStringValue());
        assertEquals("33.34", info.findFieldByName("VALOR").getStringValue());
    }

    @Test
    void aTermNotAMultipleOfTheFrequencyOrAZeroWithDecimalsStillSplitsTheWholeTotal() throws Exception {
        // Each row holds term, frequency and the expected VALORCUOTA values. For 90 by 60, the
        // leftover 30 days still get an instalment, giving 50.00 twice. A zero frequency or a zero
        // term, written as "0.00", gives a single instalment of 100.
        for (String[] term : new String[][] {{"90", "60", "50.00 50.00 "}, {"90", "0.00", "100 "}, {"0.00", "30", "100 "}}) {
            StringBuilder values = new StringBuilder();
            for (Record quota : runJob(term[0], term[1]).findTableByName("TDCUOTASFACTURA").getRecords()) {
                values.append(quota.findFieldByName("VALORCUOTA").getStringValue()).append(' ');
            }
            assertEquals(term[2], values.toString());
        }
    }

    @Test
    void noFrequencyGivesOneInstalmentOfTheTotal() throws Exception {
        List<Record> quotas = runJob("90", "0").findTableByName("TDCUOTASFACTURA").getRecords();
        assertEquals(1, quotas.size());
        // compareTo is used instead of equals, so the scale of the value (100 or 100.00) does not
        // matter.
        assertEquals(0, quotas.get(0).findFieldByName("VALORCUOTA").getBigDecimalValue().compareTo(new java.math.BigDecimal(100)));
    }
}
