/*
 * Lists the unreconciled ledger movements of one accounting account, from the company's
 * reconciliation start date up to a given date, into the ESTADOCUENTA table one page at a time.
 * execute stores the request in the detail field, and getAccountMovements reads the bank code and
 * account number from it while asking for one row more than the page size. execute turns that
 * extra row into the more-pages flag, and loadData copies at most one page of rows.
 */
package com.torravio.billing.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.hibernate.SQLQuery;

public class UploadStateAccountantAccount extends QueryCommand {
    private static final long serialVersionUID = 1L;
    /**
     * Movements tied to a lot become lot lines with no document number, the text LOTE and the lot
     * number as transaction; other movements keep their own values and take their description from
     * the subsystem transaction table. The first NOT EXISTS drops lots already reconciled for this
     * bank and account, and a movement without a lot has a null lot date so it never matches and
     * passes. The second drops movements whose message and transaction already appear in a
     * reconciliation. The outer query sums the amounts of rows that share every other column.
     */
    private static final String SQL_ESTADO_CUENTA =
        "select fcontable,numerocomprobante,debitocredito,sum(valormonedacuenta),"
            + "numeromensaje,stransaccion,descripcion,fechalote,numerolote from (select "
            + " mov.fcontable, "
            + "        case when numerolote is null then mov.numerodocumento else null end numerocomprobante, "
            + "        mov.debitocredito,"
            + "mov.valormonedacuenta, "
            + "        case when numerolote is null then mov.numeromensaje else 'LOTE' end numeromensaje, "
            + "        case when numerolote is null then mov.stransaccion else tlmd.numerolote end stransaccion, "
            + "        case when numerolote is null then (select tst.descripcion from tsubsistematransacciones tst "
            + "                                                where tst.csubsistema=mov.csubsistema_origen "
            + "                                                and tst.ctransaccion=mov.ctransaccion_origen "
            + "                                                and tst.fhasta=:tstfhasta) "
            + "                else 'LOTE '||tlmd.numerolote end descripcion,tlmd.fechalote,tlmd.numerolote "
            + "        from tmovimientos mov "
            + "        left outer join tlotemensajesdetalle tlmd on mov.numeromensaje=tlmd.numeromensaje "
            + "        where not exists (select * from tconciliacionempresa "
            + "                                                where numeromensaje=to_char(tlmd.fechalote,'dd-MM-yyyy') "
            + "                                                and stransaccion=tlmd.numerolote and tipotransaccion_homologado='LOT' "
            + "                                                and ccodigobanco=:ccodigobanco "
            + "                                                and numerocuenta=:numerocuenta "
            + "                                                and fhasta=:tstfhasta) "
            + "        and not exists(select * from tconciliacionempresa conciliacion "
            + "                                                where conciliacion.numeromensaje is not null "
            + "                                                and conciliacion.stransaccion is not null "
            + "                                                and conciliacion.numeromensaje=mov.numeromensaje "
            + "                                                and conciliacion.stransaccion=mov.stransaccion "
            + "                                                and conciliacion.fhasta=fncfhasta) "
            + "        and mov.codigocontable=:ccuenta and mov.fcontable between :fechadesde and to_date(:fechahasta, 'dd-MM-yyyy')) group by fcontable,numerocomprobante,debitocredito,numeromensaje,stransaccion,fechalote,numerolote,descripcion "
            + "order by fcontable";
    /**
     * Set by execute and read by getAccountMovements, so that method relies on execute having
     * stored the request first.
     */
    private Detail detail;

    public Detail execute(Detail pDetail) throws Exception {
        Integer company = pDetail.getCompany();
        String ccuenta = pDetail.findFieldByNameCreate("CCUENTA").getStringValue();
        String fechaFinal = pDetail.findFieldByNameCreate("FECHAHASTA").getDateValue();

        this.detail = pDetail;
        Table testadocuenta = pDetail.findTableByName("ESTADOCUENTA");

        testadocuenta.clearRecords();
        Integer pactual = testadocuenta.getPageNumber();

        Integer nporpagina = testadocuenta.getRequestedRecords();

        List<Object[]> listAccountMovements = getAccountMovements(company, ccuenta, fechaFinal, pactual, nporpagina);

        Integer count = listAccountMovements.size();
        // The query asks for one row past the page, so getting more than nporpagina rows means
        // another page exists.
        if (count > nporpagina) {
            testadocuenta.setHasMorePages("1");
        } else {
            testadocuenta.setHasMorePages("0");
        }

        loadData(pDetail, listAccountMovements, nporpagina);

        return pDetail;
    }

