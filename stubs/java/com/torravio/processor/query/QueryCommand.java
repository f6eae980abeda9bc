// Stand-in for the Torravio platform's QueryCommand: a command that fills the Detail with what it reads.
package com.torravio.processor.query;

import java.io.Serializable;

import com.torravio.dto.management.Detail;

public abstract class QueryCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parameter;

    public abstract Detail execute(Detail detail) throws Exception;

    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

    /** The parameter configured for this command on the transaction. */
    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
