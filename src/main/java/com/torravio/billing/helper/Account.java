/*
 * Reads, with native SQL on the current Hibernate session, the accounts queued in
 * tcuentasbatchprocesar for a batch run in subsystem '06' for the accounting date and transaction
 * of the request. Both methods append the same WHERE_ACCOUNTS filter and bind the same four
 * parameters, so the streamed rows and the count use one rule for which accounts still need
 * processing.
 */
package com.torravio.billing.helper;

import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.type.BigDecimalType;

public class Account {

    private static final String SQL_ACCOUNTS=
            " select distinct acco.ccuenta,acco.cpersona_compania "
            + " from tcuentasbatchprocesar acco ";
    private static final String SQL_COUNT_ACCOUNTS=
            " select count(distinct(acco.ccuenta)) c"
            + " from tcuentasbatchprocesar acco ";

    /**
     * Keeps queued rows for the date, transaction subsystem, transaction and version, then drops
     * any account that already has a tcuentafechacontable row for that same date and transaction
     * with result code '0'; a null result code counts as '1', so such a row does not drop the
     * account.
     */
    private static final String WHERE_ACCOUNTS=
            " where acco.fproceso = :processdate"
            + " and acco.csubsistema = '06' "
            + " and acco.csubsistema_transaccion = :subsystem"
            + " and acco.ctransaccion = :transaction "
            + " and acco.versiontransaccion = :version"
            + " and not exists ("
            + " select d.ccuenta "
            + " from tcuentafechacontable d"
            + " where d.ccuenta= acco.ccuenta"
            + " and d.fultimocierre = :processdate "
            + " and d.csubsistema_transaccion = :subsystem"
            + " and d.ctransaccion = :transaction "
            + " and d.versiontransaccion = :version"
            + " and coalesce(d.cresultado,'1') = '0' ) ";

    public ScrollableResults getAccounts(BatchRequest pBatchRequest, GeneralRequest pGeneralRequest) throws Exception {

       SQLQuery sql = Helper.getSession().createSQLQuery(SQL_ACCOUNTS + WHERE_ACCOUNTS);
       sql.setDate("processdate", pBatchRequest.getAccountingdate());
       sql.setString("subsystem", pGeneralRequest.getSubsystem());
       sql.setString("transaction", pGeneralRequest.getTransaction());
       sql.setString("version", pGeneralRequest.getVersion());
       // A forward-only cursor streams the rows instead of loading them all, and each row holds
       // the account and its company; the session must stay open while the cursor is read.
       return sql.scroll(ScrollMode.FORWARD_ONLY);
    }

    public BigDecimal getCountaccounts(BatchRequest pBatchRequest, GeneralRequest pGeneralRequest) throws Exception {

        SQLQuery qry=Helper.getSession().createSQLQuery(SQL_COUNT_ACCOUNTS + WHERE_ACCOUNTS);
        // Declares the alias c as BigDecimal, so the cast of uniqueResult below does not depend on
        // the numeric type the database returns for a count.
        qry.addScalar("c", new BigDecimalType());
        qry.setDate("processdate", pBatchRequest.getAccountingdate());
        qry.setString("subsystem", pGeneralRequest.getSubsystem());
        qry.setString("transaction", pGeneralRequest.getTransaction());
        qry.setString("version", pGeneralRequest.getVersion());
        BigDecimal count = (BigDecimal)qry.uniqueResult();
        // A null result becomes the shared zero constant, so callers always get a number and never
        // null.
        if (count==null)
            return Constant.BD_ZERO;
        else
            return count;
    }
}
