/*
 * Closes a cash opening record. The opening identified by NUMERODOCUMENTO_APERTURA and
 * CPERIODO_APERTURA takes the closing document's number and period from NUMERODOCUMENTO and
 * CPERIODO, and its status is set to closed. When no current opening matches, nothing changes;
 * executeReverse returns the detail unchanged.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.billing.charges.Tcopeningbox;
import com.torravio.hb.persistence.billing.charges.TcopeningboxKey;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class UpdateStatusOpeningBox extends MaintenanceCommand{

	public Detail executeNormal(Detail pDetail) throws Exception {
		
		Integer company=pDetail.getCompany();
		String numberDocument=pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
		String period=pDetail.findFieldByNameCreate("CPERIODO").getStringValue();
		String numberDocumentOpening=pDetail.findFieldByName("NUMERODOCUMENTO_APERTURA").getStringValue();
		String periodOpening=pDetail.findFieldByName("CPERIODO_APERTURA").getStringValue();
		TcopeningboxKey tcopeningKey=new TcopeningboxKey(company,numberDocumentOpening,periodOpening,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tcopeningbox tcopening=(Tcopeningbox)Helper.getBean(Tcopeningbox.class, tcopeningKey);
		
		// Closing number, period and closed status are written in a single update, which links the
		// opening to the document that closes it.
		if(tcopening!=null){
			tcopening.setNumerodocumento_cierre(numberDocument);
			tcopening.setCperiodo_cierre(period);
			tcopening.setCestatusdocumento(InventoryStatusType.CLOSED.getStatus());
			Helper.update(tcopening);
		}
		
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
