/*
 * Builds the billing-history detail for one customer account. execute reads the company, account,
 * period length and query type from the incoming Detail and then runs a series of independent
 * native SQL and HQL queries against the bill table and its quota table. Per-period totals and
 * aging buckets are handed to ScrollToPage together with the TCFACTURAHISTORICO and TCARTERA
 * tables. Scalar averages, the monthly projection, late-payment days and the account's share of
 * company billing are written into named fields of the same Detail. Native SQL templates are
 * filled with MessageFormat, where a doubled quote yields one literal quote; HQL templates use
 * named parameters on UtilHB.
 */
package com.torravio.billing.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.text.MessageFormat;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Consulta los promedios de consumo de la cuenta facturado para mostrarlos en el detalle
 */
public class AveragesBillConsultation extends QueryCommand
{
          /**
           * Groups the account's bills by year and returns each year's total plus that total as a
           * percentage of the whole company's billing for the same year, rounded to three
           * decimals. MAX wraps the correlated subquery so it can sit in a grouped select.
           * Example: account 500 against company 20000 gives 2.5. The filter {3}=2 keeps the
           * current year and the two before it.
           */
          private static final String SQL_ANIOS=
        "select  to_char(c.ffactura,''yyyy'') años," +
        "round(sum(c.totalgeneral),2) promedio," +
        " ROUND((SUM(c.totalgeneral)*100)/ MAX((SELECT SUM (tcf.totalgeneral) FROM tcfactura tcf " +
        " WHERE TO_CHAR(tcf.ffactura,''yyyy'')=TO_CHAR(c.ffactura,''yyyy'') AND tcf.cpersona_compania= {1} )), 3 ) porcentaje " +
        "from tcfactura c where (to_char(sysdate,''yyyy'')*1-to_char(c.ffactura,''yyyy''))<={3} and c.cpersona_compania= {1} and c.ccuenta_cliente= {2} " +
        "group by to_char(c.ffactura,''yyyy'') order by años desc";

    /**
     * Same as SQL_ANIOS but grouped by "yyyy/MM". The range starts at the first day of the month
     * {3} months back, so {3}=2 covers the current month and the two before it.
     */
    private static final String SQL_MESES=
        "select  TO_CHAR(c.ffactura,''yyyy'')||''/'' ||TO_CHAR(c.ffactura,''MM'') años, round(sum(c.totalgeneral),2) promedio, "
        +" ROUND((SUM(c.totalgeneral)*100)/MAX((SELECT SUM (tcf.totalgeneral) FROM tcfactura tcf WHERE "
        +"TO_CHAR(tcf.ffactura,''yyyy'')||''/'' ||TO_CHAR(tcf.ffactura,''MM'')=TO_CHAR(c.ffactura,''yyyy'')||''/'' ||TO_CHAR(c.ffactura,''MM'') AND "
        +"tcf.cpersona_compania= {1} )), 3 ) porcentaje "
        +"from tcfactura c where "
        +"c.ffactura    BETWEEN DATE_TRUNC(''MM'',ADD_MONTHS(sysdate,-1*{3})) AND sysdate  and c.cpersona_compania= {1}  and "
        +"c.ccuenta_cliente= {2} group by TO_CHAR(c.ffactura,''yyyy'')||''/'' ||TO_CHAR(c.ffactura,''MM'') order by años desc";
        
    private static final String HQL_PROMEDIO=
        "select round((sum(case " +
        "when to_number(to_char(c.ffactura,'yyyy'))=to_number(to_char(sysdate,'yyyy')) then c.totalgeneral " +
        "end) /  " +
        "sum(case when to_number(to_char(c.ffactura,'yyyy'))= to_number(to_char(sysdate,'yyyy'))-1  then c.totalgeneral " +
        "end) * 100),2) as porcetage from " +
        "com.torravio.hb.persistence.billing.cBill.TcBill c " +
        "where c.pk.cpersona_compania= :vcompany and c.ccuenta_cliente= :vccuenta";
        
