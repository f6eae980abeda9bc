// Stand-in for the Torravio platform's AbstractBatchProcessorCommand: prepares the accounts of a batch run, loops over them, finishes.
package com.torravio.batch.helper;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.hibernate.ScrollableResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.torravio.common.Helper;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.batch.Tlogbatchprocess;
import com.torravio.hb.persistence.batch.TlogbatchprocessKey;

public abstract class AbstractBatchProcessorCommand {

    protected static final Logger LOG = LoggerFactory.getLogger(AbstractBatchProcessorCommand.class);

    /** The accounts to process, rows {ccuenta, cpersona_compania}; set by prepare. */
    protected ScrollableResults rSet;

    private TlogbatchprocessKey logKey;

    public abstract void prepare(GeneralRequest generalRequest, String... process) throws Exception;

    public abstract void finish() throws Exception;

    /** Runs the batch of the Detail: prepare, the account loop, finish. */
    public void execute(Detail detail) throws Exception {
        Helper.beginTransaction();
        prepare(detail);
        Helper.commitTransaction();
        int processed = 0;
        try {
            while (rSet.next()) {
                Object[] row = rSet.get();
                Helper.beginTransaction();
                closeAccount((String) row[0], detail);
                Helper.commitTransaction();
                processed++;
            }
        } finally {
            rSet.close();
        }
        Helper.beginTransaction();
        Tlogbatchprocess log = (Tlogbatchprocess) Helper.getBean(Tlogbatchprocess.class, logKey);
        log.setLogerror(log.getLogerror() + ", PROCESADAS: " + processed);
        Helper.commitTransaction();
        finish();
    }

    /** The account is done for the process date: a rerun of the same date and transaction skips it. */
    private void closeAccount(String account, Detail detail) {
        Helper.createSQLQuery("MERGE INTO TCUENTAFECHACONTABLE (CCUENTA, FULTIMOCIERRE, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
                + " VERSIONTRANSACCION, CRESULTADO) KEY (CCUENTA, FULTIMOCIERRE, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
                + " VERSIONTRANSACCION) VALUES (:account, :processdate, :subsystem, :transaction, :version, '0')")
                .setParameter("account", account)
                .setParameter("processdate", new java.sql.Date(detail.getBatchrequest().getAccountingdate().getTime()))
                .setParameter("subsystem", detail.getSubsystem()).setParameter("transaction", detail.getTransaction())
                .setParameter("version", detail.getVersion()).executeUpdate();
    }

    /** Writes the run's batch log line with the number of accounts to process. */
    protected void registerlog(BatchRequest batchRequest, BigDecimal totalAccounts, GeneralRequest generalRequest)
            throws Exception {
        java.sql.Date date = new java.sql.Date(batchRequest.getAccountingdate().getTime());
        logKey = new TlogbatchprocessKey(generalRequest.getCompany(), generalRequest.getSubsystem(), date,
                new Timestamp(System.currentTimeMillis()), generalRequest.getSubsystem(), generalRequest.getTransaction(),
                generalRequest.getVersion());
        Tlogbatchprocess log = new Tlogbatchprocess();
        log.setPk(logKey);
        log.setLogerror("CUENTAS A PROCESAR: " + totalAccounts);
        Helper.save(log);
    }
}
