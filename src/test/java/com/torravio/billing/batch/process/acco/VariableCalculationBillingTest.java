/*
 * Checks the monthly criterion variable NO.SOCIOSSEGURO: each branch's share of the period's
 * insurance credits, stored per branch and office, plus a log row for the run.
 */
package com.torravio.billing.batch.process.acco;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;

class VariableCalculationBillingTest extends DatabaseTest {

    @Test
    void storesEachBranchsShareOfInsuredMembersAndLogsTheRun() throws Exception {
        String insurance = "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, FCONTABLE, CATEGORIA, CSUBSISTEMA_ORIGEN, CTRANSACCION_ORIGEN, DEBITOCREDITO,"
                + " CSUCURSAL_CUENTA, COFICINA_CUENTA) VALUES ";
        // Within 2024-05-01 to 2024-05-31, branch 1 has two credits (M1, M2) and branch 2 has one
        // (M3). M4 is a debit and M5 falls in April, so neither counts.
        sql(insurance + "('M1', 1, '202405', DATE '2024-05-02', 'SEGMED', '01', '2026', 'C', 1, 1), ('M2', 1, '202405', DATE '2024-05-03', 'SEGMED', '01', '2026', 'C', 1, 1),"
                + " ('M3', 1, '202405', DATE '2024-05-31', 'SEGMED', '01', '2026', 'C', 2, 1), ('M4', 1, '202405', DATE '2024-05-03', 'SEGMED', '01', '2026', 'D', 2, 1),"
                + " ('M5', 1, '202404', DATE '2024-04-30', 'SEGMED', '01', '2026', 'C', 2, 1)");
        run("command=com.torravio.billing.batch.process.acco.VariableCalculationBilling", "company=1", "accountingDate=2024-06-01", "subsystem=24",
                "transaction=7100", "version=01", "field.FINICIAL=2024-05-01", "field.FPROCESO=2024-05-31");
        // Shares of the three counted credits to six decimals: 2/3 gives 66.666667 and 1/3 gives
        // 33.333333.
        assertEquals(List.of("1/1 66.666667", "2/1 33.333333"), rows("SELECT CSUCURSAL || '/' || COFICINA || ' ' || VALOR FROM TVARIABLESCRITERIO"
                + " WHERE CCRITERIO = 'NO.SOCIOSSEGURO' AND FPROCESO = TIMESTAMP '2024-05-31 00:00:00' ORDER BY CSUCURSAL"));
        assertEquals("1", String.valueOf(value("SELECT COUNT(*) FROM TLOGPROCESOBATCH WHERE FPROCESO = TIMESTAMP '2024-05-31 00:00:00' AND LOGERROR LIKE '%CALCULO%'")));
    }
}
