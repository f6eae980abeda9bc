/*
 * Adds a follow-up detail to an existing CRM incidence and can also reassign or close that
 * incidence. executeNormal always saves a detail row through tdincidenciasCrm, which takes its
 * sequence from obtainSecuenceDetail as one above the highest existing sequence for that company,
 * document, period and expiry timestamp. When OTROUSUARIO is "1" the header incidence gets the new
 * assigned user, and when FINALIZARINCIDENCIA is "1" its status becomes CLOSED. Both lookups use
 * the key IngressIncidenceCRM saved the header with, and they skip silently when the header is
 * absent. Reversal does nothing.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.billing.crm.Tcincidentscrm;
import com.torravio.hb.persistence.billing.crm.TcincidentscrmKey;
import com.torravio.hb.persistence.billing.crm.Tdincidentscrm;
import com.torravio.hb.persistence.billing.crm.TdincidentscrmKey;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Ingreso de los detalles de la incidencia
 */
public class IngressIncidenceDetailCRM extends MaintenanceCommand {

    /**
     * Next detail sequence for one incidence; max returns null when the incidence has no detail
     * yet, and obtainSecuenceDetail turns that null into 1.
     */
    private static final String HQL_SECUENCIA = "select max(di.pk.secuencia) + 1"
            + " from com.torravio.hb.persistence.billing.crm.Tdincidentscrm di"
            + " where di.pk.cpersona_compania = :vcpersona_compania"
            + " and di.pk.numerodocumento = :vnumerodocumento"
            + " and di.pk.cperiodo = :vcperiodo"
            + " and di.pk.fhasta = :vfhasta";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        String numberDocument = pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
        String period = pDetail.findFieldByNameCreate("CPERIODO").getStringValue();
        String descripcion = pDetail.findFieldByNameCreate("DESCRIPCION").getStringValue();
        String asunto = pDetail.findFieldByNameCreate("ASUNTO").getStringValue();
        String cusuario_asignado = pDetail.findFieldByNameCreate("CUSUARIO_ASIGNADO").getStringValue();
        String cusuario_transaccion = pDetail.findFieldByNameCreate("CUSUARIO_TRANSACCION").getStringValue();
        String otroUsuario = pDetail.findFieldByNameCreate("OTROUSUARIO").getStringValue();
        String finalizarIncidencia = pDetail.findFieldByNameCreate("FINALIZARINCIDENCIA").getStringValue();

        // The detail is saved before any header change, so a closing call still records its
        // description and subject.
        tdincidenciasCrm(pDetail.getCompany(), numberDocument, period, descripcion, asunto, cusuario_transaccion);

        if ("1".equals(otroUsuario)) {
            asignarOtroUsuario(pDetail.getCompany(), numberDocument, period, cusuario_asignado);
        }

        // Reassignment and closing are independent: with both flags set to "1", both are applied,
        // reassignment first.
        if ("1".equals(finalizarIncidencia)) {
            finalizarIncidencia(pDetail.getCompany(), numberDocument, period);
        }

        return pDetail;
    }

    private void tdincidenciasCrm(Integer company, String numberDocument, String period, String descripcion, String asunto,
            String cusuario_transaccion) throws Exception {
        Long sequenceDetail = obtainSecuenceDetail(company, numberDocument, period);

        // The key uses the same DEFAULT_EXPIRY_TIMESTAMP that the query binds to vfhasta, so each
        // saved detail counts towards the next maximum.
        TdincidentscrmKey tdincidenciasCrmKey = new TdincidentscrmKey(company, numberDocument, period, sequenceDetail,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tdincidentscrm tdincidenciasCrm = new Tdincidentscrm(tdincidenciasCrmKey, descripcion, asunto, cusuario_transaccion,
                ApplicationDates.getDBTimestamp(), ApplicationDates.getDBTimestamp());
        Helper.save(tdincidenciasCrm);
    }

    public Long obtainSecuenceDetail(Integer company, String numberDocument, String period) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_SECUENCIA);
        utilhb.setInteger("vcpersona_compania", company);
        utilhb.setString("vnumerodocumento", numberDocument);
        utilhb.setString("vcperiodo", period);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Long secuenceDetail = (Long) utilhb.getObject();
        // A null result means no detail exists yet and gives 1; existing sequences 1, 2 and 3 make
        // the query return 4.
        return secuenceDetail == null ? 1l : secuenceDetail.longValue();
    }

    private void asignarOtroUsuario(Integer company, String numberDocument, String period, String cusuario_asignado)
            throws Exception {
        TcincidentscrmKey tcincidenciasCrmKey = new TcincidentscrmKey(company, numberDocument, period,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // A missing header leaves nothing changed and raises no error; the same holds in
        // finalizarIncidencia.
        Tcincidentscrm tcincidenciasCrm = (Tcincidentscrm) Helper.getBean(Tcincidentscrm.class, tcincidenciasCrmKey);
        if (tcincidenciasCrm != null) {
            tcincidenciasCrm.setCusuario_asignado(cusuario_asignado);
            Helper.update(tcincidenciasCrm);
        }
    }

    private void finalizarIncidencia(Integer company, String numberDocument, String period) throws Exception {
        TcincidentscrmKey tcincidenciasCrmKey = new TcincidentscrmKey(company, numberDocument, period,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tcincidentscrm tcincidenciasCrm = (Tcincidentscrm) Helper.getBean(Tcincidentscrm.class, tcincidenciasCrmKey);
        if (tcincidenciasCrm != null) {
            // CLOSED replaces the OPEN status that IngressIncidenceCRM set when it created the
            // incidence.
            tcincidenciasCrm.setCestatusdocumento(InventoryStatusType.CLOSED.getStatus());
            Helper.update(tcincidenciasCrm);
        }
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
