/*
 * Builds a credit-application installment schedule on top of the SolicitudeInstallment base. The
 * constructor hands the schedule inputs to the base and records the currency and subsystem. It
 * then attaches one liquidation entry keyed to the given application number, turns on the feci
 * flag and touches the _SIMULACION field of the request detail. generateSolicitud must run after
 * construction: it calls generate, then installmentToDetal, then simulationToDetail.
 */
package com.torravio.billing.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.RequestData;
import com.torravio.common.SolicitudeInstallment;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.soli.Tcategoryratesolicitude;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.hb.persistence.soli.Tsolicitudeliquidation;
import com.torravio.hb.persistence.soli.TsolicitudeliquidationKey;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class CompleteSolicitudeInstallment extends SolicitudeInstallment {

    public CompleteSolicitudeInstallment(Tsolicitude pTsolicitude,
            List<Tcategoryratesolicitude> pTcategoryratesolicitudes, BigDecimal pPrincipal, Integer pTerm,
            Integer pQuotasQuantity, Integer pCapitalFrequency, Integer pInterestFrequency, String pInstallmentType,
            String pCalculationBase, Date pGenerationInstallmentDate, Long csolicitud, String subsistema, String cmoneda)
            throws Exception {

        // The base receives every schedule input before any subclass state is set, and Java
        // requires this call to come first.
        super(pTsolicitude, pTcategoryratesolicitudes, pPrincipal, pTerm, pQuotasQuantity, pCapitalFrequency,
                pInterestFrequency, pInstallmentType, pCalculationBase, pGenerationInstallmentDate);
        this.currency = cmoneda;
        this.subsystem = subsistema;

        String calculatePresentValue = "0";

        if (calculatePresentValue != null && calculatePresentValue.compareTo("1") == 0)
            setCalculatePresentValue(true);

        // V-liquidation preparation
        TsolicitudeliquidationKey solicitudeLiquidationsKey = new TsolicitudeliquidationKey(csolicitud,
                Constant.BD_ONE_INTEGER,
                company, Constant.BD_ONE_INTEGER, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // The key combines csolicitud with the company field that the base provides, two
        // BD_ONE_INTEGER parts and the default expiry timestamp; the entry is stamped with the
        // current database timestamp.
        Tsolicitudeliquidation solicitudeL = new Tsolicitudeliquidation(solicitudeLiquidationsKey,
                ApplicationDates.getDBTimestamp());
        List<Tsolicitudeliquidation> solicitudeLiquidations = new ArrayList<Tsolicitudeliquidation>();

        solicitudeLiquidations.add(solicitudeL);

        // The list holds exactly one liquidation, built only in memory here.
        setListTsolicitudeLiquidation(solicitudeLiquidations);

        setCalculatefeci(true);

        Detail detail = RequestData.getDetail();
        // Uses the create variant of the lookup on the detail held by RequestData, before any
        // schedule is generated.
        detail.findFieldByNameCreate("_SIMULACION");

    }

    public void generateSolicitud() throws Exception {

        // The order is fixed: generation first, then the two detail steps.
        generate();
        installmentToDetal();
        simulationToDetail();
    }
}
