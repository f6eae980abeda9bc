/*
 * Checks that the batch closes each account queued for the request's accounting date once, and
 * that a second run finds nothing left. It reads the close rows and the batch log to do so.
 */
package com.torravio.billing.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;

class BillingBatchProcessorTest extends DatabaseTest {

    private static final String[] REQUEST = { "command=com.torravio.billing.batch.BillingBatchProcessor", "company=1", "accountingDate=2024-05-10",
            "subsystem=24", "transaction=2020", "version=01", "messageId=20240510000000000000001" };

    @Test
    void processesEachPendingAccountOnceAndARerunSkipsThem() throws Exception {
        // C1 and C2 are queued for 2024-05-10 and C3 for 2024-05-09, so C3 must be left alone; C2
        // already has a close row.
        sql("INSERT INTO TCUENTASBATCHPROCESAR VALUES ('C1', 1, DATE '2024-05-10', '06', '24', '2020', '01');"
                + "INSERT INTO TCUENTASBATCHPROCESAR VALUES ('C2', 1, DATE '2024-05-10', '06', '24', '2020', '01');"
                + "INSERT INTO TCUENTASBATCHPROCESAR VALUES ('C3', 1, DATE '2024-05-09', '06', '24', '2020', '01');"
                + "INSERT INTO TCUENTAFECHACONTABLE VALUES ('C2', DATE '2024-05-10', '24', '2020', '01', '1')");
        run(REQUEST);
        assertEquals("C1:0,C2:0", value("SELECT LISTAGG(CCUENTA || ':' || CRESULTADO, ',') WITHIN GROUP (ORDER BY CCUENTA) FROM TCUENTAFECHACONTABLE WHERE FULTIMOCIERRE = DATE '2024-05-10'"));
        assertEquals("CUENTAS A PROCESAR: 2, PROCESADAS: 2", value("SELECT LOGERROR FROM TLOGPROCESOBATCH"));
        run(REQUEST);
        // Both runs log to TLOGPROCESOBATCH; ordering by FPROCESO descending makes value return
        // the newer entry.
        assertEquals("CUENTAS A PROCESAR: 0, PROCESADAS: 0", value("SELECT LOGERROR FROM TLOGPROCESOBATCH ORDER BY FPROCESO DESC"));
    }
}