    public List<Object[]> getAccountMovements(Integer company, String ccuenta, String fechaFinal, Integer pactual,
                                              Integer nporpagina) throws Exception {
        SQLQuery queryEstadoCuenta = Helper.getSession().createSQLQuery(SQL_ESTADO_CUENTA);

        // Paging applies only when both values are positive. For example, page 3 with 20 per page
        // skips 40 rows and fetches up to 21, and page 1 skips nothing; otherwise every matching
        // row is returned.
        if (pactual != null && nporpagina != null && pactual > 0 && nporpagina > 0) {
            if (pactual > 1) {
                queryEstadoCuenta.setFirstResult((pactual - 1) * nporpagina);
            }
            queryEstadoCuenta.setMaxResults(nporpagina + 1);
        }

        queryEstadoCuenta.setString("ccuenta", ccuenta);
        // The lower bound is a Date from the company's FINICIOCONCILIACION parameter, while the
        // upper bound is a string converted by to_date with the dd-MM-yyyy mask, so FECHAHASTA
        // must use that form.
        queryEstadoCuenta.setDate("fechadesde",
                                  ParameterHelper.getInstance().obtainParameterDate("FINICIOCONCILIACION", company));
        queryEstadoCuenta.setString("fechahasta", fechaFinal);
        queryEstadoCuenta.setString("ccodigobanco", detail.findFieldByNameCreate("CCODIGOBANCO").getStringValue());
        queryEstadoCuenta.setString("numerocuenta", detail.findFieldByNameCreate("NUMEROCUENTA").getStringValue());
        // This one value serves both the subsystem transaction description lookup and the lot
        // reconciliation check.
        queryEstadoCuenta.setDate("tstfhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
        return queryEstadoCuenta.list();
    }

    public void loadData(Detail pDetail, List<Object[]> listAccountMovements, Integer nporpagina) {
        Table testadocuenta = pDetail.findTableByName("ESTADOCUENTA");
        int record = 0;
        for (Object[] data : listAccountMovements) {
            // The extra row fetched to detect more pages is skipped, so at most nporpagina records
            // are added, and record numbers restart at 0 on every page.
            if (record < nporpagina) {
                Date fcontable = (Date) data[0];
                String numerocomprobante = ((String) data[1]);
                String debitocredito = ((String) data[2]);
                BigDecimal valor = (BigDecimal) data[3];
                String numeromensaje = (String) data[4];
                // This column holds either the movement's transaction or the lot number and is
                // read as a BigDecimal.
                BigDecimal stransaccion = (java.math.BigDecimal) data[5];
                // The type is the first two characters of the document number only when it is
                // longer than two, so FA123 gives FA, while a two-character number or a lot line
                // with no number gives an empty string.
                String tipomovimiento = numerocomprobante != null && numerocomprobante.length() > 2 ?
                                        numerocomprobante.substring(0, 2)
                                                                                                   : "";
                String dmovimiento = (String) data[6];

                Record restadocuenta = new Record(record++);

                restadocuenta.addField(new Field("FCONTABLE", fcontable));
                restadocuenta.addField(new Field("TIPOMOVIMIENTO", tipomovimiento));
                restadocuenta.addField(new Field("DMOVIMIENTO", dmovimiento));
                restadocuenta.addField(new Field("NUMEROCOMPROBANTE", numerocomprobante));
                restadocuenta.addField(new Field("DEBITOCREDITO", debitocredito));
                restadocuenta.addField(new Field("VALORMONEDAOFICIAL", valor));
                restadocuenta.addField(new Field("NUMEROMENSAJE", numeromensaje));
                restadocuenta.addField(new Field("STRANSACCION", stransaccion));
                testadocuenta.addRecord(restadocuenta);

            }

        }
    }

}
