// Stand-in for the Torravio platform's ParameterHelper: the company's system parameters, read from TPARAMETROSSISTEMACOMPANIA.
package com.torravio.general;

import java.sql.Date;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;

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
        Tsystemparametercompany parameter = parameter(name, company);
        return parameter == null ? null : parameter.getValortexto();
    }

    private static Tsystemparametercompany parameter(String name, Integer company) {
        return (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class,
                new TsystemparametercompanyKey(company, name, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
    }

    public Integer obtainParameterNumber(String name, Integer company) throws Exception {
        return parameter(name, company).getValornumerico().intValue();
    }

    public Date obtainParameterDate(String name, Integer company) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
