/*
 * Renumbers a billing document. It takes the new number from NUMERODOCUMENTO_ITF and builds the
 * series from the origin branch, padded to three digits, and CPUNTOTRA. It reads the sequence from
 * the number's fourth dash-separated part and the period from the accounting date. The
 * billing-point range for that company, point and branch supplies the authorization number. The
 * values are then written to the header fields, to record 0 of each table listed in TABLACABECERA
 * and to every record of each table in TABLADETALLE; when no range is found, nothing is changed.
 */
package com.torravio.billing.maintenance.virtualinfo;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Trangebillingpoints;
import com.torravio.hb.persistence.gene.TrangebillingpointsKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.apache.commons.lang.StringUtils;

public class ChangeNumberDocument extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		Integer company = pDetail.getCompany();
		String numberDocument = pDetail.findFieldByNameCreate("NUMERODOCUMENTO_ITF").getStringValue();
		String pointJob = pDetail.findFieldByNameCreate("CPUNTOTRA").getStringValue();
		Integer branch = pDetail.getOriginBranch();
		String sucursal = branch.toString();
		// Left-pads the branch to three digits: 7 becomes "007"; StringUtils.repeat returns an
		// empty string for a negative count, so a four-digit branch stays as it is.
		sucursal = StringUtils.repeat("0", 3-sucursal.length()).concat(sucursal);
		// Branch 7 with point "002" gives "007-002".
		String numeroserie = sucursal+"-"+pointJob;
		// Needs at least four dash-separated parts with a numeric fourth: "A-B-C-000123" gives
		// 123; fewer parts throw ArrayIndexOutOfBoundsException.
		Long sequence = new Long(numberDocument.split("-")[3]);
		// Takes the first four characters of the accounting date's text, which is the year when it
		// prints as yyyy-mm-dd.
		String period = pDetail.getAccountingDate().toString().substring(0, 4);
		
		// The range is read for document type "01" at the default expiry timestamp.
		TrangebillingpointsKey secuenciaFactKey = new TrangebillingpointsKey(company, pointJob, branch, "01", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Trangebillingpoints secuenciaFact  = (Trangebillingpoints) Helper.getBean(Trangebillingpoints.class, secuenciaFactKey);
        if (secuenciaFact != null) {
			
			headerTables(pDetail, numberDocument, period, sequence, numeroserie, secuenciaFact.getNumeroautorizacion());
		    detailTables(pDetail, numberDocument, period, sequence);
        }
		
		return pDetail;
	}
	
	/**
	 * Only record 0 of each listed header table is updated, and only it gets series and
	 * authorization.
	 */
	private void headerTables(Detail pDetail, String numberDocument , String period, Long sequence, String numeroserie, Long numeroautorizacion ){
		
		pDetail.findFieldByNameCreate("NUMERODOCUMENTO").setValue(numberDocument);
		pDetail.findFieldByNameCreate("CPERIODO").setValue(period);
		pDetail.findFieldByNameCreate("SECUENCIA").setValue(sequence);

		String tablasCabecera = pDetail.findFieldByNameCreate("TABLACABECERA").getStringValue();
		if(tablasCabecera != null){
			
			// TABLACABECERA is a comma-separated list of table names.
			String[] tokens = tablasCabecera.split(",");
			for (int i=0; i<tokens.length; i++) {
				
				String nombreTablaCabecera = tokens[i];
				Table tablaCabeceraTransaccion = pDetail.findTableByName(nombreTablaCabecera);
				
				// Listed names that match no table in the detail are skipped.
				if (tablaCabeceraTransaccion != null){
					
					Record registroCabeceraTransaccion = tablaCabeceraTransaccion.findRecordByNumber(0);
					registroCabeceraTransaccion.findFieldByNameCreate("CPERIODO").setValue(period);
					registroCabeceraTransaccion.findFieldByNameCreate("NUMERODOCUMENTO").setValue(numberDocument);
					registroCabeceraTransaccion.findFieldByNameCreate("SECUENCIA").setValue(sequence);
					registroCabeceraTransaccion.findFieldByNameCreate("NUMEROSERIE").setValue(numeroserie);
					registroCabeceraTransaccion.findFieldByNameCreate("NUMEROAUTORIZACION").setValue(numeroautorizacion);
				}
			}
		}
	}
	
	/**
	 * Every record of each listed detail table gets the number and period, but not the sequence,
	 * series or authorization.
	 */
	private void detailTables(Detail pDetail, String numberDocument , String period, Long sequence){
		
		String tablasDetalle = pDetail.findFieldByNameCreate("TABLADETALLE").getStringValue();
		
		if(tablasDetalle != null){
			
			String[] tokens = tablasDetalle.split(",");
			for (int i=0; i<tokens.length; i++) {
				
				String nombreTablaDetalle = tokens[i];
				Table tablaDetalleTransaccion = pDetail.findTableByName(nombreTablaDetalle);
				
				if (tablaDetalleTransaccion != null){
					for (Record registroDetalleTransaccion : tablaDetalleTransaccion.getRecords()) {
						registroDetalleTransaccion.findFieldByNameCreate("NUMERODOCUMENTO").setValue(numberDocument);
						registroDetalleTransaccion.findFieldByNameCreate("CPERIODO").setValue(period);
					}
				}
			}
		}
	}

	/**
	 * Reversal leaves the detail as it is.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		
		return pDetail;
	}

}
