/*
 * Annuls a charge on reversal: executeReverse reads the document number from MENSAJE_RVS, fetches
 * the charge through BillingHelper, sets its status to ANNULLED and updates it, while
 * executeNormal returns the detail unchanged.
 */
package com.torravio.billing.maintenance;

import com.torravio.billing.helper.BillingHelper;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.billing.cChar.TcCharge;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ReverseCharge extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		
		return detail;

	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		String numeromsj = (String) detail.findFieldByNameCreate("MENSAJE_RVS").getValue();
		TcCharge tccharge = BillingHelper.getInstance().obtainCharge(numeromsj);
		tccharge.setCestatusdocumento(InventoryStatusType.ANNULLED.getStatus());
		Helper.update(tccharge);
		return detail;

	}

}
