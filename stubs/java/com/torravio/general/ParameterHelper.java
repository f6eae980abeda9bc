// Stand-in for the Torravio platform's ParameterHelper: the company's system parameters (text, number, date).
package com.torravio.general;

import java.sql.Date;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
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
        return parameter(name, company).getValortexto();
    }

    /** The company's current row of the parameter; a parameter not defined is an error. */
    private Tsystemparametercompany parameter(String name, Integer company) {
        Tsystemparametercompany row = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class,
                new TsystemparametercompanyKey(company, name, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
        if (row == null) {
            throw new TorravioException("PAR001", "NO EXISTE EL PARAMETRO {0} PARA LA COMPANIA {1}", name, company);
        }
        return row;
    }

    public Integer obtainParameterNumber(String name, Integer company) throws Exception {
        return parameter(name, company).getValornumerico().intValue();
    }

    /** The company's open parameter (FHASTA = FNCFHASTA) read as a date from its text value (e.g. 2024-01-01); null when absent. */
    public Date obtainParameterDate(String name, Integer company) throws Exception {
        com.torravio.hb.persistence.gene.Tsystemparametercompany parameter = (com.torravio.hb.persistence.gene.Tsystemparametercompany)
                com.torravio.common.Helper.getBean(com.torravio.hb.persistence.gene.Tsystemparametercompany.class,
                        new com.torravio.hb.persistence.gene.TsystemparametercompanyKey(company, name,
                                com.torravio.common.ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
        return parameter == null ? null : com.torravio.common.BeanManager.convertObject(parameter.getValortexto(), Date.class);
    }
}
