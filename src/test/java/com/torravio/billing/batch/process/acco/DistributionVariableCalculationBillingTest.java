/*
 * Checks how one day's service income is split among branches by the criterion shares stored in
 * TVARIABLESCRITERIO. Each share posts a debit and credit pair under the request's message id. The
 * source movement is stamped with its compensation date, and a summary log entry counts the work.
 * The second test covers a day with nothing to distribute and the cent rounding of the shares.
 */
package com.torravio.billing.batch.process.acco;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;

class DistributionVariableCalculationBillingTest extends DatabaseTest {

    /** A service income of 100 on 2024-05-09 and the branches' shares, 66.666667% and 33.333333%. */
    private static final String DATA = "INSERT INTO TPARAMETROSSISTEMACOMPANIA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO, VALORNUMERICO) VALUES"
            + " (1, 'LINEDISTBILLING', FNCFHASTA, 'L1', NULL), (1, 'VALUEDISTBILLING', FNCFHASTA, NULL, 0);"
            + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, FCONTABLE, CSUBSISTEMA_ORIGEN, CTRANSACCION_ORIGEN, CATEGORIA, CGRUPOBALANCE,"
            + " DEBITOCREDITO, VALORMONEDACUENTA, CCUENTA, CSUCURSAL_ORIGEN, COFICINA_ORIGEN, NUMERODOCUMENTO) VALUES"
            + " ('20240509000000000000003', 1, '202405', DATE '2024-05-09', '24', '3020', 'VENSER', '5', 'C', 100, 'SRV1', 1, 1, 'F001');"
            + "INSERT INTO TCUENTAINVENTARIO (CCUENTA, CPERSONA_COMPANIA, FHASTA, CLINEAITEM) VALUES ('SRV1', 1, FNCFHASTA, 'L1');"
            + "INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CMONEDA) VALUES ('SRV1', 1, FNCFHASTA, 'USD');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CSUBSISTEMA, CEVENTO, CPERSONA_COMPANIA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, RUBRO)"
            + " VALUES ('24', 'DISTRIBUTION_BATCH_BILLING', 1, '24', '7100', '01', 1);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, RUBRO_PAR, DEBITOCREDITO, CATEGORIA, CGRUPOBALANCE) VALUES"
            + " ('24', '7100', '01', 1, 2, 'D', 'VENSER', '5'), ('24', '7100', '01', 2, NULL, 'C', 'VENSER', '5');"
            + "INSERT INTO TVARIABLESCRITERIO (FPROCESO, FHASTA, CPERSONA_COMPANIA, CSUCURSAL, COFICINA, CCRITERIO, VALOR) VALUES"
            + " (TIMESTAMP '2024-05-31 00:00:00', FNCFHASTA, 1, 1, 1, 'NO.SOCIOSSEGURO', 66.666667), (TIMESTAMP '2024-05-31 00:00:00', FNCFHASTA, 1, 2, 1, 'NO.SOCIOSSEGURO', 33.333333)";

    @Test
    void splitsTheDaysServiceIncomeAcrossBranchesByTheirShares() throws Exception {
        // The fixtures tie account SRV1 to line L1, the line LINEDISTBILLING names. They map the
        // distribution event to transaction 7100, whose item 1 is a debit paired with credit item
        // 2.
        sql(DATA);
        run("command=com.torravio.billing.batch.process.acco.DistributionVariableCalculationBilling", "company=1", "accountingDate=2024-05-10",
                "subsystem=24", "transaction=2040", "version=01", "messageId=20240510000000000000011", "field.FCONTABLE=2024-05-09", "field.FPROCESO=2024-05-31");
        // 100 at 66.666667% is posted as 66.67, and branch 2's share is 33.33. Both debits land on
        // branch 1/1, while each credit goes to its own branch.
        assertEquals(List.of("D 1/1 66.67", "C 1/1 66.67", "D 1/1 33.33", "C 2/1 33.33"), rows("SELECT DEBITOCREDITO || ' ' || CSUCURSAL_CUENTA || '/' || COFICINA_CUENTA"
                + " || ' ' || CAST(VALORMONEDACUENTA AS VARCHAR) FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = '20240510000000000000011' ORDER BY STRANSACCION"));
        // The distributed source movement is stamped with its FCONTABLE, 2024-05-09.
        assertEquals("2024-05-09", value("SELECT TO_CHAR(FPROCESOCOMPENSACION, 'YYYY-MM-DD') FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = '20240509000000000000003'"));
        // The summary entry holds 1 in CPERSONA for the one movement distributed.
        assertEquals("1", String.valueOf(value("SELECT CPERSONA FROM TLOGMENSAJES WHERE PK = '20240509000000000000FAD'")));
    }

    @Test
    void aDayWithoutIncomeIsSummedUpAndTheLastShareIsTheRemainderInCents() throws Exception {
        // The UPDATE touches every TMOVIMIENTOS row, here only the income movement, making it
        // 100.10 so the shares no longer come out in whole cents.
        sql(DATA + ";UPDATE TMOVIMIENTOS SET VALORMONEDACUENTA = 100.10");
        String[] request = { "command=com.torravio.billing.batch.process.acco.DistributionVariableCalculationBilling", "company=1", "accountingDate=2024-05-10",
                "subsystem=24", "transaction=2040", "version=01", "messageId=20240510000000000000011", "field.FCONTABLE=2024-05-08", "field.FPROCESO=2024-05-31" };
        run(request);
        // 2024-05-08 has no income movement, yet the summary is still written, with 0.
        assertEquals("0", String.valueOf(value("SELECT CPERSONA FROM TLOGMENSAJES WHERE PK = '20240510000000000000FAD'")));
        // Index 7 is the FCONTABLE line; changing it reruns the job for the day that has the
        // income.
        request[7] = "field.FCONTABLE=2024-05-09";
        run(request);
        // 100.10 at 66.666667% is 66.733..., rounded to 66.73. The last branch takes the
        // remainder, 100.10 - 66.73 = 33.37, so the two credits add up to the full 100.10.
        assertEquals(List.of("D 1/1 66.73", "C 1/1 66.73", "D 1/1 33.37", "C 2/1 33.37"), rows("SELECT DEBITOCREDITO || ' ' || CSUCURSAL_CUENTA || '/' || COFICINA_CUENTA"
                + " || ' ' || CAST(VALORMONEDACUENTA AS VARCHAR) FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = '20240510000000000000011' ORDER BY STRANSACCION"));
    }
}
