// Stand-in for the Torravio platform's TransactionPosFinancial: the commands run after a financial posting.
package com.torravio.fin.maintenance;

import com.torravio.dto.management.Detail;

public class TransactionPosFinancial {

    public TransactionPosFinancial() {
    }

    /** No post-posting commands are configured in this stand-in: the Detail goes on as it is. */
    public Detail executeCommand(Detail detail) throws Exception {
        return detail;
    }
}
