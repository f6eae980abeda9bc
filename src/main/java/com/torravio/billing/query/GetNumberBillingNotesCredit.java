/*
 * Lists, one page at a time, the requesting company's invoices that still have a positive pending
 * delivery balance, for the LISTAVALOR table. execute reads the page number and page size from
 * that table. obtainList then runs a native SQL query that fetches one row beyond the page, and
 * the presence of that extra row sets the has-more-pages flag. processTable copies only the first
 * page-size rows into LISTAVALOR, adding each warehouse description.
 */
package com.torravio.billing.query;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.inventory.helper.ItemsHelper;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class GetNumberBillingNotesCredit extends QueryCommand {
    
    /**
     * Groups invoice detail lines by company, document, period and warehouse and sums their
     * pending balance. Only lines with a balance above zero count, and header and detail must
     * share company, document and period.
     */
    private static final String SQL_NUMBERBILLING = "select fd.numerodocumento,"
                                                  + "fd.cperiodo,"
                                                  + "sum(fd.saldopor_entregar) as saldopor_entregar, "
                                                  + "fc.cbodega from TDFACTURA fd,TCFACTURA fc "
                                                  + "where fd.fhasta = fncfhasta and "
                                                  + "fd.cpersona_compania = :vcompania and "
                                                  + "saldopor_entregar > 0 and "
                                                  + "fc.fhasta = fncfhasta and "
                                                  + "fc.cpersona_compania = fd.cpersona_compania and "
                                                  + "fc.numerodocumento = fd.numerodocumento and "
                                                  + "fc.cperiodo = fd.cperiodo "
                                                  + "group by fd.cpersona_compania,fd.numerodocumento,fd.cperiodo,fc.cbodega";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        Table tnumberbilling = pDetail.findTableByName("LISTAVALOR");
        tnumberbilling.clearRecords();
        Integer pactual=tnumberbilling.getPageNumber();
        Integer nporpagina=tnumberbilling.getRequestedRecords();
        
        List<Object[]> listBilling=this.obtainList(pactual,nporpagina,pDetail.getCompany());
        
        Integer count=listBilling.size();

        // Because obtainList asks for one row more than a page, getting more than nporpagina rows
        // means a next page exists. For example, with 10 per page, 11 rows sets "1" and 10 or
        // fewer sets "0".
        if (count > nporpagina) {
            tnumberbilling.setHasMorePages("1");
        } else {
            tnumberbilling.setHasMorePages("0");
        }

        this.processTable(pDetail, listBilling, nporpagina);
        return pDetail;
    }

    public List<Object[]> obtainList(Integer pactual,Integer nporpagina,Integer company) {
        SQLQuery queryBilling = Helper.getSession().createSQLQuery(GetNumberBillingNotesCredit.SQL_NUMBERBILLING);
        queryBilling.setInteger("vcompania", company);
        // Paging applies only when both values are positive; otherwise the query returns every
        // matching row. Page 3 with 10 per page skips (3-1)*10 = 20 rows and reads at most 11.
        if (pactual != null && nporpagina != null && pactual > 0 && nporpagina > 0) {
            if (pactual > 1) {
                queryBilling.setFirstResult((pactual - 1) * nporpagina);
            }
            // one extra row tells whether another page exists
            queryBilling.setMaxResults(nporpagina + 1);
        }
        return queryBilling.list();
    }

    public void processTable(Detail pDetail, List<Object[]> listBilling,Integer nporpagina) {
        Integer company = pDetail.getCompany();
        Table tnumberbilling=pDetail.findTableByName("LISTAVALOR");

        int record = 0;
        for (Object[] data : listBilling) {
            // Drops the look-ahead row. The counter grows only for rows kept, so records run from
            // 0 to nporpagina-1.
            if (record < nporpagina) {
                String numerodocumento = (String) data[0];
                String cperiodo = (String) data[1];
                String cbodega = (String) data[3];

                Record registro = new Record(record++);
                registro.addField(new Field("NUMERODOCUMENTO",numerodocumento));
                registro.addField(new Field("CPERIODO",cperiodo));
                registro.addField(new Field("CBODEGA",cbodega));
                // The warehouse description is looked up once for each row, using the requesting
                // company.
                registro.addField(new Field("DESCRIPCION_BODEGA",ItemsHelper.getInstance().obtainDescriptionCellar(cbodega, company)));

                tnumberbilling.addRecord(registro);
            }
        }
    }
}
