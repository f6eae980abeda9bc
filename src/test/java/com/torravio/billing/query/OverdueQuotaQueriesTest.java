/*
 * Checks three queries over overdue instalments against the fixture loaded before each test. Every
 * test goes through listed, which builds the request, runs it through the inherited run and turns
 * each E-CUENTAS record into "FACTURA-CUOTA" followed by the requested numeric fields. The
 * expected lists then fix both which instalments each query returns and in what order.
 */
package com.torravio.billing.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Record;

class OverdueQuotaQueriesTest extends DatabaseTest {

    @BeforeEach
    void quotas() {
        // Reloaded before every test, so each test reads the same instalments unless it inserts
        // its own rows.
        load("overdue-quotas.sql");
    }

    /** The E-CUENTAS records the query lists, each as its FACTURA-CUOTA and the given fields. */
    private static List<String> listed(String query, String fields, String... lines) throws Exception {
        // The fixed lines come first and the caller's lines are appended after them, so a test can
        // add fields such as FECHAINICIAL without repeating the command, company or accounting
        // date.
        List<String> request = new ArrayList<>(List.of("command=com.torravio.billing.query." + query, "company=1", "accountingDate=2024-05-10",
                "table.ECUENTAS.alias=E-CUENTAS", "field.NUMERODOCUMENTO="));
        request.addAll(List.of(lines));
        List<String> listed = new ArrayList<>();
        for (Record record : run(request.toArray(new String[0])).findTableByAlias("E-CUENTAS").getRecords()) {
            StringBuilder text = new StringBuilder(record.findFieldByName("FACTURA").getStringValue() + "-" + record.findFieldByName("CUOTA").getStringValue());
            // Fields are written in the order given, so "VALOR_PROVISION,SALDO_CUOTA" yields e.g.
            // "F001-1 5 100".
            for (String field : fields.split(",")) {
                // stripTrailingZeros alone would turn 100.00 into 1E+2; toPlainString turns it
                // back into 100, and 5.00 prints as 5.
                text.append(" ").append(record.findFieldByName(field).getBigDecimalValue().stripTrailingZeros().toPlainString());
            }
            listed.add(text.toString());
        }
        return listed;
    }

    @Test
    void lowAccountsListsTheOpenQuotasNotWrittenOffWithTheirProvision() throws Exception {
        assertEquals(List.of("F001-1 5 100", "F001-3 0 100"), listed("ObtainLowAccountsReceivable", "VALOR_PROVISION,SALDO_CUOTA"));
    }

    @Test
    void reverseProvisionListsTheQuotasWithTheProvisionOfTheYearAndTheDaysOverdue() throws Exception {
        // DIAS can be negative: F001-3 is listed with -10 against the accounting date.
        assertEquals(List.of("F001-1 5 0 70", "F001-2 0 0 20", "F001-3 0 0 -10", "F001-4 0 0 99"),
                listed("ObtainReverseProvisionBilling", "VALOR_PROVISION,VALOR_PROVISION_LAST,DIAS", "field.FECHAINICIAL=2024-01-01"));
    }

    @Test
    void punishmentListsTheQuotasOverdueMoreThanTheParametersDays() throws Exception {
        // The 60-day threshold exists only for this test, so the query reads it from the
        // 24_DIAS_CASTIGO company parameter rather than from the fixture.
        sql("INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES (1, '24_DIAS_CASTIGO', FNCFHASTA, 60)");
        assertEquals(List.of("F001-1 100", "F001-4 0"), listed("PunishmentAccountsReceivable", "VALORCUOTA"));
    }
}
