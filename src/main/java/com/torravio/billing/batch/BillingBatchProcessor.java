/*
 * Prepares a billing batch run and logs its start and end markers. prepare casts the incoming
 * request to Detail, which fails if it is any other type, and takes its BatchRequest. It passes
 * the account count to registerlog, then stores the account result set in the inherited rSet for
 * the base command to process. finish only logs the closing marker.
 */
package com.torravio.billing.batch;

import com.torravio.batch.helper.AbstractBatchProcessorCommand;
import com.torravio.billing.helper.Account;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;

public class BillingBatchProcessor extends AbstractBatchProcessorCommand {
	
	@Override
	public void finish() throws Exception {
		LOG.error("******************************************************************************FIN PROCESO FACTURAS******************************************************************************");
	}

	@Override
	public void prepare(GeneralRequest pGeneralRequest, String... process) throws Exception {
		Account acco=new Account();
		BatchRequest batchreq=((Detail)pGeneralRequest).getBatchrequest();
		// The count is obtained and logged before the result set is opened, using the same batch
		// request and general request.
		registerlog(batchreq,acco.getCountaccounts(batchreq,pGeneralRequest),pGeneralRequest);
		this.rSet=acco.getAccounts(batchreq,pGeneralRequest);
		LOG.error("******************************************************************************INICIO PROCESO FACTURAS******************************************************************************");
	}
}
