/*
 * Checks the daily provision of overdue invoice quotas: the amount posted for the days overdue, a
 * same-day rerun that posts nothing, and a failing quota that is rolled back and logged while the
 * others are posted. The log keys end in BPB for the summary and BPB0 for the first error.
 */
package com.torravio.billing.batch.process.acco;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;

class ProvisionCalculationBillingTest extends DatabaseTest {

    private static final String[] REQUEST = { "command=com.torravio.billing.batch.process.acco.ProvisionCalculationBilling", "company=1",
            "accountingDate=2024-05-10", "subsystem=24", "transaction=2020", "version=01", "messageId=20240510000000000000007" };

    @Test
    void postsTheDailyProvisionAtTheRulesPercentageForTheDaysOverdueOncePerDay() throws Exception {
        load("overdue-quotas.sql");
        load("provision.sql");
        // quotas 5, 6 and 7 are 30, 31 and 91 days overdue: the edges of rule 34's ranges
        sql("INSERT INTO TDCUOTASFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CUOTA, FHASTA, CPERIODO, FVENCIMIENTO, VALORCUOTA, SALDOCUOTA) VALUES"
                + " (1, 'F001', 5, FNCFHASTA, '2024', DATE '2024-04-10', 100, 300), (1, 'F001', 6, FNCFHASTA, '2024', DATE '2024-04-09', 100, 300),"
                + " (1, 'F001', 7, FNCFHASTA, '2024', DATE '2024-02-09', 100, 300)");
        run(REQUEST);
        // The second run on the same accounting date must add no movement, so each quota appears
        // with exactly one debit and one credit.
        run(REQUEST);
        // Against the same balance of 300, the amount changes across the range edges: 10.00 at 30
        // days, 30.00 at 31 and 60.00 at 91.
        assertEquals(List.of("F001-1 D 10.00", "F001-1 C 10.00", "F001-2 D 3.33", "F001-2 C 3.33", "F001-5 D 10.00", "F001-5 C 10.00", "F001-6 D 30.00", "F001-6 C 30.00",
                "F001-7 D 60.00", "F001-7 C 60.00"), rows("SELECT NUMEROCOMPROBANTE || ' ' || DEBITOCREDITO || ' ' || CAST(VALORMONEDACUENTA AS DECIMAL(10,2)) FROM TMOVIMIENTOS"
                + " WHERE NUMEROMENSAJE = '20240510000000000000007' ORDER BY STRANSACCION"));
        // the rerun's summary: no quota left to provision that day
        assertEquals("0", String.valueOf(value("SELECT CPERSONA FROM TLOGMENSAJES WHERE PK = '20240510000000000000BPB'")));
    }

    @Test
    void aQuotaThatFailsIsRolledBackAndLoggedAndTheOthersArePosted() throws Exception {
        load("overdue-quotas.sql");
        load("provision.sql");
        // A quota of document F000, due 2024-05-01, fails to provision; only F001's quotas get
        // movements.
        sql("INSERT INTO TDCUOTASFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CUOTA, FHASTA, CPERIODO, FVENCIMIENTO, VALORCUOTA, SALDOCUOTA) VALUES"
                + " (1, 'F000', 1, FNCFHASTA, '2024', DATE '2024-05-01', 100, 100)");
        run(REQUEST);
        assertEquals(List.of("F001-1", "F001-2"), rows("SELECT DISTINCT NUMEROCOMPROBANTE FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = '20240510000000000000007' ORDER BY 1"));
        // The failed quota's error entry has ERROR in CCUENTA and 1 in FINANCIERO.
        assertEquals("ERROR 1", value("SELECT CCUENTA || ' ' || FINANCIERO FROM TLOGMENSAJES WHERE PK = '20240510000000000000BPB0'"));
    }

    @Test
    void aQuotaWhoseRuleCannotBeEvaluatedIsLoggedAsAnErrorNotProvisionedAtZero() throws Exception {
        load("overdue-quotas.sql");
        load("provision.sql");
        // rule 34 gives the 1-30 day percentage with a decimal comma: quota 2, 20 days overdue, cannot be provisioned
        sql("UPDATE TREGLASRANGOS SET VALOR = '1,5' WHERE DESDE = 1 AND RESULTADO = 'PORCENTAJE'");
        run(REQUEST);
        // its error entry does not carry the text of quota 1, provisioned just before
        assertEquals("ERROR 1 ERROR AL REALIZAR LA PROVISION: ", value("SELECT CCUENTA || ' ' || FINANCIERO || ' ' || RESULTADO FROM TLOGMENSAJES"
                + " WHERE PK = '20240510000000000000BPB0'"));
        // The summary counts only quota 1, so quota 2 was neither posted nor counted at a zero
        // amount.
        assertEquals("1", String.valueOf(value("SELECT CPERSONA FROM TLOGMENSAJES WHERE PK = '20240510000000000000BPB'")));
    }
}
