/*
 * Checks that reversing a listed provision posts its reversal, and that the open balance is
 * provisioned again under transaction 7020, the event this test registers.
 */
package com.torravio.billing.batch.process.acco;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;

class ReverseProvisionBillingTest extends DatabaseTest {

    @Test
    void reversesTheListedProvisionAndReprovisionsTheOpenBalanceInTheBackground() throws Exception {
        load("overdue-quotas.sql");
        load("provision.sql");
        sql("INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CSUBSISTEMA, CEVENTO, CPERSONA_COMPANIA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, RUBRO)"
                + " VALUES ('24', 'REPROVISION_BATCH_BILLING', 1, '24', '7020', '01', 1)");
        // Prefix for the first row of the request's ECUENTAS table, whose alias E-CUENTAS is
        // passed with it.
        String record = "table.ECUENTAS.0.";
        // OK-0 is the response code of a successful run. Transaction 7005 then carries the
        // reversal of VALOR_PROVISION 5 as a debit and a credit of 5.
        assertEquals("OK-0", run("command=com.torravio.billing.batch.process.acco.ReverseProvisionBilling", "company=1", "accountingDate=2024-05-10",
                "subsystem=24", "transaction=6005", "version=01", "messageId=20240510000000000000009", "field.FECHAINICIAL=2024-05-01",
                "table.ECUENTAS.alias=E-CUENTAS", record + "FACTURA=F001", record + "CUOTA=1", record + "VALOR_PROVISION=5", record + "VALOR_PROVISION_LAST=0",
                record + "SALDO_CUOTA=100", record + "DIAS=70").getResponse().getCode());
        // 100 at rule 34's 3% a month (70 days overdue) for the 9 days since FECHAINICIAL
        assertEquals(List.of("7005 D 5", "7005 C 5", "7020 D 90", "7020 C 90"), rows("SELECT CTRANSACCION || ' ' || DEBITOCREDITO || ' ' || CAST(VALORMONEDACUENTA AS INT)"
                + " FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = '20240510000000000000009' AND NUMEROCOMPROBANTE = 'F001-1' ORDER BY STRANSACCION"));
    }
}
