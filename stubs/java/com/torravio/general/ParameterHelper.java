// Stand-in for the Torravio platform's ParameterHelper: the company's system parameters (text, number, date).
package com.torravio.general;

import java.sql.Date;

public final class ParameterHelper {

    private static ParameterHelper instance;

    private ParameterHelper() {
    }

    public static synchronized ParameterHelper getInstance() {
        if (instance == null) {
            instance = new ParameterHelper();
        }
        return instance;
    }

    public String obtainParameterText(String name, Integer company) throws Exception {
        com.torravio.hb.persistence.gene.Tsystemparametercompany parameter = (com.torravio.hb.persistence.gene.Tsystemparametercompany)
                com.torravio.common.Helper.getBean(com.torravio.hb.persistence.gene.Tsystemparametercompany.class,
                        new com.torravio.hb.persistence.gene.TsystemparametercompanyKey(company, name,
                                com.torravio.common.ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
        return parameter == null ? null : parameter.getValortexto();
    }

    public Integer obtainParameterNumber(String name, Integer company) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public Date obtainParameterDate(String name, Integer company) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