    /**
     * Averages the account's monthly totals from January of the year {2} years back up to now and
     * counts how many months had bills. Note the placeholder order: {0} company, {1} account, {2}
     * period.
     */
    private static final String SQL_PROMEDIOANIOS=
        "SELECT ROUND (AVG(P.PROMEDIO),2) AS promedio, COUNT(*) CANT " +
        "FROM ( " +
        "SELECT  TO_CHAR(c.ffactura,''yyyy'')||''/'' ||TO_CHAR(c.ffactura,''MM'')  AS MES,  " +
        "SUM (C.totalgeneral) AS PROMEDIO " +
        "FROM  tcfactura c " +
        "WHERE C.FFACTURA BETWEEN ADD_MONTHS(DATE_TRUNC(''YYYY'',SYSDATE),-12*{2})  AND SYSDATE  " +
        "AND c.ccuenta_cliente= {1} " +
        "AND C.CPERSONA_COMPANIA ={0} " +
        "GROUP BY    TO_CHAR(c.ffactura,''yyyy'')||''/'' ||TO_CHAR(c.ffactura,''MM'') " +
        ") P ";        
        
    /**
     * Monthly variant of SQL_PROMEDIOANIOS: the window starts at the first day of the month {2}
     * months back.
     */
    private static final String SQL_PROMEDIOMESES=
        "SELECT ROUND (AVG(P.PROMEDIO),2) AS promedio, COUNT(*) CANT " +
        "FROM ( " +
        "SELECT  TO_CHAR(c.ffactura,''yyyy'')||''/'' ||TO_CHAR(c.ffactura,''MM'')  AS MES,  " +
        "SUM (C.totalgeneral) AS PROMEDIO " +
        "FROM  tcfactura c " +
        "WHERE C.FFACTURA BETWEEN ADD_MONTHS(DATE_TRUNC(''MM'',SYSDATE),-1*{2})  AND SYSDATE " +
        "AND c.ccuenta_cliente= {1} " +
        "AND C.CPERSONA_COMPANIA ={0} " +
        "GROUP BY    TO_CHAR(c.ffactura,''yyyy'')||''/'' ||TO_CHAR(c.ffactura,''MM'') " +
        ") P ";
        
    /**
     * Averages this year's monthly totals and multiplies by 12 for a yearly expectation. Example:
     * months of 100, 200 and 300 give 200 and 2400. Here {0} is the account and {1} the company,
     * the reverse of the other templates.
     */
    private static final String SQL_PROMEDIOMENSUAL = "select to_char(sysdate,''Month'') MesActual, "+
        "ROUND (AVG(P.PROMEDIO),2) AS promedio,"+
        "ROUND (AVG(P.PROMEDIO)*12,2) AS Expectativa "
        + " FROM ( " +
        "SELECT to_char(C.FFACTURA,''MM'') AS MES, SUM (C.totalgeneral) AS PROMEDIO FROM tcfactura c " +
        " WHERE C.FFACTURA >= DATE_TRUNC(''YYYY'',SYSDATE) AND c.ccuenta_cliente= {0} AND C.CPERSONA_COMPANIA ={1} GROUP BY to_char(C.FFACTURA,''MM'')) P";

