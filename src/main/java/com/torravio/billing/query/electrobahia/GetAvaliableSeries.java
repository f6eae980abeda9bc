/*
 * Fills the TSERIES table with serial numbers linked to an invoice document that are not yet on a
 * property title for that invoice. execute reads NUMERODOCUMENTO_FACTURA, empties TSERIES and adds
 * one record per serial from getAvailableSeries, which runs a native SQL query in the current
 * Hibernate session.
 */
package com.torravio.billing.query.electrobahia;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class GetAvaliableSeries  extends QueryCommand{
	/**
	 * Joins detail and header rows by document and period, keeping only rows whose FHASTA equals
	 * the bound timestamp. It excludes serials already on title details for the same invoice, and
	 * DISTINCT removes repeats.
	 */
	private static final String SQL_SERIES="SELECT DISTINCT NUMEROSERIE FROM "+ 
										  "TDTRANSACCIONSERIES TD INNER JOIN TCTRANSACCIONSERIES TC ON TD.NUMERODOCUMENTO =TC.NUMERODOCUMENTO AND TD.CPERIODO=TC.CPERIODO AND TD.FHASTA=:vfncfhasta AND TC.FHASTA=:vfncfhasta WHERE NUMERODOCUMENTO_REF=:vnumerodocumento_factura AND  TD.NUMEROSERIE NOT IN "+  
										   "( SELECT SERIE FROM TDTITULOPROPIEDAD TD1 INNER JOIN TCTITULOPROPIEDAD TC1 ON TD1.NUMERODOCUMENTO=TC1.NUMERODOCUMENTO AND TD1.CPERIODO=TC1.CPERIODO AND TC1.FHASTA=:vfncfhasta AND TD1.FHASTA=:vfncfhasta WHERE TC1.NUMERODOCUMENTO_FACTURA=:vnumerodocumento_factura "
										   +") ";
	private static final String NUMEROSERIE="NUMEROSERIE";
	private static final String NUMERODOC_FACTURA="NUMERODOCUMENTO_FACTURA";
	private static final String TSERIES="TSERIES";
	@Override
	public Detail execute(Detail detail) throws Exception
	{
		String numDocFactura=detail.findFieldByNameCreate(NUMERODOC_FACTURA).getStringValue();
		// Cleared first so a repeated call replaces earlier results instead of appending to them.
		detail.findTableByName(TSERIES).clearRecords();
		List<String> availableSeries=getAvailableSeries(numDocFactura);
		Record registroSerie=null;
	    for(String serie:availableSeries) {
	    	registroSerie=new Record();
	    	registroSerie.addField(new Field(NUMEROSERIE, serie));
		    detail.findTableByName(TSERIES).addRecord(registroSerie);
	    }
	    return detail;
	}
	@SuppressWarnings("unchecked")
	public List<String> getAvailableSeries(String nDocFactura)
	{
		SQLQuery qry=Helper.getSession().createSQLQuery(SQL_SERIES);
		qry.setString("vnumerodocumento_factura",nDocFactura);
		// One binding serves every occurrence of the named parameter in the query.
		qry.setTimestamp("vfncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return qry.list();
	}
}
