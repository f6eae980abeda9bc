// Stand-in for the Torravio platform's SolicitudeInstallment: the installment table (simulation) of a credit solicitude.
package com.torravio.common;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import com.torravio.hb.persistence.soli.Tcategoryratesolicitude;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.hb.persistence.soli.Tsolicitudeliquidation;

public class SolicitudeInstallment {

    protected Integer company;
    protected String currency;
    protected String subsystem;

    public SolicitudeInstallment(Tsolicitude tsolicitude, List<Tcategoryratesolicitude> tcategoryratesolicitudes,
            BigDecimal principal, Integer term, Integer quotasQuantity, Integer capitalFrequency,
            Integer interestFrequency, String installmentType, String calculationBase, Date generationInstallmentDate)
            throws Exception {
    }

    public void setCalculatePresentValue(boolean calculatePresentValue) {
        throw new UnsupportedOperationException("not yet in");
    }

    public void setListTsolicitudeLiquidation(List<Tsolicitudeliquidation> tsolicitudeLiquidations) {
        throw new UnsupportedOperationException("not yet in");
    }

    public void setCalculatefeci(boolean calculatefeci) {
        throw new UnsupportedOperationException("not yet in");
    }

    public void generate() throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public void installmentToDetal() throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public void simulationToDetail() throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
