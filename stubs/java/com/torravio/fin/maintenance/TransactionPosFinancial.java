// Stand-in for the Torravio platform's TransactionPosFinancial: the commands run after a financial posting.
package com.torravio.fin.maintenance;

import com.torravio.dto.management.Detail;

public class TransactionPosFinancial {

    public TransactionPosFinancial() {
    }

    public Detail executeCommand(Detail detail) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