    /**
     * Ages overdue unpaid quota balances per bill into day buckets (1–30, 31–60, 61–90, 91–180,
     * 181–360, over 360), comparing today with the due date after the to_char/to_date round trip
     * drops the time of day. Example: a balance due 45 days ago lands in A60. Only bills whose
     * fhasta equals the bound vfhasta are read.
     */
    private static final String HQL_EDADCARTERA=
        "select c.pk.numerodocumento as factura," +
        "sum(case when dias(to_date(to_char(sysdate,'DDMMYYYY'),'DDMMYYYY'),to_date(to_char(d.fvencimiento,'DDMMYYYY'),'DDMMYYYY')) > 0 and " +
        "dias(to_date(to_char(sysdate,'DDMMYYYY'),'DDMMYYYY'),to_date(to_char(d.fvencimiento,'DDMMYYYY'),'DDMMYYYY'))" +
        " <= 30 then d.saldocuota else 0 end) as A30," +
        "sum(case when dias(to_date(to_char(sysdate,'DDMMYYYY'),'DDMMYYYY'),to_date(to_char(d.fvencimiento,'DDMMYYYY'),'DDMMYYYY')) > 30 and " +
        "dias(to_date(to_char(sysdate,'DDMMYYYY'),'DDMMYYYY'),to_date(to_char(d.fvencimiento,'DDMMYYYY'),'DDMMYYYY'))" +
        " <= 60 then d.saldocuota else 0 end) as A60," +
        "sum(case when dias(to_date(to_char(sysdate,'DDMMYYYY'),'DDMMYYYY'),to_date(to_char(d.fvencimiento,'DDMMYYYY'),'DDMMYYYY')) > 60 and " +
        "dias(to_date(to_char(sysdate,'DDMMYYYY'),'DDMMYYYY'),to_date(to_char(d.fvencimiento,'DDMMYYYY'),'DDMMYYYY'))" +
        " <= 90 then d.saldocuota else 0 end) as A90," +
        "sum(case when dias(to_date(to_char(sysdate,'DDMMYYYY'),'DDMMYYYY'),to_date(to_char(d.fvencimiento,'DDMMYYYY'),'DDMMYYYY')) > 90 and " +
        "dias(to_date(to_char(sysdate,'DDMMYYYY'),'DDMMYYYY'),to_date(to_char(d.fvencimiento,'DDMMYYYY'),'DDMMYYYY'))" +
        " <= 180 then d.saldocuota else 0 end) as A180," +
        "sum(case when dias(to_date(to_char(sysdate,'DDMMYYYY'),'DDMMYYYY'),to_date(to_char(d.fvencimiento,'DDMMYYYY'),'DDMMYYYY')) > 180 and " +
        "dias(to_date(to_char(sysdate,'DDMMYYYY'),'DDMMYYYY'),to_date(to_char(d.fvencimiento,'DDMMYYYY'),'DDMMYYYY'))" +
        " <= 360 then d.saldocuota else 0 end) as A360," +
        "sum(case when dias(to_date(to_char(sysdate,'DDMMYYYY'),'DDMMYYYY'),to_date(to_char(d.fvencimiento,'DDMMYYYY'),'DDMMYYYY')) > 360 " +
        "then d.saldocuota else 0 end) as MASDE360" +
        " from" +
        " com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill d," +
        " com.torravio.hb.persistence.billing.cBill.TcBill c" +
        " where c.ccuenta_cliente= :vccuenta" +
        " and c.pk.fhasta= :vfhasta" +
        " and d.pk.numerodocumento=c.pk.numerodocumento" +
        " and d.fvencimiento<sysdate" +
        " and d.saldocuota>0" +
        " and d.pk.cpersona_compania= :vcompania" +
        " and d.pk.cpersona_compania=c.pk.cpersona_compania" +
        " group by c.pk.numerodocumento";
            
    private static final String HQL_PROMEDIOCREDITO = "select round(avg(c.totalgeneral),2) as promedio from com.torravio.hb.persistence.billing.cBill.TcBill c where c.ccuenta_cliente= :vccuenta and c.pk.cpersona_compania= :vcompany";    

    /**
     * Averages, rounded to whole days, dias(payment date, due date) over fully paid quotas,
     * counting only rows where that value is positive.
     */
    private static final String HQL_PROMEDIOMORA=
        "select round(avg(dias(d.fpago,d.fvencimiento)),0) as dias " +
        "  from " +
        "com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill d," +
        "com.torravio.hb.persistence.billing.cBill.TcBill c" +
        " where d.pk.numerodocumento=c.pk.numerodocumento" +
        " and  d.pk.cpersona_compania= :vcompany" +
        " and d.pk.cpersona_compania=c.pk.cpersona_compania" +
        " and d.saldocuota=0" +
        " and c.ccuenta_cliente= :vccuenta" +
        " and dias(d.fpago,d.fvencimiento)>0";
        
    /**
     * Sums each account's billing within the company, then divides by the company-wide total with
     * a SUM OVER() window before filtering to the requested account. Example: 250 out of 1000
     * gives 25.00.
     */
    private static final String SQL_RENTABILIDADCLIENTE ="select t.porcentaje"+
        " from ( select c.ccuenta_cliente,"+
        "Round(c.totalgeneral/Sum(c.totalgeneral) Over() * 100, 2) as porcentaje "+
        "from " +
        " (select c.ccuenta_cliente,sum(c.totalgeneral) as totalgeneral from  tcfactura c where c.cpersona_compania= {0} "+
        " group by c.ccuenta_cliente order by c.ccuenta_cliente) c )t where t.ccuenta_cliente= {1}";
        
