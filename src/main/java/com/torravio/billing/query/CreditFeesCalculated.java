/*
 * Query command that computes a credit installment schedule when the request's CONSULTADO field is
 * "1"; for any other value the detail is returned unchanged. It reads the loan terms from the
 * request fields and writes them into the first TCSOLICITUDCREDITO record. It also sets the
 * subsystem on every TSOLICITUD record. It then builds an application entity and one rate entity
 * in memory and passes them to CompleteSolicitudeInstallment, whose generateSolicitud produces the
 * schedule. The application number, branch and office are literals, so every run builds the same
 * keys.
 */
package com.torravio.billing.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.soli.Tcategoryratesolicitude;
import com.torravio.hb.persistence.soli.TcategoryratesolicitudeKey;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.hb.persistence.soli.TsolicitudeKey;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Calcular la tabla de cuotas de un solicitud de credito
 * 
 */
public class CreditFeesCalculated extends QueryCommand {

    @SuppressWarnings("unchecked")
    public Detail execute(Detail pDetail) throws Exception {

        String consulta = pDetail.findFieldByName("CONSULTADO").getStringValue();

        // The constant is on the left, so a null CONSULTADO value compares false instead of
        // throwing.
        if ("1".equals(consulta)) {
            Integer company = pDetail.getCompany();
            String user = pDetail.getUser();
            String cmoneda = (String) pDetail.findFieldByName("CMONEDA").getValue();
            // Concatenating with "" turns any value type into text before parsing, so Integer 1500
            // becomes "1500" and then 1500. A null value becomes the text "null", and the
            // BigDecimal constructor throws NumberFormatException.
            BigDecimal capital = new BigDecimal("" + pDetail.findFieldByName("CAPITAL").getValue());
            Integer plazo = BeanManager.convertObject(pDetail.findFieldByName("PLAZO").getValue(), Integer.class);
            // TASA alone uses the create variant of the lookup; every other input uses
            // findFieldByName.
            BigDecimal tasa = pDetail.findFieldByNameCreate("TASA").getBigDecimalValue();
            String ctipocuota = (String) pDetail.findFieldByName("CTIPOTABLA").getValue();
            Integer numerocuota = BeanManager.convertObject(pDetail.findFieldByName("NUMEROCUOTA").getValue(),Integer.class);
            Integer secuencia = BeanManager.convertObject(pDetail.findFieldByName("SECUENCIA").getValue(),Integer.class);
            String categoriacapital = (String) pDetail.findFieldByName("CATEGORIACCAPITAL").getValue();
            String grupobalancecapital = (String) pDetail.findFieldByName("GRUPOBALANCECAPITAL").getValue();
            Integer diapago = BeanManager.convertObject(pDetail.findFieldByName("DIAPAGO").getValue(),Integer.class);
            Integer periodogracia = BeanManager.convertObject(pDetail.findFieldByName("PERIODOGRACIA").getValue(),Integer.class);
            Integer frecpagocap = BeanManager.convertObject(pDetail.findFieldByName("FRECPAGOCAP").getValue(),Integer.class);
            Integer frecpagoint = BeanManager.convertObject(pDetail.findFieldByName("FRECPAGOINT").getValue(),Integer.class);
            String finiciopago = (String) pDetail.findFieldByName("FINICIO").getValue();
			
            java.sql.Date finicialfinal = null;
            if (finiciopago != null) {
                // FINICIO is cut by position: characters 0-3 are the year, 5-6 the month and 8-9
                // the day, and anything after position 10 is dropped. A string shorter than 10
                // characters throws StringIndexOutOfBoundsException.
                String dia = finiciopago.substring(8, 10);
                String mes = finiciopago.substring(5, 7);
                String anio = finiciopago.substring(0, 4);
                String finitpago = anio + "-" + mes + "-" + dia;

                // When FINICIO is absent the date stays null, and that null is later passed as the
                // generation date.
                finicialfinal = BeanManager.convertObject(finitpago, Date.class);
            }
            Record rec = null;
            // Only the first record of the table is read and updated.
            Table tcsolicitud = pDetail.findTableByName("TCSOLICITUDCREDITO");
            Iterator<Record> iterator = tcsolicitud.getRecords().iterator();
            if (iterator.hasNext()) {
                rec = iterator.next();
            }
            rec.findFieldByName("SECUENCIA").setValue(secuencia);
            
            rec.findFieldByName("SECUENCIA").setValue(secuencia);
            rec.findFieldByName("MONTOCREDITO").setValue(capital);
            rec.findFieldByName("DIASPLAZO").setValue(plazo);
            rec.findFieldByName("CTIPOCUOTA").setValue(ctipocuota);
            rec.findFieldByName("DIAPAGO").setValue(diapago);
            rec.findFieldByName("NUMEROCUOTAS").setValue(numerocuota);
            rec.findFieldByName("PERIODOGRACIACAPITAL").setValue(periodogracia);
            rec.findFieldByName("FRECUENCIACAPITAL").setValue(frecpagocap);
            rec.findFieldByName("FRECUENCIAINTERES").setValue(frecpagoint);
            // FINICIOPAGO is written only when a start date was supplied, so otherwise the record
            // keeps its existing value.
            if (finicialfinal != null) {
                rec.findFieldByName("FINICIOPAGO").setValue(finicialfinal);
			}
            rec.findFieldByName("SECUENCIA").setValue(secuencia);
            Long csolicitud = 5555570223L;

            Integer branch = 555;
            Integer coficina = 1;

            Table tsolicitudDetail = pDetail.findTableByName("TSOLICITUD");
            // Every TSOLICITUD record receives the request's subsystem, not only the first.
            for (Record recSol : tsolicitudDetail.getRecords()) {
                recSol.findFieldByName("CSUBSISTEMA").setValue(pDetail.getSubsystem());
            }
            // The key is built from the fixed application number, BD_ONE_INTEGER, the default
            // expiry timestamp and the request's company.
            TsolicitudeKey tsolicitudKey = new TsolicitudeKey(csolicitud, Constant.BD_ONE_INTEGER,
                    ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company);
            Tsolicitude tsolicitud = new Tsolicitude(tsolicitudKey, ApplicationDates.getDBTimestamp(), branch,
                    coficina, user,Constant.BD_ONE_INTEGER);
            tsolicitud.setCsubsistema(pDetail.getSubsystem());


            // The rate key pairs the literals "DEPACF" and "1" with the capital category and
            // balance group from the request. Its single rate is the TASA value.
            TcategoryratesolicitudeKey tcategoriaKey = new TcategoryratesolicitudeKey(csolicitud,
                    Constant.BD_ONE_INTEGER,
                    "DEPACF", "1", categoriacapital,  grupobalancecapital, company);
            Tcategoryratesolicitude tcategoria = new Tcategoryratesolicitude(tcategoriaKey, tasa);

            List<Tcategoryratesolicitude> lcategoria = new ArrayList<Tcategoryratesolicitude>();

            lcategoria.add(tcategoria);

            // The calculation base is passed as the literal "360/360", and the start date may be
            // null.
            CompleteSolicitudeInstallment completeSolicitudeInstallment = new CompleteSolicitudeInstallment(tsolicitud,
                    lcategoria, capital, plazo, numerocuota, frecpagocap, frecpagoint, ctipocuota, "360/360", finicialfinal,
                    csolicitud, pDetail.getSubsystem(), cmoneda);
            // Nothing from the calculation is returned here, so any schedule output leaves this
            // method only through what the installment code writes into a Detail.
            completeSolicitudeInstallment.generateSolicitud();

        }
        // The same Detail object passed in is returned on both branches.
        return pDetail;
    }

}
