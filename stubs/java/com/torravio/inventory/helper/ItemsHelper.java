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
        // the cellar's (warehouse's) description, null when the company has no such cellar
        java.util.List<?> rows = com.torravio.common.Helper.createSQLQuery(SQL_CELLAR_DESCRIPTION).setString("cbodega", cbodega)
                .setInteger("company", company).list();
        return rows.isEmpty() ? null : (String) rows.get(0);
    }

    private static final String SQL_CELLAR_DESCRIPTION = "select descripcion from TBODEGAS where cbodega = :cbodega"
            + " and cpersona_compania = :company and fhasta = fncfhasta";

    public String obtainCodeIVARate(Integer company, String ccuenta) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public BigDecimal obtainIVARatePercentage(String ctarifaiva) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    @SuppressWarnings("rawtypes")
    public List getListRubrosCondition(Integer company, String subsystem, String transaction, String condition,
            String branch) {
        throw new UnsupportedOperationException("not yet in");
    }
}
