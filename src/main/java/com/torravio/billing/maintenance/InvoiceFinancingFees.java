/*
 * When the NUMSOLICITUD field is not "-1", this command marks the credit request as status "003"
 * and saves one new quota bill row for each record of the TDSOLICITUDCUOTAS table. Each quota row
 * starts fully unpaid: for the total, capital, interest and charges, the value and the balance are
 * equal and the paid amount is zero. The credit request is keyed by NUMSOLICITUD and the quota
 * rows by NUMERODOCUMENTO, with CPERIODO shared by both. Reversal leaves everything as it is.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill;
import com.torravio.hb.persistence.billing.dQuBill.TdQuotaBillKey;
import com.torravio.hb.persistence.billing.solcre.Tcsolicitudecredit;
import com.torravio.hb.persistence.billing.solcre.TcsolicitudecreditKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;

public class InvoiceFinancingFees extends MaintenanceCommand {

	public Detail executeNormal(Detail pDetail) throws Exception {
		Integer company = pDetail.getCompany();
		// This value keys the quota rows, while NUMSOLICITUD keys the credit request, so the two
		// can differ.
		String numberDocument = pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
		
		String numerodocumento = pDetail.findFieldByNameCreate("NUMSOLICITUD").getStringValue();
		// A value of "-1" skips both the status update and the quota creation, and the detail is
		// returned unchanged; a null value does not match, so it proceeds.
		if (!"-1".equals(numerodocumento)) {
			String period = pDetail.findFieldByNameCreate("CPERIODO").getStringValue();

			
			//Actualiza estatus del documento
			TcsolicitudecreditKey tcSolicitudeCreditKey = new TcsolicitudecreditKey(company, numerodocumento, period,
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			// The request is looked up by company, number, period and
			// ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, so only the row carrying that expiry is
			// changed.
			Tcsolicitudecredit tcSolicitudeCredit = (Tcsolicitudecredit) Helper.getBean(Tcsolicitudecredit.class,
					tcSolicitudeCreditKey);

			tcSolicitudeCredit.setCestatusdocumento("003");
			Helper.update(tcSolicitudeCredit);
			
			
			/////Crea registros de cuotas////////
			Table tdsolicitudcuotas = pDetail.findTableByName("TDSOLICITUDCUOTAS");

			// One quota row is saved per record, so an empty table saves none.
			for (Record rsolicitudcuotas : tdsolicitudcuotas.getRecords()) {
				Integer numcuota = rsolicitudcuotas.findFieldByName("NUMCUOTA").getIntegerValue();

				BigDecimal acciones = BigDecimal.ZERO;

				BigDecimal capital = rsolicitudcuotas.findFieldByName("CAPITAL").getBigDecimalValue();
				BigDecimal capitalreducido = rsolicitudcuotas.findFieldByName("CAPITALREDUCIDO").getBigDecimalValue();
				BigDecimal cargo = rsolicitudcuotas.findFieldByName("CARGO").getBigDecimalValue();
				BigDecimal interes = rsolicitudcuotas.findFieldByName("INTERES").getBigDecimalValue();
				BigDecimal seguro = rsolicitudcuotas.findFieldByName("SEGURO").getBigDecimalValue();
				BigDecimal comision = rsolicitudcuotas.findFieldByName("COMISION").getBigDecimalValue();

				BigDecimal tcuota = rsolicitudcuotas.findFieldByName("TOTALCUOTA").getBigDecimalValue();
				// Charges are the sum of three amounts; for example, cargo 10, comision 2 and
				// seguro 1.5 give 13.5 as both the charge value and the charge balance.
				BigDecimal totalalcargos = (cargo.add((comision.add(seguro))));

				String fvencimientoc = rsolicitudcuotas.findFieldByNameCreate("FVENCIMIENTO").getStringValue();
				// The due date arrives as a string and is converted to java.sql.Date for the quota
				// constructor.
				Date fechavc = BeanManager.convertObject(fvencimientoc, Date.class);
				
				TdQuotaBillKey tdQuotaBillKey = new TdQuotaBillKey(company, numberDocument, numcuota,
						ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, period);
				// The second argument is the due date, and the third is the current database
				// timestamp.
				TdQuotaBill  tdQuotaBill = new TdQuotaBill(tdQuotaBillKey, fechavc, ApplicationDates.getDBTimestamp());
				// For example, TOTALCUOTA 113.5 gives valorcuota 113.5, pagadocuota 0 and
				// saldocuota 113.5; capital, interest and charges follow the same pattern.
				tdQuotaBill.setValorcuota(tcuota);
				tdQuotaBill.setPagadocuota(BigDecimal.ZERO);
				tdQuotaBill.setSaldocuota(tcuota);
				tdQuotaBill.setValorcapital(capital);
				tdQuotaBill.setPagadocapital(BigDecimal.ZERO);
				tdQuotaBill.setSaldocapital(capital);
				tdQuotaBill.setValorinteres(interes);
				tdQuotaBill.setPagadointeres(BigDecimal.ZERO);
				tdQuotaBill.setSaldointeres(interes);
				tdQuotaBill.setValorcargos(totalalcargos);
				tdQuotaBill.setPagadocargos(BigDecimal.ZERO);
				tdQuotaBill.setSaldocargos(totalalcargos);
				Helper.save(tdQuotaBill);
				
			}
		}

		return pDetail;

	}

	/**
	 * No status or quota row is undone here.
	 */
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;

	}

}
