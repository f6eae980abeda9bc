/*
 * Lists the unpaid installments of invoices for one page of a table, each with its net provision.
 * execute turns the NUMERODOCUMENTO filter into a LIKE pattern and keeps it in an instance field.
 * getQueryResults runs the native SQL with that pattern and the table's page settings, and sets
 * the more-pages flag. processByAccount then turns each row into a record, numbered from a counter
 * kept on the instance.
 */
package com.torravio.billing.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;

public class ObtainLowAccountsReceivable extends QueryCommand {
	
	/**
	 * Keeps only installments at the default expiry date with a positive balance. It leaves out
	 * any installment that already has a movement with origin subsystem '24' and transaction
	 * '3108' for its receipt number. The receipt number is the document, a hyphen and the
	 * installment, so document F001 installment 2 matches "F001-2". VALOR_PROVISION is the debit
	 * sum minus the two credit sums, each taken as 0 when absent: 100 - 30 - 20 = 50.
	 */
	private static final String SQL_ACCOUNTS = 
"SELECT TD.NUMERODOCUMENTO, TD.CUOTA, TP.NOMBRELEGAL, "+
" TC.OBSERVACIONES, TD.FVENCIMIENTO, TD.VALORCUOTA, "+
" (COALESCE(PROVISION.VALOR_PROVISION,0) - "+
"COALESCE(PROVISIONC.VALOR_PROVISION,0) - "+
"COALESCE(PROVISIONR.VALOR_PROVISION,0)) VALOR_PROVISION,\n"+
" TD.SALDOCUOTA FROM TDCUOTASFACTURA TD\n"+
"LEFT JOIN TCFACTURA TC\n"+
"ON TC.NUMERODOCUMENTO = TD.NUMERODOCUMENTO AND TC.FHASTA = TD.FHASTA\n"+
"LEFT JOIN TPERSONA TP\n"+
"ON TP.IDENTIFICACION = TC.CCUENTA_CLIENTE AND TP.FHASTA = TD.FHASTA\n"+
"LEFT JOIN  \n"+
"(\n"+
"        SELECT SUM(TM.VALORMONEDACUENTA) VALOR_PROVISION,  TM.NUMEROCOMPROBANTE FROM TMOVIMIENTOS TM\n"+
"        WHERE TM.CSUBSISTEMA_ORIGEN = '24' AND TM.CTRANSACCION_ORIGEN = '2020'\n"+
"        AND TM.CATEGORIA = 'IN637' AND TM.CGRUPOBALANCE = '4' \n"+
"        AND TM.CSUBSISTEMA_TRANSACCION = '24' AND TM.CTRANSACCION = '7020' AND TM.RUBRO = '1'\n"+
"        AND TM.DEBITOCREDITO  = 'D'\n"+
"        GROUP BY TM.NUMEROCOMPROBANTE\n"+
") PROVISION ON PROVISION.NUMEROCOMPROBANTE = TD.NUMERODOCUMENTO ||'-'|| TD.CUOTA\n"+
"LEFT JOIN  \n"+
"(\n"+
"        SELECT SUM(TM.VALORMONEDACUENTA) VALOR_PROVISION,  TM.NUMERODOCUMENTO FROM TMOVIMIENTOS TM\n"+
"        WHERE TM.CATEGORIA = 'IN637' AND TM.CGRUPOBALANCE = '4' \n"+
"        AND TM.CSUBSISTEMA_TRANSACCION = '24' AND TM.CTRANSACCION = '3001' AND TM.RUBRO = '20'\n"+
"        AND TM.DEBITOCREDITO  = 'C'\n"+
"        GROUP BY TM.NUMERODOCUMENTO\n"+
") PROVISIONC ON PROVISIONC.NUMERODOCUMENTO = TD.NUMERODOCUMENTO ||'-'|| TD.CUOTA\n"+
"LEFT JOIN  \n"+
"(\n"+
"        SELECT SUM(TM.VALORMONEDACUENTA) VALOR_PROVISION,  TM.NUMEROCOMPROBANTE FROM TMOVIMIENTOS TM\n"+
"        WHERE TM.CATEGORIA = 'IN637' AND TM.CGRUPOBALANCE = '4' \n"+
"        AND TM.CSUBSISTEMA_TRANSACCION = '24' AND TM.CTRANSACCION = '7005' AND TM.RUBRO = '2'\n"+
"        AND TM.DEBITOCREDITO  = 'C'\n"+
"        GROUP BY TM.NUMEROCOMPROBANTE\n"+
") PROVISIONR ON PROVISIONR.NUMEROCOMPROBANTE = TD.NUMERODOCUMENTO ||'-'|| TD.CUOTA\n"+
"WHERE TD.FHASTA = :fncfhasta AND TD.SALDOCUOTA > 0\n"+
"and not exists (select 1 from tmovimientos where\n"+ 
"                            numerocomprobante = TD.NUMERODOCUMENTO||'-'||TD.CUOTA\n"+
"                            and CSUBSISTEMA_ORIGEN = '24' AND CTRANSACCION_ORIGEN = '3108')\n"+
"AND TD.NUMERODOCUMENTO LIKE :numeroDocumento \n"+
"ORDER BY TD.NUMERODOCUMENTO";
	
