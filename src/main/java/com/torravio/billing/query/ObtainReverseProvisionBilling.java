/*
 * Fills the "E-CUENTAS" table of a request Detail with one page of invoice installments, each
 * carrying its net provision amounts. execute reads the FECHAINICIAL and NUMERODOCUMENTO fields
 * into instance fields, and getQueryResults binds them into a native SQL query. Each returned row
 * then goes through processByAccount between ThreadLocalManager.fillThreadLocal and
 * cleanThreadLocal. The query nets summed debit movements against summed credit movements per
 * installment twice: once from fechaInicial onward, and once from fechaInicial up to 31/12 of the
 * year before the accounting date.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;

public class ObtainReverseProvisionBilling extends QueryCommand {

	/**
	 * Movements are matched to an installment through the key NUMERODOCUMENTO||'-'||CUOTA, so
	 * document 100 with cuota 3 matches '100-3'. COALESCE makes a missing side count as 0; without
	 * it, an installment with debits but no credits would get a null difference. Only rows whose
	 * FHASTA equals the bound expiry timestamp are read. The select order must stay aligned with
	 * the pObject indexes used in processByAccount.
	 */
	private static final String SQL_ACCOUNTS = "SELECT TD.NUMERODOCUMENTO, TD.CUOTA, TP.NOMBRELEGAL,  TC.OBSERVACIONES, TD.FVENCIMIENTO, TD.VALORCUOTA, "
			+ " (COALESCE(PROVISION.VALOR_PROVISION,0) - COALESCE(PROVISIONC.VALOR_PROVISION,0)) VALOR_PROVISION,\n "
			+ "(COALESCE(PROVISIONLAST.VALOR_PROVISION,0) - COALESCE(PROVISIONCLAST.VALOR_PROVISION,0)) VALOR_PROVISION_LAST,\n"
			+ " TD.SALDOCUOTA, DIAS(:fcontable,TD.FVENCIMIENTO) dias FROM TDCUOTASFACTURA TD\n"
			+ "LEFT JOIN TCFACTURA TC\n" + "ON TC.NUMERODOCUMENTO = TD.NUMERODOCUMENTO AND TC.FHASTA = TD.FHASTA\n"
			+ "LEFT JOIN TPERSONA TP\n" + "ON TP.IDENTIFICACION = TC.CCUENTA_CLIENTE AND TP.FHASTA = TD.FHASTA\n"
			+ "LEFT JOIN  \n" + "(\n"
			+ "        SELECT SUM(TM.VALORMONEDACUENTA) VALOR_PROVISION,  TM.NUMEROCOMPROBANTE FROM TMOVIMIENTOS TM\n"
			+ "        WHERE TM.CSUBSISTEMA_ORIGEN = '24' AND TM.CTRANSACCION_ORIGEN = '2020'\n"
			+ "        AND TM.CATEGORIA = 'IN637' AND TM.CGRUPOBALANCE = '4' \n"
			+ "        AND TM.CSUBSISTEMA_TRANSACCION = '24' AND TM.CTRANSACCION = '7020' AND TM.RUBRO = '1'\n"
			+ "        AND TM.DEBITOCREDITO  = 'D' AND FCONTABLE >= :fechaInicial\n"
			+ "        GROUP BY TM.NUMEROCOMPROBANTE\n" + ") PROVISION "
			+ "ON PROVISION.NUMEROCOMPROBANTE = TD.NUMERODOCUMENTO ||'-'|| TD.CUOTA\n" + "LEFT JOIN  \n" + "(\n"
			+ "        SELECT SUM(TM.VALORMONEDACUENTA) VALOR_PROVISION,  TM.NUMERODOCUMENTO FROM TMOVIMIENTOS TM\n"
			+ "        WHERE TM.CATEGORIA = 'IN637' AND TM.CGRUPOBALANCE = '4' \n"
			+ "        AND TM.CSUBSISTEMA_TRANSACCION = '24' AND TM.CTRANSACCION = '3001' AND TM.RUBRO = '20'\n"
			+ "        AND TM.DEBITOCREDITO  = 'C' AND FCONTABLE >= :fechaInicial\n"
			+ "        GROUP BY TM.NUMERODOCUMENTO\n"
			+ ") PROVISIONC ON PROVISIONC.NUMERODOCUMENTO = TD.NUMERODOCUMENTO ||'-'|| TD.CUOTA\n"
			+ "LEFT JOIN  \n" + "(\n"
			+ "        SELECT SUM(TM.VALORMONEDACUENTA) VALOR_PROVISION,  TM.NUMEROCOMPROBANTE FROM TMOVIMIENTOS TM\n"
			+ "        WHERE TM.CSUBSISTEMA_ORIGEN = '24' AND TM.CTRANSACCION_ORIGEN = '2020'\n"
			+ "        AND TM.CATEGORIA = 'IN637' AND TM.CGRUPOBALANCE = '4' \n"
			+ "        AND TM.CSUBSISTEMA_TRANSACCION = '24' AND TM.CTRANSACCION = '7020' AND TM.RUBRO = '1'\n"
			+ "        AND TM.DEBITOCREDITO  = 'D' AND FCONTABLE BETWEEN :fechaInicial AND :fecha\n"
			+ "        GROUP BY TM.NUMEROCOMPROBANTE\n"
			+ ") PROVISIONLAST ON PROVISIONLAST.NUMEROCOMPROBANTE = TD.NUMERODOCUMENTO ||'-'|| TD.CUOTA\n"
			+ "LEFT JOIN  \n" + "(\n"
			+ "        SELECT SUM(TM.VALORMONEDACUENTA) VALOR_PROVISION,  TM.NUMERODOCUMENTO FROM TMOVIMIENTOS TM\n"
			+ "        WHERE TM.CATEGORIA = 'IN066' AND TM.CGRUPOBALANCE = '4' \n"
			+ "        AND TM.CSUBSISTEMA_TRANSACCION = '24' AND TM.CTRANSACCION = '3001' AND TM.RUBRO = '22'\n"
			+ "        AND TM.DEBITOCREDITO  = 'C' AND FCONTABLE BETWEEN :fechaInicial AND :fecha\n"
			+ "        GROUP BY TM.NUMERODOCUMENTO\n"
			+ ") PROVISIONCLAST ON PROVISIONCLAST.NUMERODOCUMENTO = TD.NUMERODOCUMENTO ||'-'|| TD.CUOTA\n"
			+ "WHERE TD.FHASTA = :fncfhasta\n" + "and not exists (select 1 from tmovimientos where\n"
			+ "                            numerocomprobante = TD.NUMERODOCUMENTO||'-'||TD.CUOTA\n"
			+ "                            and CSUBSISTEMA_ORIGEN = '24' AND CTRANSACCION_ORIGEN = '6005')\n"
			+ "AND TD.NUMERODOCUMENTO LIKE :numeroDocumento \nORDER BY TD.NUMERODOCUMENTO";

	/**
	 * Grows across calls and is never reset, so a reused instance keeps numbering records from
	 * where it stopped.
	 */
	private int currentRecordNumber = 0;

	/**
	 * Set by execute and read by getQueryResults, so execute must assign it before the query runs.
	 */
	Date fechaInicial;

	String numeroDocumento;

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table table = pDetail.findTableByAlias("E-CUENTAS");
		if (table == null) {
			return pDetail;
		}
		// Removes records from any earlier run so that only the current page is returned.
		table.clearRecords();
		// The Detail must contain both FECHAINICIAL and NUMERODOCUMENTO, because the result of
		// findFieldByName is dereferenced directly.
		this.fechaInicial = pDetail.findFieldByName("FECHAINICIAL").getRealDateValue();
		this.numeroDocumento = pDetail.findFieldByName("NUMERODOCUMENTO").getStringValue();
		if (this.numeroDocumento == null) {
			// Replacing null keeps the concatenation below from producing the literal text
			// "%null%".
			this.numeroDocumento = "";
		}
		// Wrapping in % makes LIKE match the text anywhere in the document number, so "45" matches
		// "A045B".
		this.numeroDocumento = "%" + this.numeroDocumento + "%";
		List<Object[]> list = getQueryResults(pDetail, table);
		// The thread-local state is prepared before any row is converted and cleared after the
		// last one.
		ThreadLocalManager.fillThreadLocal();
		for (Object[] objects : list) {
			this.processByAccount(table, objects);
		}
		ThreadLocalManager.cleanThreadLocal();
		return pDetail;
	}

	private void processByAccount(Table table, Object[] pObject) throws Exception {
		// Converts positional columns into named fields. CONCEPTO takes TC.OBSERVACIONES, and
		// SALDO_CUOTA takes TD.SALDOCUOTA.
		Record record = new Record(this.currentRecordNumber++);
		Field fnumerodocumento = new Field("FACTURA", BeanManager.convertObject(pObject[0], String.class));
		record.addField(fnumerodocumento);
		Field fcuota = new Field("CUOTA", BeanManager.convertObject(pObject[1], Integer.class));
		record.addField(fcuota);
		Field fnombre = new Field("NOMBRELEGAL", BeanManager.convertObject(pObject[2], String.class));
		record.addField(fnombre);
		Field fconcepto = new Field("CONCEPTO", BeanManager.convertObject(pObject[3], String.class));
		record.addField(fconcepto);
		Field fvencimiento = new Field("FVENCIMIENTO", BeanManager.convertObject(pObject[4], Date.class));
		record.addField(fvencimiento);
		Field fvalor = new Field("VALORCUOTA", BeanManager.convertObject(pObject[5], BigDecimal.class));
		record.addField(fvalor);
		Field provision = new Field("VALOR_PROVISION", BeanManager.convertObject(pObject[6], BigDecimal.class));
		record.addField(provision);
		Field provisionLast = new Field("VALOR_PROVISION_LAST", BeanManager.convertObject(pObject[7], BigDecimal.class));
		record.addField(provisionLast);
		Field saldocuota = new Field("SALDO_CUOTA", BeanManager.convertObject(pObject[8], BigDecimal.class));
		record.addField(saldocuota);
		// The DIAS value computed by the SQL function is exposed as a BigDecimal.
		Field dias = new Field("DIAS", BeanManager.convertObject(pObject[9], BigDecimal.class));
		record.addField(dias);
		table.addRecord(record);
	}

	protected List<Object[]> getQueryResults(Detail pDetail, Table table) throws HibernateException, Exception {

		// Last day of the year before the accounting date
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		Calendar cal = Calendar.getInstance();
		cal.setTime(pDetail.getAccountingDate());
		// An accounting date in year Y yields the string "31/12/(Y-1)", which is parsed into
		// :fecha, the upper bound of the two LAST sums.
		int year = cal.get(Calendar.YEAR) -1;
		String dateInString = "31/12/" + year;
		Date fecha = new Date(formatter.parse(dateInString).getTime());

		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_ACCOUNTS);
		sql.setTimestamp("fncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sql.setDate("fecha", fecha);
		sql.setDate("fechaInicial", this.fechaInicial);
		sql.setDate("fcontable", pDetail.getAccountingDate());
		sql.setString("numeroDocumento", this.numeroDocumento);
		sql.setReadOnly(true);
		// Page 3 with 20 requested records skips 40 rows; page 1 starts at row 0.
		if (table.getPageNumber() > 1) {
			sql.setFirstResult((table.getPageNumber() - 1) * table.getRequestedRecords());
		}
		sql.setMaxResults(table.getRequestedRecords());
		List<Object[]> list = sql.list();
		// More pages are reported only when the page came back full, so a final page that exactly
		// fills the request still reports "1".
		if ((table.getRequestedRecords() != null) && (table.getRequestedRecords() > list.size()))
			table.setHasMorePages("0");
		else {
			table.setHasMorePages("1");
		}
		return list;
	}
}