    public Detail execute(Detail pDetail) throws Exception {
        Integer company =  pDetail.getCompany();
        String ccuenta =pDetail.findFieldByNameCreate("CCUENTA").getStringValue();
        Integer frecuencia =pDetail.findFieldByNameCreate("FRECUENCIA").getIntegerValue();
        String tipoconsulta=pDetail.findFieldByNameCreate("TIPOCONSULTA").getStringValue();
        Integer frecuenciaOriginal=frecuencia;
        // Only the decremented value reaches the queries, so FRECUENCIA 3 yields windows of three
        // years or three months that include the current one.
        frecuencia   = frecuencia-1;
        Table tcartera   = pDetail.findTableByName("TCARTERA");
        Table tfactura = pDetail.findTableByName("TCFACTURAHISTORICO");
        ScrollableResults rs = consultDataPortfolio(tfactura, company, ccuenta, frecuencia,tipoconsulta);
        String pColumns[] = { "AÑOS", "PROMEDIO", "PORCENTAJE" };
        // Fetches one row past the requested page size, as set up in consultDataPortfolio.
        ScrollToPage page = new ScrollToPage(rs, tfactura, pColumns);

        List<Object[]> promediomensualtotal = average(company, ccuenta, frecuencia,tipoconsulta);

        // The aggregate query yields a single row; if several arrive, the last one's value remains
        // in the field.
        if(!promediomensualtotal.isEmpty()){
           for (Object[] datosLista : promediomensualtotal){
                pDetail.findFieldByName("PROMEDIO").setValue(datosLista[0]);
            }
        }
        
        List<Object[]> listaPromedio = averageActual(company, ccuenta);
        
        if(!listaPromedio.isEmpty()){
           for (Object[] datosLista : listaPromedio){
                pDetail.findFieldByName("MESACTUAL").setValue(datosLista[0]);
                pDetail.findFieldByName("PMENSUAL").setValue(datosLista[1]);
                pDetail.findFieldByName("EXPECTATIVA").setValue(datosLista[2]);
            }
        }
                
        // Zero page values make obtainCartera skip its paging setup, so the whole aging result is
        // scrolled.
        Integer nropagina=0;
        Integer pactual=0;
        rs = obtainCartera(company, ccuenta, nropagina,pactual);
        String pColumnas[] = { "FACTURA", "A30", "A60","A90","A180","A360","MASDE360" };
        page = new ScrollToPage(rs, tcartera, pColumnas);        

        Double promediocred = averageCredito(company,ccuenta);
        pDetail.findFieldByName("PROMEDIOCREDITO").setValue(promediocred);       
           
        Double promediomora = averageDelay(company,ccuenta);
        pDetail.findFieldByName("PROMEDIOMORA").setValue(promediomora);

        // Returns an empty list when the account has no bills, in which case PORCENTAJE keeps
        // whatever value it already had.
        List<Object> listaRentabilidad = customerProfitability(company, ccuenta);
        for (Object datosLista : listaRentabilidad){
            pDetail.findFieldByName("PORCENTAJE").setValue(datosLista);
        }

        return pDetail;
    }        
    
