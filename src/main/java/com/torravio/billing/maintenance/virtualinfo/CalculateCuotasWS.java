/*
 * Builds the same 30-day instalment table as CalculaCuotasAmortizacion, but reads TOTALGENERAL as
 * text with commas turned into dots. A first-instalment grace period and an interest-free count
 * with a separate instalment value are handled too, though here both are fixed at zero.
 */
package com.torravio.billing.maintenance.virtualinfo;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

public class CalculateCuotasWS extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		Date campoFecha = null;
		String periodo = "";
		Double total = null;
		Double valCuota = null;
		int i;
		int valorplazo = 0;
		int cuotasSinInteres = 0;
		int plazoGracia = 0;
		Double tasaEfe = 0d;
		Double totint = null;
		Double valCuotai = null;

		Table tdcuotas = new Table("TDCUOTASFACTURA", "tdcuotfact1");
		detail.addTable(tdcuotas);
		/*
		 * Detalles de la factura para cabecera
		 */
		String valpla = detail.findFieldByName("VALORPLAZO").getStringValue();
		valorplazo = Integer.parseInt(valpla);
		String valorsincomas = "";
		Table tcfact = detail.findTableByName("TCFACTURA");
		for (Record registro : tcfact.getRecords()) {
			campoFecha = BeanManager.convertObject(registro.findFieldByName("FFACTURA").getValue(), Date.class);
			valorsincomas = registro.findFieldByName("TOTALGENERAL").getStringValue();
			// "1234,56" becomes "1234.56" before conversion to Double.
			valorsincomas = valorsincomas.replace(",", ".");
			total = BeanManager.convertObject(valorsincomas, Double.class);
			// Runs once per TCFACTURA record, so the term is divided by 30 for each record; with
			// one record, 180 days give 6 instalments.
			valorplazo = valorplazo / 30;
			valCuota = total / valorplazo;
			periodo = registro.findFieldByName("CPERIODO").getStringValue();
		}

		for (i = 0; i < valorplazo; i++) {
			// Only the first instalment is shifted by the grace period; with plazoGracia 0 the
			// date stays the same.
			if (i == 0) {
				campoFecha = BeanManager.convertObject(fechaVencimiento(campoFecha, plazoGracia), Date.class);
			}
			Record register = new Record(i);
			register.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(detail.getCompany());
			register.findFieldByNameCreate("NUMERODOCUMENTO");
			register.findFieldByNameCreate("CUOTA").setValue(i + 1);
			register.findFieldByNameCreate("FDESDE").setValue(ApplicationDates.getDBTimestamp());
			register.findFieldByNameCreate("FVENCIMIENTO").setValue(fechaVencimiento(campoFecha, 30));
			register.findFieldByNameCreate("PAGADOCUOTA").setValue(0);
			// With cuotasSinInteres at 0 this branch is not taken, so every record gets valCuota.
			if (i >= cuotasSinInteres && cuotasSinInteres != 0) {
				register.findFieldByNameCreate("SALDOCUOTA").setValue(valCuotai);
				register.findFieldByNameCreate("VALORCUOTA").setValue(valCuotai);
			} else {
				register.findFieldByNameCreate("SALDOCUOTA").setValue(valCuota);
				register.findFieldByNameCreate("VALORCUOTA").setValue(valCuota);
			}
			register.findFieldByNameCreate("CPERIODO").setValue(periodo);
			tdcuotas.addRecord(register);
			// Advancing by 30 days after each record makes the due dates +30, +60, … from the
			// invoice date.
			campoFecha = BeanManager.convertObject(fechaVencimiento(campoFecha, 30), Date.class);
		}
		return detail;
	}

	/**
	 * Plain day addition; weekends are not adjusted.
	 */
	private Timestamp fechaVencimiento(Date fecha, int dia) throws Exception {
		Dates dates = new Dates(fecha);
		dates.addField(Calendar.DAY_OF_YEAR, dia);
		return dates.getTimestamp();
	}

	/**
	 * Reversal leaves the detail as it is.
	 */
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
