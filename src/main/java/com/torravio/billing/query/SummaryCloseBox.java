/*
 * Totals the charge payments collected by one user for one company, grouped by payment method, and
 * writes one row per method into the request's TDETALLE table. execute reads the company, the user
 * and the FTRANSACCION date string from the incoming detail. listSummaryBox runs the grouped HQL
 * with those values bound, and processSummary replaces the table's rows with the results in
 * payment-method order.
 */
package com.torravio.billing.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.List;

public class SummaryCloseBox extends QueryCommand {

    /**
     * Joins each charge to its payment lines and each line to its payment method, then sums the
     * line amounts per method code and description. The date test truncates the collection time
     * and uses <=, so charges collected on any earlier day are summed along with those of the
     * given day.
     */
    private static final String HQL_SUMMARY = "select d.cformapago," 
                                             + "f.descripcion,"
                                             + "sum(d.valor)" 
                                             + " from " 
                                             + "com.torravio.hb.persistence.billing.cChar.TcCharge c, " 
                                             + "com.torravio.hb.persistence.billing.dCharPa.TdChargePay d, " 
                                             + "com.torravio.hb.persistence.person.juri.Tpaymentmethod f" 
                                             + " where " 
                                             + "c.pk.fhasta=fncfhasta"
                                             + " and c.cusuario_cobrador = :vcusuario_cobrador"
                                             + " and c.pk.cpersona_compania = :vcpersona_compania"
                                             + " and d.pk.cpersona_compania = c.pk.cpersona_compania"
                                             + " and d.pk.fhasta=:vfhasta"
                                             + " and f.pk.fhasta=d.pk.fhasta" 
                                             + " and d.cformapago = f.pk.cformapago"
                                             + " and c.pk.numerodocumento=d.pk.numerodocumento"
                                             + " and c.cestatusdocumento=:vcestatusdocumento"
                                             + " and trunc(c.fcobro) <= to_timestamp(:vfcobro,'dd-mm-yyyy')" 
                                             + " group by d.cformapago,f.descripcion" 
                                             + " order by d.cformapago asc";

    public SummaryCloseBox() {

    }

    public Detail execute(Detail pDetail) throws Exception {

        Integer company = pDetail.getCompany();
        // The value is bound as a string and parsed by to_timestamp with the dd-mm-yyyy mask, so
        // it has to arrive in that form.
        String fcobro = pDetail.findFieldByNameCreate("FTRANSACCION").getDateValue();
        String usuario = pDetail.getUser();

        List<Object[]> listSummaryBox = listSummaryBox(company, fcobro, usuario);

        processSummary(pDetail, listSummaryBox);

        return pDetail;

    }

    public List<Object[]> listSummaryBox(Integer company, String fcobro, String usuario) throws Exception {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_SUMMARY);
        utilhb.setInteger("vcpersona_compania", company);
        // The same constant also filters the payment methods, because the query matches
        // f.pk.fhasta to d.pk.fhasta.
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // Only charges whose status equals the NORMAL status code are summed.
        utilhb.setString("vcestatusdocumento", InventoryStatusType.NORMAL.getStatus());
        utilhb.setString("vfcobro", fcobro);
        utilhb.setString("vcusuario_cobrador", usuario);
        return utilhb.getList(false);

    }

    public void processSummary(Detail pDetail, List<Object[]> listSummaryBox) {

        Table tdetalle = pDetail.findTableByName("TDETALLE");
        // Clearing first means an empty result leaves TDETALLE with no rows instead of the rows of
        // an earlier run.
        tdetalle.clearRecords();
        Record rdetalle;

        int record = 0;
        for (Object[] data : listSummaryBox) {
            // Column positions follow the select list: method code, description, then the sum,
            // which is read as a BigDecimal.
            String cformapago = (String) data[0];
            String descripcion = (String) data[1];
            BigDecimal valor = (BigDecimal) data[2];

            rdetalle = new Record(record++);
            rdetalle.addField(new Field("CFORMAPAGO", cformapago));
            rdetalle.addField(new Field("DESCRIPCION", descripcion));
            rdetalle.addField(new Field("VALOR", valor));
            tdetalle.addRecord(rdetalle);

        }
    }

}