	/**
	 * Grows by one with each record added and is not reset inside execute.
	 */
	private int currentRecordNumber=0;
	String numeroDocumento;
	
	/**
	 * Returns the detail unchanged when no table has the alias E-CUENTAS; otherwise replaces that
	 * table's records with the current page.
	 */
	public Detail execute(Detail pDetail) throws Exception {
		Table table=pDetail.findTableByAlias("E-CUENTAS");
		if (table==null){
			return pDetail;
		}
		
		table.clearRecords();
		numeroDocumento=pDetail.findFieldByName("NUMERODOCUMENTO").getStringValue();
		if(numeroDocumento==null){
			numeroDocumento="";
		}
		// Wraps the filter for a substring match: "123" becomes "%123%", and an empty filter
		// becomes "%%", which matches every document number.
		numeroDocumento="%"+numeroDocumento+"%";
		
		List<Object[]> list=getQueryResults(pDetail,table);
		
		// Every row is turned into a record between these two calls to the thread-local manager.
		ThreadLocalManager.fillThreadLocal();
		for (Object[] objects : list) {
			processByAccount(table,objects);
		}
		ThreadLocalManager.cleanThreadLocal();
		
		return pDetail;		
	}

	/**
	 * Reads the columns by position, so it must follow the select list order; OBSERVACIONES is
	 * stored as CONCEPTO and NUMERODOCUMENTO as FACTURA.
	 */
	private void processByAccount(Table table, Object[] pObject) throws Exception {
		Record record=new Record(currentRecordNumber++);
		
		Field fnumerodocumento=new Field("FACTURA",BeanManager.convertObject(pObject[0],String.class));
		record.addField(fnumerodocumento);
		
		Field fcuota=new Field("CUOTA",BeanManager.convertObject(pObject[1],Integer.class));
		record.addField(fcuota);	
		
		Field fnombre=new Field("NOMBRELEGAL",BeanManager.convertObject(pObject[2],String.class));
		record.addField(fnombre);	

		Field fconcepto=new Field("CONCEPTO",BeanManager.convertObject(pObject[3],String.class));
		record.addField(fconcepto);

		Field fvencimiento=new Field("FVENCIMIENTO",BeanManager.convertObject(pObject[4],Date.class));
		record.addField(fvencimiento);

		Field fvalor=new Field("VALORCUOTA",BeanManager.convertObject(pObject[5],BigDecimal.class));
		record.addField(fvalor);
		
		Field provision=new Field("VALOR_PROVISION",BeanManager.convertObject(pObject[6],BigDecimal.class));
		record.addField(provision);
		
		Field saldocuota = new Field("SALDO_CUOTA",BeanManager.convertObject(pObject[7], BigDecimal.class));
		record.addField(saldocuota);
		
		table.addRecord(record);
	}

	
	@SuppressWarnings("unchecked")
	protected List<Object[]> getQueryResults(Detail pDetail, Table table) throws HibernateException, Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_ACCOUNTS);
		sql.setTimestamp("fncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sql.setString("numeroDocumento", numeroDocumento);
		sql.setReadOnly(true);
		// Skips the whole pages before the requested one: page 3 with 20 records per page starts
		// at row 40, and page 1 starts at row 0.
		if (table.getPageNumber().intValue() > 1) {
			sql.setFirstResult((table.getPageNumber().intValue() - 1) * table.getRequestedRecords().intValue());
		}
		sql.setMaxResults(table.getRequestedRecords());
		List<Object[]> list=sql.list();
		// A page that comes back full, such as 20 rows for 20 requested, sets the flag to "1"; a
		// shorter page sets "0".
		if (table.getRequestedRecords() == null || table.getRequestedRecords().intValue() <= list.size()){
			table.setHasMorePages("1");
		} else {
			table.setHasMorePages("0");
		}
		return list;
	}

	
}
