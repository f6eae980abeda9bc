// Stand-in for the Torravio platform's FinancialTransaction: posts a FinancialRequest (accounting movements and balances).
package com.torravio.fin.common;

import com.torravio.dto.financial.FinancialRequest;

public class FinancialTransaction {

    public FinancialTransaction(FinancialRequest financialRequest) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
