/*
 * When UPDATEDOCUMENTO is "1", sets a delivery note's status to "012" and copies NUMERODOCUMENTO
 * into GENERANUMDOC. The note is loaded by company, its number and period, the reference
 * document's type, number and period, and the current expiry timestamp. Any other flag value
 * returns the detail unchanged, as does executeReverse.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.billing.Tcdeliverynotesgeneral;
import com.torravio.hb.persistence.billing.TcdeliverynotesgeneralKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class UpdateStatusDocumentos extends MaintenanceCommand{
	public Detail executeNormal(Detail pDetail) throws Exception {

		Integer company=pDetail.getCompany();
		String DOC=pDetail.findFieldByName("UPDATEDOCUMENTO").getStringValue();
		if("1".equals(DOC)){
		String NUMERODOCUMENTO=pDetail.findFieldByName("NUMERODOCUMENTO").getStringValue();
		String NotaEntrega=pDetail.findFieldByName("NUMERODOCUMENTONOTAENTREGA").getStringValue();
		String periodo=pDetail.findFieldByName("PERIODONOTAENTREGA").getStringValue();
		String numerorefencia=pDetail.findFieldByName("NUMERODOCUMENTO_REFERENCIA").getStringValue();
		String periodorefencia=pDetail.findFieldByName("PERIODO_REFERENCIA").getStringValue();
		String tipodocreferencia=pDetail.findFieldByName("TIPODOC_REFERENCIA").getStringValue();
		// All seven key parts must match one current record for the note to be loaded.
		TcdeliverynotesgeneralKey tcnotaentregakey=new TcdeliverynotesgeneralKey(company,NotaEntrega,periodo,tipodocreferencia,numerorefencia,periodorefencia,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tcdeliverynotesgeneral tcnotaentrega=(Tcdeliverynotesgeneral)Helper.getBean(Tcdeliverynotesgeneral.class,tcnotaentregakey);
		tcnotaentrega.setCestatusdocumento("012");
		Helper.update(tcnotaentrega);
		// GENERANUMDOC receives the document number only after the status update has been issued.
		pDetail.findFieldByName("GENERANUMDOC").setValue(NUMERODOCUMENTO);
		}
		return pDetail;
	}
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
}
