/*
 * Tests AveragesBillConsultation, which reads a customer's invoices and instalments and returns
 * totals per period in TCFACTURAHISTORICO, open instalments in TCARTERA, and several summary
 * fields. Each test seeds TCFACTURA and TDCUOTASFACTURA relative to the current date, queries
 * account C1 through consult, and reads the tables back with rows. The expected years and months
 * are therefore computed from LocalDate.now().
 */
package com.torravio.billing.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;

class AveragesBillConsultationTest extends DatabaseTest {

    /**
     * Defaults to company 2, which the first test uses.
     */
    private static Detail consult(String type, int frequency) throws Exception {
        return consult(2, type, frequency);
    }

    /**
     * The summary fields are sent empty so the command has them to fill. The two alias lines
     * declare the output tables.
     */
    private static Detail consult(int company, String type, int frequency) throws Exception {
        return run("command=com.torravio.billing.query.AveragesBillConsultation", "company=" + company, "field.CCUENTA=C1", "field.FRECUENCIA=" + frequency,
                "field.TIPOCONSULTA=" + type, "field.PROMEDIO=", "field.MESACTUAL=", "field.PMENSUAL=", "field.EXPECTATIVA=",
                "field.PROMEDIOCREDITO=", "field.PROMEDIOMORA=", "field.PORCENTAJE=", "table.TCFACTURAHISTORICO.alias=h", "table.TCARTERA.alias=c");
    }

    /**
     * Joins every field of each record with "|", in the order the record holds them.
     */
    private static List<String> rows(Detail detail, String table) {
        List<String> rows = new ArrayList<>();
        for (Record record : detail.findTableByName(table).getRecords()) {
            List<String> values = new ArrayList<>();
            for (Field field : record.getFields()) {
                values.add(field.getStringValue());
            }
            rows.add(String.join("|", values));
        }
        return rows;
    }

    @Test
    void givesTheCustomersStatisticsOfItsInvoicesAndInstallments() throws Exception {
        // C1: 100 and 50 today, 80 a year ago; C2: 150 today. F1 owes 40 due 45 days ago and 10 due 200 days ago; F4 was paid 10 and 20 days late
        sql("INSERT INTO TCFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CCUENTA_CLIENTE, FFACTURA, TOTALGENERAL) VALUES"
                + " (2, 'F1', '1', FNCFHASTA, 'C1', TRUNC(SYSDATE), 100), (2, 'F2', '1', FNCFHASTA, 'C1', TRUNC(SYSDATE), 50),"
                + " (2, 'F3', '1', FNCFHASTA, 'C2', TRUNC(SYSDATE), 150), (2, 'F4', '0', FNCFHASTA, 'C1', ADD_MONTHS(TRUNC(SYSDATE), -12), 80);"
                + "INSERT INTO TDCUOTASFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CUOTA, FHASTA, CPERIODO, FVENCIMIENTO, FPAGO, SALDOCUOTA) VALUES"
                + " (2, 'F1', 1, FNCFHASTA, '1', TRUNC(SYSDATE) - 45, NULL, 40), (2, 'F1', 2, FNCFHASTA, '1', TRUNC(SYSDATE) - 200, NULL, 10),"
                + " (2, 'F4', 1, FNCFHASTA, '0', DATE '2025-03-01', DATE '2025-03-11', 0), (2, 'F4', 2, FNCFHASTA, '0', DATE '2025-04-01', DATE '2025-04-21', 0)");
        LocalDate today = LocalDate.now();
        Detail years = consult("ANIOS", 2);
        // The current year's 150 is C1's two invoices from today, 100 + 50. C2's 150 is left out.
        // The previous year holds F4's 80.
        assertEquals(List.of(today.getYear() + "|150|50", today.getYear() - 1 + "|80|100"), rows(years, "TCFACTURAHISTORICO"));
        // Only F1 has unpaid instalments. Its 40 and 10 land in different columns, matching their
        // due dates 45 and 200 days ago.
        assertEquals(List.of("F1|0|40|0|0|10|0"), rows(years, "TCARTERA"));
        // PROMEDIO 115 is (150 + 80) / 2, EXPECTATIVA 1800 is 150 × 12, and PROMEDIOMORA 15.0 is
        // the average delay of F4's two payments, (10 + 20) / 2.
        assertEquals("115|150|1800|76.67|15.0|60.53", String.join("|", years.findFieldByName("PROMEDIO").getStringValue(),
                years.findFieldByName("PMENSUAL").getStringValue(), years.findFieldByName("EXPECTATIVA").getStringValue(),
                years.findFieldByName("PROMEDIOCREDITO").getStringValue(), years.findFieldByName("PROMEDIOMORA").getStringValue(),
                years.findFieldByName("PORCENTAJE").getStringValue()));
        // by month, the current month only
        Detail months = consult("MESES", 1);
        // The month key is the year, a slash and the two-digit month.
        assertEquals(List.of(String.format("%d/%02d|150|50", today.getYear(), today.getMonthValue())), rows(months, "TCFACTURAHISTORICO"));
        // With frequency 1 only the current month is averaged, so PROMEDIO equals its 150.
        assertEquals("150", months.findFieldByName("PROMEDIO").getStringValue());
    }

    @Test
    void countsOnlyTheRequestersCompanyWhateverItsNumber() throws Exception {
        // the same account C1 in companies 1000 (100 and 50 today) and 2 (300 today)
        sql("INSERT INTO TCFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CCUENTA_CLIENTE, FFACTURA, TOTALGENERAL) VALUES"
                + " (1000, 'F1', '1', FNCFHASTA, 'C1', TRUNC(SYSDATE), 100), (1000, 'F2', '1', FNCFHASTA, 'C1', TRUNC(SYSDATE), 50),"
                + " (2, 'F9', '1', FNCFHASTA, 'C1', TRUNC(SYSDATE), 300)");
        // Queries company 1000. The same account's 300 in company 2 must not be counted.
        Detail years = consult(1000, "ANIOS", 1);
        // Only company 1000's invoices count: 100 + 50 = 150.
        assertEquals(List.of(LocalDate.now().getYear() + "|150|100"), rows(years, "TCFACTURAHISTORICO"));
        // EXPECTATIVA is again PMENSUAL × 12 = 1800.
        assertEquals("150|150|1800|100", String.join("|", years.findFieldByName("PROMEDIO").getStringValue(), years.findFieldByName("PMENSUAL").getStringValue(),
                years.findFieldByName("EXPECTATIVA").getStringValue(), years.findFieldByName("PORCENTAJE").getStringValue()));
    }
}