    /**
     * Chooses the yearly template only for the exact value "ANIOS"; any other value, including
     * null, selects the monthly one.
     */
    public ScrollableResults consultDataPortfolio( Table tfactura,Integer company, String ccuenta, Integer frecuencia,String tipoconsulta) {
        String consulta="";
        if ("ANIOS".equals(tipoconsulta)){
        consulta=AveragesBillConsultation.SQL_ANIOS;
        }else{
        consulta=AveragesBillConsultation.SQL_MESES;
        }
        // comillas simples duplicadas para usar la cuenta como literal SQL
        ccuenta = "'"+String.valueOf(ccuenta).replace("'", "''")+"'";
        // Company goes through String.valueOf because MessageFormat would insert grouping
        // separators into a formatted Integer (1234 becomes "1,234"); argument {0} carries the
        // database date.
        SQLQuery sqlQuery = Helper.createSQLQuery(MessageFormat.format(consulta
                    , ApplicationDates.getDBDate(), String.valueOf(company), ccuenta, frecuencia));
        ScrollableResults rs = null;
        sqlQuery.setReadOnly(true);
        // Page numbers start at 1. Example: page 3 with 10 records requested skips 20 rows and
        // fetches at most 11.
        if (tfactura.getPageNumber() > 1) {
            sqlQuery.setFirstResult((tfactura.getPageNumber() - 1) * tfactura.getRequestedRecords());
        }
        sqlQuery.setMaxResults(tfactura.getRequestedRecords() + 1);
        rs = sqlQuery.scroll();
        return rs;
    }
    
    public List<Object[]> average(Integer company, String ccuenta, Integer frecuencia, String tipoconsulta) {
        // String.valueOf turns a null account into the literal 'null' instead of failing.
        ccuenta = "'"+String.valueOf(ccuenta).replace("'", "''")+"'";
        SQLQuery queryBilling;
        if ("ANIOS".equals(tipoconsulta)){
        queryBilling = Helper.createSQLQuery(
                MessageFormat.format(SQL_PROMEDIOANIOS, String.valueOf(company), ccuenta, frecuencia));
        }else{
        queryBilling = Helper.createSQLQuery(
                MessageFormat.format(SQL_PROMEDIOMESES, String.valueOf(company), ccuenta, frecuencia));
        } 
        // Returns one row: the rounded average and the month count.
        return queryBilling.list();
    }
        
    public List<Object[]> averageActual(Integer company, String ccuenta) {
        // Argument order matches SQL_PROMEDIOMENSUAL, which expects the account before the
        // company.
        ccuenta = "'"+String.valueOf(ccuenta).replace("'", "''")+"'";
        SQLQuery queryBilling = Helper.createSQLQuery(
                MessageFormat.format(SQL_PROMEDIOMENSUAL, ccuenta, String.valueOf(company)));
         return queryBilling.list();
        }

    /**
     * Unlike the native queries, the account is bound as an HQL parameter, so no manual quoting is
     * applied.
     */
    private ScrollableResults obtainCartera(Integer company, String ccuenta, Integer nropagina,Integer pactual) {
        UtilHB utilhb = new UtilHB();
        ScrollableResults rs = null;
        utilhb.setSentence(HQL_EDADCARTERA);
        // Paging applies only when both values are positive, and setPage is called only past the
        // first page.
        if (pactual != null && nropagina != null && pactual > 0 && nropagina > 0) {
            if (pactual > 1) {
                utilhb.setPage(pactual);
            }
            utilhb.setRecordperpage(nropagina);
        }
        utilhb.setString("vccuenta", ccuenta);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilhb.setInteger("vcompania", company);
        rs = utilhb.getScroll();
        return rs;
    }
    
    private Double averageCredito(Integer company, String ccuenta) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_PROMEDIOCREDITO);
        utilhb.setInteger("vcompany", company);
        utilhb.setString("vccuenta", ccuenta);

        // An average over zero bills comes back null and is reported as 0.0.
        Double promedio = (Double) utilhb.getObject();
        return promedio == null ? 0.0 : promedio;
    }
    
    private Double averageDelay(Integer company, String ccuenta) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_PROMEDIOMORA);
        utilhb.setInteger("vcompany", company);
        utilhb.setString("vccuenta", ccuenta);

        // Null when the account has no late paid quotas, which is reported as 0.0.
        Double promedio = (Double) utilhb.getObject();
        return promedio == null ? 0.0 : promedio;
    }

    private List<Object> customerProfitability(Integer company, String ccuenta) {
        // The result has one value per matching account, so it is usually a single percentage, or
        // empty if the account has no bills.
        ccuenta = "'"+String.valueOf(ccuenta).replace("'", "''")+"'";
        SQLQuery queryBilling = Helper.createSQLQuery(
                MessageFormat.format(SQL_RENTABILIDADCLIENTE, String.valueOf(company), ccuenta));
        return queryBilling.list();
    }
}
