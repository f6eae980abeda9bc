// Stand-in for the Torravio platform's ItemsHelper: inventory look-ups (document sequences and numbers, items, cellars, VAT).
package com.torravio.inventory.helper;

import java.math.BigDecimal;
import java.util.List;

import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.inventory.movIn.TmoveInve;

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
        throw new UnsupportedOperationException("not yet in");
    }

    public Long obtainSequenceDocument(Integer company, String pointJob, Integer branch, String typeDocument,
            String period, String user) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public Long obtainSequenceDocument(Integer company, String pointJob, Integer branch, String typeDocument,
            String period, String user, String month, Detail detail) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public Long obtainCurrentSequenceDocument(String typeDocument, Integer branch, String pointJob, Integer company,
            String period) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public String obtainNumberDocument(Long sequence, String typeDocument, Integer branch, String pointJob)
            throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public String obtainNumberDocument(Long sequence, String typeDocument, Integer branch, String pointJob,
            String month, String period, Detail detail) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public String getCurrentMonth() throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public List<TmoveInve> obtainCellar(String messageId) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public String obtainDescriptionItem(String ccuenta, Integer company) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public String obtainDescriptionCellar(String cbodega, Integer company) {
        throw new UnsupportedOperationException("not yet in");
    }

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
