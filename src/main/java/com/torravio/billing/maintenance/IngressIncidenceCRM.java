/*
 * Registers a new CRM incidence from the fields of the incoming Detail. executeNormal reads the
 * document, period, branch, client, assignment and contact fields and passes them to
 * tcincidenciasCrm. That method saves two rows: an identifier row keyed by company, document and
 * period, then a main row whose key adds the default expiry timestamp. The main row always starts
 * with the OPEN status. Reversal does nothing.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.billing.crm.Tcincidentscrm;
import com.torravio.hb.persistence.billing.crm.TcincidentscrmKey;
import com.torravio.hb.persistence.billing.crm.Tcincidentscrmid;
import com.torravio.hb.persistence.billing.crm.TcincidentscrmidKey;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Ingreso de las incidencias del crm
 */
public class IngressIncidenceCRM extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Integer company = pDetail.getCompany();
        String numberDocument = pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
        String period = pDetail.findFieldByNameCreate("CPERIODO").getStringValue();
        Integer branch = pDetail.getOriginBranch();
        String pointJob = pDetail.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue();
        String typeDocument = pDetail.findFieldByNameCreate("CTIPODOCUMENTOINVENTARIO").getStringValue();
        String user = pDetail.findFieldByNameCreate("CUSUARIO").getStringValue();
        Long sequence = pDetail.findFieldByNameCreate("SECUENCIA").getLongValue();
        Long cpersona_cliente = pDetail.findFieldByNameCreate("CPERSONA_CLIENTE").getLongValue();
        String descripcion = pDetail.findFieldByNameCreate("DESCRIPCION").getStringValue();
        String asunto = pDetail.findFieldByNameCreate("ASUNTO").getStringValue();
        String cmedio = pDetail.findFieldByNameCreate("CMEDIOCRM").getStringValue();
        String telefono = pDetail.findFieldByNameCreate("TELEFONO").getStringValue();
        String email = pDetail.findFieldByNameCreate("EMAIL").getStringValue();
        String ctipo = pDetail.findFieldByNameCreate("CTIPOCRM").getStringValue();
        String cusuario_asignado = pDetail.findFieldByNameCreate("CUSUARIO_ASIGNADO").getStringValue();
        String incidencia_interna = pDetail.findFieldByNameCreate("INTERNO").getStringValue();
        // This value is passed to tcincidenciasCrm, but the saved status does not depend on it.
        String cestatus_documento = pDetail.findFieldByNameCreate("CESTATUSDOCUMENTO").getStringValue();
        // The FSEGUIMIENTO date is read, but its value is not used.
        pDetail.findFieldByNameCreate("FSEGUIMIENTO").getDateValue();

        tcincidenciasCrm(company, numberDocument, period, typeDocument, branch, pointJob, sequence, user, cusuario_asignado,
            cpersona_cliente, descripcion, asunto, cmedio, ctipo, telefono, email, incidencia_interna, cestatus_documento);

        return pDetail;
    }

    private void tcincidenciasCrm(Integer company, String numberDocument, String period, String typeDocument, Integer branch,
            String pointJob, Long sequence, String user, String cusuario_asignado, Long cpersona_cliente, String descripcion,
            String asunto, String cmedio, String ctipo, String telefono, String email, String incidencia_interna,
            String cestatus_documento) throws Exception {
        // The identifier row is saved first, with the branch, work point, document type and
        // sequence of the document.
        TcincidentscrmidKey tcrmIdKey = new TcincidentscrmidKey(company, numberDocument, period);
        Tcincidentscrmid tcrmId = new Tcincidentscrmid(tcrmIdKey, typeDocument, branch, pointJob, sequence);
        Helper.save(tcrmId);

        // IngressIncidenceDetailCRM rebuilds this same key with DEFAULT_EXPIRY_TIMESTAMP to find
        // the row, so changing the timestamp here would stop reassignment and closing from finding
        // it.
        TcincidentscrmKey tcrmKey = new TcincidentscrmKey(company, numberDocument, period,
            ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // All three timestamp arguments take the current database time.
        Tcincidentscrm tcrm = new Tcincidentscrm(tcrmKey, branch, pointJob, typeDocument, sequence, user, cusuario_asignado,
            cpersona_cliente, descripcion, asunto, cmedio, ctipo, ApplicationDates.getDBTimestamp(),
            ApplicationDates.getDBTimestamp(), ApplicationDates.getDBTimestamp());
        tcrm.setTelefono(telefono);
        tcrm.setEmail(email);
        tcrm.setInterno(incidencia_interna);
        // Status is fixed to OPEN, and the cestatus_documento argument is ignored.
        tcrm.setCestatusdocumento(InventoryStatusType.OPEN.getStatus());
        Helper.save(tcrm);
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Reversal leaves both saved rows in place.
        return pDetail;
    }

}
