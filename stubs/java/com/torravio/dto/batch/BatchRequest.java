// Stand-in for the Torravio platform's BatchRequest: the process date of a batch run.
package com.torravio.dto.batch;

import java.io.Serializable;
import java.util.Date;

public class BatchRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date accountingdate;

    public Date getAccountingdate() {
        return accountingdate;
    }

    public void setAccountingdate(Date accountingdate) {
        this.accountingdate = accountingdate;
    }
}
