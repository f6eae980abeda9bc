// Stand-in for the Torravio platform's AbstractBatchProcessorCommand: prepares the accounts of a batch run, loops over them, finishes.
package com.torravio.batch.helper;

import java.math.BigDecimal;

import org.hibernate.ScrollableResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;

public abstract class AbstractBatchProcessorCommand {

    protected static final Logger LOG = LoggerFactory.getLogger(AbstractBatchProcessorCommand.class);

    /** The accounts to process, rows {ccuenta, cpersona_compania}; set by prepare. */
    protected ScrollableResults rSet;

    public abstract void prepare(GeneralRequest generalRequest, String... process) throws Exception;

    public abstract void finish() throws Exception;

    /** Runs the batch of the Detail: prepare, the account loop, finish. */
    public void execute(Detail detail) throws Exception {
        throw new UnsupportedOperationException("batch loop not yet in");
    }

    protected void registerlog(BatchRequest batchRequest, BigDecimal totalAccounts, GeneralRequest generalRequest)
            throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
