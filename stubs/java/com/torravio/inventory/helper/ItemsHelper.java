// Stand-in for the Torravio platform's ItemsHelper: inventory look-ups (document sequences and numbers, items, cellars, VAT).
package com.torravio.inventory.helper;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.LockMode;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.inventory.movIn.TmoveInve;
import com.torravio.hb.persistence.inventory.pInCu.TpointInvencuenca;
import com.torravio.hb.persistence.inventory.pInCu.TpointInvencuencaKey;

public final class ItemsHelper {

    private static ItemsHelper instance;

    private ItemsHelper() {
    }

    public static synchronized ItemsHelper getInstance() {
        if (instance == null) {
            instance = new ItemsHelper();
        }
        return instance;
    }

    public Long obtainSequenceDocument(String typeDocument, Integer branch, String pointJob, Integer company,
            String period) throws Exception {
        return nextSequence(company, pointJob, branch, typeDocument, period, true);
    }

    /**
     * The number after the sequence row's current one (1 when the row is missing); taken (stored and the row locked
     * until the transaction ends) when take is set.
     */
    private Long nextSequence(Integer company, String pointJob, Integer branch, String typeDocument, String period,
            boolean take) {
        TpointInvencuenca row = Helper.getSession().get(TpointInvencuenca.class, new TpointInvencuencaKey(company,
                pointJob, branch, typeDocument, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, period),
                LockMode.PESSIMISTIC_WRITE);
        Long next = row == null || row.getSecuenciaactual() == null ? 1L : row.getSecuenciaactual() + 1;
        if (take && row != null) {
            row.setSecuenciaactual(next);
            Helper.update(row);
        }
        return next;
    }

    public Long obtainSequenceDocument(Integer company, String pointJob, Integer branch, String typeDocument,
            String period, String user) throws Exception {
        return nextSequence(company, pointJob, branch, typeDocument, period, true);
    }

    public Long obtainSequenceDocument(Integer company, String pointJob, Integer branch, String typeDocument,
            String period, String user, String month, Detail detail) throws Exception {
        return nextSequence(company, pointJob, branch, typeDocument, period, true);
    }

    public Long obtainCurrentSequenceDocument(String typeDocument, Integer branch, String pointJob, Integer company,
            String period) throws Exception {
        return nextSequence(company, pointJob, branch, typeDocument, period, false);
    }

    public String obtainNumberDocument(Long sequence, String typeDocument, Integer branch, String pointJob)
            throws Exception {
        // type-branch-point-sequence of 9 digits, as the module's own numbering (SolicitudDocumentTypeDeliveryNotes)
        return typeDocument + "-" + branch + "-" + pointJob + "-" + String.format("%09d", sequence);
    }

    public String obtainNumberDocument(Long sequence, String typeDocument, Integer branch, String pointJob,
            String month, String period, Detail detail) throws Exception {
        return obtainNumberDocument(sequence, typeDocument, branch, pointJob);
    }

    public String getCurrentMonth() throws Exception {
        // the month of the database date, two digits
        return ApplicationDates.getDBDate().toString().substring(5, 7);
    }

    @SuppressWarnings("unchecked")
    public List<TmoveInve> obtainCellar(String messageId) throws Exception {
        // the warehouse movements of the documents the message posted
        UtilHB utilhb = new UtilHB("select distinct tmi from com.torravio.hb.persistence.inventory.movIn.TmoveInve tmi,"
                + " com.torravio.hb.persistence.fin.Tmovement tm where tm.pk.numeromensaje = :vnumeromsj"
                + " and tm.numerodocumento = tmi.pk.numerodocumento");
        utilhb.setString("vnumeromsj", messageId);
        return utilhb.getList();
    }

    public String obtainDescriptionItem(String ccuenta, Integer company) throws Exception {
        com.torravio.hb.persistence.inventory.couIn.TcountInve item = com.torravio.common.Helper.getSession().get(
                com.torravio.hb.persistence.inventory.couIn.TcountInve.class,
                new com.torravio.hb.persistence.inventory.couIn.TcountInveKey(
                        com.torravio.common.ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company, ccuenta));
        return item == null ? null : item.getDescripcion();
    }

    public String obtainDescriptionCellar(String cbodega, Integer company) {
        // the cellar's (warehouse's) description, null when the company has no such cellar
        java.util.List<?> rows = com.torravio.common.Helper.createSQLQuery(SQL_CELLAR_DESCRIPTION).setString("cbodega", cbodega)
                .setInteger("company", company).list();
        return rows.isEmpty() ? null : (String) rows.get(0);
    }

    private static final String SQL_CELLAR_DESCRIPTION = "select descripcion from TBODEGAS where cbodega = :cbodega"
            + " and cpersona_compania = :company and fhasta = fncfhasta";

    public String obtainCodeIVARate(Integer company, String ccuenta) throws Exception {
        return ((com.torravio.hb.persistence.inventory.couIn.TcountInve) com.torravio.common.Helper.getBean(
                com.torravio.hb.persistence.inventory.couIn.TcountInve.class, new com.torravio.hb.persistence.inventory.couIn.TcountInveKey(
                        com.torravio.common.ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company, ccuenta))).getCtarifaiva();
    }

    public BigDecimal obtainIVARatePercentage(String ctarifaiva) throws Exception {
        return ((com.torravio.hb.persistence.tax.rateIva.TrateIva) com.torravio.common.Helper.getBean(
                com.torravio.hb.persistence.tax.rateIva.TrateIva.class, new com.torravio.hb.persistence.tax.rateIva.TrateIvaKey(ctarifaiva,
                        com.torravio.common.ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP))).getPorcentajetarifaiva();
    }

    @SuppressWarnings("rawtypes")
    public List getListRubrosCondition(Integer company, String subsystem, String transaction, String condition,
            String branch) {
        org.hibernate.SQLQuery query = com.torravio.common.Helper.createSQLQuery(SQL_RUBROS_CONDITION);
        query.setInteger("company", company);
        query.setString("subsystem", subsystem);
        query.setString("transaction", transaction);
        query.setString("condition", condition);
        query.setString("branch", branch);
        return query.list();
    }

    private static final String SQL_RUBROS_CONDITION = "select rubro from TRUBROSCRITERIOS where cpersona_compania = :company"
            + " and csubsistema = :subsystem and ctransaccion = :transaction and condicion = :condition and csucursal = :branch"
            + " order by rubro";
}
