/*
 * Assigns a delivery-note document number to a transaction and records its sequence.
 * processDocument gets the current sequence from ItemsHelper for the note type, origin branch,
 * point and period, and builds a dash-separated number from them. updateSequence saves that
 * sequence on the matching TpointInvencuenca row. processTypeDocument then writes the number,
 * period and sequence into the detail and the first header record. Because the row is saved first,
 * a missing point row stops the command with DIB001 before any detail field is set.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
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
 * Clase de la lógica del mantenimiento de la solicitud de documento para el tipo de documento notas de entrega.
 */
public class SolicitudDocumentTypeDeliveryNotes extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	public Detail executeNormal(Detail pDetail) throws Exception {

		processDocument(pDetail);

		return pDetail;
	}

	private void processDocument(Detail pDetail) throws Exception {

		Integer company = pDetail.getCompany();
		String user = pDetail.getUser();
		// Both fields are read with findFieldByName rather than the creating variant and are cast
		// directly to String.
		String typeDocument = (String) pDetail.findFieldByName("CTIPONOTA").getValue();
		String pointJob = (String) pDetail.findFieldByName("CPUNTONOTA").getValue();
		Integer branch = pDetail.getOriginBranch();
		// The period is the first four characters of the accounting date's string form; it feeds
		// both the sequence lookup and the row key.
		String period = pDetail.getAccountingDate().toString().substring(0, 4);

		Long sequenceLong = ItemsHelper.getInstance().obtainCurrentSequenceDocument(typeDocument, branch, pointJob,
				company, period);
		String sequenceString = sequenceLong.toString();
		// Zero-pads to nine digits, so 42 becomes 000000042; with ten or more digits the count is
		// not positive, StringUtils.repeat returns an empty string and the value is kept whole.
		String sequenceDocument = StringUtils.repeat("0", 9 - sequenceString.length()).concat(sequenceString);
		// With type NE, branch 5, point 001 and sequence 42 this gives NE-5-001-000000042; the
		// branch is an Integer, so MessageFormat applies locale grouping, for example 1234 becomes
		// 1,234 under an English locale.
		String numberDocument = MessageFormat.format("{0}-{1}-{2}-{3}", typeDocument, branch, pointJob,
				sequenceDocument);

		//setear la secuencia actual 
		updateSequence(pointJob, typeDocument, sequenceLong, company, user, branch, period);

		//procesar el numero de documento del cabecera de la transacción
		processTypeDocument(pDetail, numberDocument, period, sequenceLong);
	}

	private void processTypeDocument(Detail pDetail, String numberDocument, String period, Long sequenceLong) {

		// TABLACABECERANOTENTREGA names the header table; only its first record, number 0,
		// receives the values.
		String nombreTablaCabecera = (String) pDetail.findFieldByName("TABLACABECERANOTENTREGA")
				.getValue();
		Table tablaCabeceraTransaccion = pDetail.findTableByName(nombreTablaCabecera);

		//setear el numero de documento del tipo de documento
		pDetail.findFieldByNameCreate("NUMDOCNOTA").setValue(numberDocument);

		Record registroCabeceraTransaccion = tablaCabeceraTransaccion.findRecordByNumber(0);
		registroCabeceraTransaccion.findFieldByName("CPERIODO").setValue(period);
		registroCabeceraTransaccion.findFieldByNameCreate("NUMERODOCUMENTO_NOTAENTREGA").setValue(
				numberDocument);
		registroCabeceraTransaccion.findFieldByNameCreate("SECUENCIA").setValue(sequenceLong);

	}

	private void updateSequence(String pointJob, String typeDocument, Long sequenceLong, Integer company, String user,
			Integer branch, String period) throws Exception {

		// The key uses the same company, point, branch, type and period that produced the
		// sequence, plus DEFAULT_EXPIRY_TIMESTAMP.
		TpointInvencuencaKey typeDocumentKey = new TpointInvencuencaKey(company, pointJob, branch, typeDocument,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, period);
		TpointInvencuenca item = (TpointInvencuenca) Helper.getBean(TpointInvencuenca.class, typeDocumentKey);

		if (item != null) {
			item.setSecuenciaactual(sequenceLong);
			Helper.update(item);

		} else {
			// The user appears only in this message and is not part of the key.
			throw new TorravioException("DIB001", "NO EXISTE PUNTO DE TRABAJO {0}, SUCURSAL {1}  ASIGNADA AL USUARIO {2} O  TIPO DE DOCUMENTO {3}, PERIODO {4}", new Object[]{
					pointJob,branch,user,typeDocument,period });
		}

	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
