/*
 * Assigns a virtual or warehouse-sale document number to a transaction and records its sequence.
 * processDocument obtains the sequence from ItemsHelper for the type, origin branch, point and
 * period, and builds a dash-separated number. updateSequence stores the sequence on the matching
 * TpointInvencuenca row, and a missing row stops the command with DIB001. The
 * ISPROCESSTYPEDOCUMENT field then selects between two paths. The full path fills the header
 * record and every record of the listed detail tables through processTypeDocument. The other path
 * sets only the detail-level NUMERODOCUMENTO.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.inventory.pInCu.TpointInvencuenca;
import com.torravio.hb.persistence.inventory.pInCu.TpointInvencuencaKey;
import com.torravio.inventory.helper.ItemsHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

/**
 *	Clase de la lógica del mantenimiento de la solicitud de documento para el tipo de documento virtual y venta de bodega.
 */
public class SolicitudDocumentTypeVirtualWinery extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	public Detail executeNormal(Detail pDetail) throws Exception {

		processDocument(pDetail);

		return pDetail;
	}

	private void processDocument(Detail pDetail) throws Exception {
		
		Integer company = pDetail.getCompany();
		String user = pDetail.getUser();
		String typeDocument =(String) pDetail.findFieldByName("CTIPOVIRTUAL").getValue();
		String pointJob = (String) pDetail.findFieldByName("CPUNTOVIRTUAL").getValue();
		Integer branch = pDetail.getOriginBranch();
		// The period is the first four characters of the accounting date's string form; it is used
		// in both the sequence lookup and the row key.
		String period = pDetail.getAccountingDate().toString().substring(0, 4);
		
		Long sequenceLong = ItemsHelper.getInstance().obtainSequenceDocument(typeDocument, branch, pointJob,
				company, period);
		String sequenceString = sequenceLong.toString();
		// Zero-pads to nine digits, so 7 becomes 000000007; a ten-digit or longer value gets no
		// padding because StringUtils.repeat returns an empty string for a non-positive count.
		String sequenceDocument = StringUtils.repeat("0", 9 - sequenceString.length()).concat(sequenceString);
		// Example: type VB, branch 3, point 010 and sequence 7 give VB-3-010-000000007; the
		// Integer branch is formatted with locale grouping when it has four or more digits.
		String numberDocument = MessageFormat.format("{0}-{1}-{2}-{3}", typeDocument, branch, pointJob,
				sequenceDocument);

		//setear la secuencia actual 
        updateSequence(pointJob, typeDocument, sequenceLong, company, user, branch, period);
		
		//procesar el numero de documento del cabecera de la transacción
		String  strprocesstype = BeanManager.convertObject(pDetail.findFieldByNameCreate("ISPROCESSTYPEDOCUMENT").getValue(), String.class);
		
		// Only the exact string 0 takes the short path; null, an empty string or any other value,
		// such as 1, runs the full processing.
		boolean isnotprocessTypeDocument = strprocesstype == null || strprocesstype.compareTo("0")!=0;
				
		if(isnotprocessTypeDocument){
			processTypeDocument(pDetail, numberDocument, period, sequenceLong);
		
		} else {
		   //setear solo el número de documento en el detalle
		   pDetail.findFieldByNameCreate("NUMERODOCUMENTO").setValue(numberDocument);
		}
		
	}

	private void processTypeDocument(Detail pDetail, String numberDocument, String period, Long sequenceLong) {
		
		String nombreTablaCabecera = (String) pDetail.findFieldByName("TABLACABECERAVIRTUAL").getValue();
		Table tablaCabeceraTransaccion = pDetail.findTableByName(nombreTablaCabecera);
		
		//setear el numero de documento del tipo de documento
		pDetail.findFieldByNameCreate("NUMDOCVIRTUAL").setValue(numberDocument);
		
		// Only the first header record, number 0, receives the period, number and sequence.
		Record registroCabeceraTransaccion = tablaCabeceraTransaccion.findRecordByNumber(0);
		registroCabeceraTransaccion.findFieldByName("CPERIODO").setValue(period);
		registroCabeceraTransaccion.findFieldByNameCreate("NUMERODOCUMENTO").setValue(numberDocument);
		registroCabeceraTransaccion.findFieldByNameCreate("SECUENCIA").setValue(sequenceLong);
		
		String tablasDetalle = (String) pDetail.findFieldByName("TABLADETALLEVIRTUAL").getValue();
		// TABLADETALLEVIRTUAL is a comma-separated list of table names, so A,B gives tables A and
		// B; names are not trimmed, so spaces around commas stay in the names.
		String[] tokens=tablasDetalle.split(",");
		
		for (int i = 0; i < tokens.length; i++) {
			
			String nombreTablaDetalle  = tokens[i];
			Table tablaDetalleTransaccion = pDetail.findTableByName(nombreTablaDetalle);
			
			// Every record of each listed table gets the same document number and period; unlike
			// the header record, no SECUENCIA is written here.
			for(Record registroDetalleTransaccion : tablaDetalleTransaccion.getRecords()) {
				registroDetalleTransaccion.findFieldByNameCreate("NUMDOCVIRTUAL").setValue(numberDocument);
				registroDetalleTransaccion.findFieldByNameCreate("CPERIODO").setValue(period);
				
			}
		}
		
	}

	private void updateSequence(String pointJob, String typeDocument, Long sequenceLong, Integer company, String user,
			Integer branch, String period) throws Exception {
	
		// The key combines the company, point, branch, type and period used to obtain the sequence
		// with DEFAULT_EXPIRY_TIMESTAMP.
		TpointInvencuencaKey typeDocumentKey = new TpointInvencuencaKey(company, pointJob, branch, typeDocument, 
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,period);
		TpointInvencuenca item = (TpointInvencuenca) Helper.getBean(TpointInvencuenca.class, typeDocumentKey);
		
        if(item!=null){
            item.setSecuenciaactual(sequenceLong); 
            Helper.update(item);
            
        } else {
            // The user is shown only in this message and takes no part in the lookup.
            throw new TorravioException("DIB001",
                    "NO EXISTE PUNTO DE TRABAJO {0}, SUCURSAL {1}  ASIGNADA AL USUARIO {2} O  TIPO DE DOCUMENTO {3}, PERIODO {4}",
                    new Object[] { pointJob,branch,user,typeDocument,period});
        }

	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
