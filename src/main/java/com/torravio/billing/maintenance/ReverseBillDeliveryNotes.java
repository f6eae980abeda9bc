/*
 * Annuls a delivery-note bill on reversal: executeReverse takes the document number from
 * MENSAJE_RVS, looks up the bill through BillingHelper and updates it with ANNULLED status, while
 * executeNormal returns the detail unchanged.
 */
package com.torravio.billing.maintenance;

import com.torravio.billing.helper.BillingHelper;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.billing.cBill.TcBill;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ReverseBillDeliveryNotes extends MaintenanceCommand {

	
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		
		return detail;

	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		String numeromsj = (String) detail.findFieldByNameCreate("MENSAJE_RVS").getValue();
		TcBill tcbill = BillingHelper.getInstance().obtainBillingDeliveyNotes(numeromsj);
		tcbill.setCestatusdocumento(InventoryStatusType.ANNULLED.getStatus());
		Helper.update(tcbill);
		return detail;
	}

}
