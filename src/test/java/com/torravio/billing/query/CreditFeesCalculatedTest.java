/*
 * Tests CreditFeesCalculated, which simulates a credit payment schedule into TSOLICITUDCUOTAS and
 * fills the totals and the TCSOLICITUDCREDITO request row. simulate sends a fixed request starting
 * 2024-01-15 with payment day 15, so due dates fall on the 15th of each month. The tests then
 * append capital, rate, table type, instalment count and frequencies.
 */
package com.torravio.billing.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;

class CreditFeesCalculatedTest extends DatabaseTest {

    private static Detail simulate(String... lines) throws Exception {
        // CONSULTADO=1 asks for the simulation. The last test appends CONSULTADO=0 after it and
        // expects nothing to be computed.
        List<String> request = new ArrayList<>(Arrays.asList("command=com.torravio.billing.query.CreditFeesCalculated", "company=2",
                "user=U1", "accountingDate=2024-05-10", "subsystem=06", "field.CONSULTADO=1", "field.CMONEDA=USD", "field.PLAZO=360",
                "field.SECUENCIA=1", "field.CATEGORIACCAPITAL=CAP", "field.GRUPOBALANCECAPITAL=1", "field.DIAPAGO=15",
                "field.PERIODOGRACIA=0", "field.FINICIO=2024-01-15", "table.TSOLICITUD.0.CSUBSISTEMA="));
        // Every listed TCSOLICITUDCREDITO column is sent empty so the command has a place to
        // write. The first test reads MONTOCREDITO, NUMEROCUOTAS and FINICIOPAGO back from it.
        for (String name : "SECUENCIA MONTOCREDITO DIASPLAZO CTIPOCUOTA DIAPAGO NUMEROCUOTAS PERIODOGRACIACAPITAL FRECUENCIACAPITAL FRECUENCIAINTERES FINICIOPAGO".split(" ")) {
            request.add("table.TCSOLICITUDCREDITO.0." + name + "=");
        }
        request.addAll(Arrays.asList(lines));
        return run(request.toArray(new String[0]));
    }

    /** Each quota as "due capital+interest=total". */
    private static String schedule(Detail detail) {
        StringBuilder text = new StringBuilder();
        for (Record quota : detail.findTableByName("TSOLICITUDCUOTAS").getRecords()) {
            text.append(quota.findFieldByName("FVENCIMIENTO").getStringValue()).append(' ')
                    .append(quota.findFieldByName("CAPITAL").getStringValue()).append('+')
                    .append(quota.findFieldByName("INTERES").getStringValue()).append('=')
                    .append(quota.findFieldByName("TOTALCUOTA").getStringValue()).append(';');
        }
        return text.toString();
    }

    @Test
    void frenchTableHasConstantInstalmentsWhoseCapitalAddsUpToTheCredit() throws Exception {
        Detail detail = simulate("field.CAPITAL=1000", "field.TASA=12", "field.CTIPOTABLA=FRA", "field.NUMEROCUOTA=12",
                "field.FRECPAGOCAP=30", "field.FRECPAGOINT=30");
        List<Record> quotas = detail.findTableByName("TSOLICITUDCUOTAS").getRecords();
        assertEquals(12, quotas.size());
        // 1000 at 12% a year over 30 days gives 10.00 of interest, leaving 78.85 of capital in the
        // 88.85 payment. The 29 characters are exactly the first entry with its semicolon.
        assertEquals("2024-02-15 78.85+10.00=88.85;", schedule(detail).substring(0, 29));
        // substring(11) skips the date and its space. The last payment is a cent lower, 88.84, so
        // that the capital adds up to exactly 1000.
        assertEquals("87.96+0.88=88.84", schedule(detail).split(";")[11].substring(11));
        assertEquals(new BigDecimal("1000.00"), detail.findFieldByName("TOTALCAPITAL").getBigDecimalValue());
        // 11 × 88.85 + 88.84 = 1066.19, and subtracting the 1000 of capital leaves 66.19 of
        // interest.
        assertEquals(new BigDecimal("66.19"), detail.findFieldByName("TOTALINTERES").getBigDecimalValue());
        Record solicitude = detail.findTableByName("TCSOLICITUDCREDITO").getRecords().get(0);
        assertEquals("1000|12|2024-01-15", solicitude.findFieldByName("MONTOCREDITO").getStringValue() + "|"
                + solicitude.findFieldByName("NUMEROCUOTAS").getStringValue() + "|" + solicitude.findFieldByName("FINICIOPAGO").getStringValue());
        // CSUBSISTEMA was sent empty and comes back filled with the request's subsystem, 06.
        assertEquals("06", detail.findTableByName("TSOLICITUD").getRecords().get(0).findFieldByName("CSUBSISTEMA").getStringValue());
    }

    @Test
    void withoutRateTheCapitalIsSplitEquallyAndTheLastTakesTheRest() throws Exception {
        // 1000 / 3 is 333.33 for the first two instalments. The last takes 1000 − 666.66 = 333.34.
        assertEquals("2024-02-15 333.33+0.00=333.33;2024-03-15 333.33+0.00=333.33;2024-04-15 333.34+0.00=333.34;",
                schedule(simulate("field.CAPITAL=1000", "field.CTIPOTABLA=FRA", "field.NUMEROCUOTA=3", "field.FRECPAGOCAP=30", "field.FRECPAGOINT=30")));
    }

    @Test
    void germanTablePaysInterestMonthlyAndCapitalEveryCapitalPeriod() throws Exception {
        // Interest of 12.00 is charged every 30 days on the full 1200, and 600 of capital is
        // repaid every 60 days. After the first repayment the interest falls to 6.00 on the
        // remaining 600.
        assertEquals("2024-02-15 0.00+12.00=12.00;2024-03-15 600.00+12.00=612.00;2024-04-15 0.00+6.00=6.00;2024-05-15 600.00+6.00=606.00;",
                schedule(simulate("field.CAPITAL=1200", "field.TASA=12", "field.CTIPOTABLA=ALE", "field.NUMEROCUOTA=2",
                        "field.FRECPAGOCAP=60", "field.FRECPAGOINT=30")));
    }

    @Test
    void notConsultedLeavesTheRequestAlone() throws Exception {
        Detail detail = simulate("field.CONSULTADO=0");
        // No schedule table is created at all, and MONTOCREDITO keeps its empty value.
        assertNull(detail.findTableByName("TSOLICITUDCUOTAS"));
        assertEquals("", detail.findTableByName("TCSOLICITUDCREDITO").getRecords().get(0).findFieldByName("MONTOCREDITO").getStringValue());
    }
}
