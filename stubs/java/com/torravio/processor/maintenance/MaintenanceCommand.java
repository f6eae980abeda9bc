// Stand-in for the Torravio platform's MaintenanceCommand: a command run on a transaction (normal) or on its reversal.
package com.torravio.processor.maintenance;

import java.io.Serializable;

import com.torravio.dto.management.Detail;

public abstract class MaintenanceCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parameter;

    public abstract Detail executeNormal(Detail detail) throws Exception;

    public abstract Detail executeReverse(Detail detail) throws Exception;

    /** The parameter configured for this command on the transaction. */
    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
