/*
 * Sets a delivery note's status to the code of InventoryStatusType.BAGGAGE. The note is found by
 * company, NUMDOCNOTAENTREGA, the year of the accounting date and the default expiry timestamp.
 * Reversal changes nothing.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.inventory.cdlNt.TcdelNote;
import com.torravio.hb.persistence.inventory.cdlNt.TcdelNoteKey;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ModifyStatus extends MaintenanceCommand {
 
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		// Pending changes in the transaction are flushed before the note is loaded.
		Helper.flushTransaction();
		Integer compania = detail.getCompany();
		String numdocumento = (String) detail.findFieldByNameCreate("NUMDOCNOTAENTREGA").getValue();
				
		// The period is the first four characters of the date's text; a date printed as yyyy-MM-dd
		// yields its year.
		String periodo = detail.getAccountingDate().toString().substring(0, 4);
		modifyStatus(numdocumento,periodo,compania);
		return detail;
	}
	
	/**
	 * Cambia el estatus de la  nota de entrega
	 * @param numdocumento
	 * @param periodo
	 * @param compania
	 * @throws Exception
	 */
	private void modifyStatus(String numdocumento, String periodo, Integer compania)throws Exception{
		TcdelNoteKey tnotakey = new TcdelNoteKey(compania,numdocumento,periodo,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		TcdelNote tnota = (TcdelNote) Helper.getBean(TcdelNote.class, tnotakey);
		tnota.setCestatusdocumento(InventoryStatusType.BAGGAGE.getStatus());	
		Helper.update(tnota);		
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
