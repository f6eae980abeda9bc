/*
 * Builds a TDCUOTASFACTURA table for an invoice. VALORPLAZO is read as a term in days and split
 * into 30-day instalments of equal Double value. Due dates step 30 days from the TCFACTURA invoice
 * date, with no weekend adjustment.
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

public class CalculaCuotasAmortizacion extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Date campoFecha = null;
		String periodo = "";
		Double total = null;
		Double valCuota = null;
		int i;

		int valorplazo = 0;
		Table detalleCuotas;

		detalleCuotas = new Table("TDCUOTASFACTURA", "tdcuotfact1");
		pDetail.addTable(detalleCuotas);
		
		/*
		 * Detalles de la factura para cabecera
		 */
		String valpla = pDetail.findFieldByName("VALORPLAZO").getStringValue();
		// A non-numeric VALORPLAZO throws NumberFormatException here.
		valorplazo = Integer.parseInt(valpla);

		Table tcfact = pDetail.findTableByName("TCFACTURA");
		for (Record registro : tcfact.getRecords()) {
			campoFecha = BeanManager.convertObject(registro
					.findFieldByName("FFACTURA").getValue(), Date.class);
			total = BeanManager.convertObject(registro
					.findFieldByName("TOTALGENERAL").getValue(), Double.class);
			periodo = registro.findFieldByName("CPERIODO").getStringValue();
		}

		// Integer division truncates: 95 days gives 3 instalments, and under 30 gives 0, so no
		// instalment records are created.
		valorplazo = valorplazo / 30;
		// Double arithmetic with no rounding: 100/3 gives 33.333… for every instalment; dividing
		// by 0 yields Infinity rather than an exception.
		valCuota = total / valorplazo;
		for (i = 0; i < valorplazo; i++) {
			Record register = new Record(i);
			register.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(
					pDetail.getCompany());
			register.findFieldByNameCreate("NUMERODOCUMENTO");
			register.findFieldByNameCreate("CUOTA").setValue(i+1);
			register.findFieldByNameCreate("FDESDE").setValue(
					ApplicationDates.getDBTimestamp());
			// The due date is 30 days after campoFecha, which then advances 30 days, so
			// instalments fall due at +30, +60, +90 days from the invoice date.
			register.findFieldByNameCreate("FVENCIMIENTO").setValue(fechaVencimiento(campoFecha, 30));
			register.findFieldByNameCreate("VALORCUOTA").setValue(valCuota);
			register.findFieldByNameCreate("PAGADOCUOTA").setValue(0);
			register.findFieldByNameCreate("SALDOCUOTA").setValue(valCuota);
			register.findFieldByNameCreate("CPERIODO").setValue(periodo);
			detalleCuotas.addRecord(register);
			campoFecha = BeanManager.convertObject(fechaVencimiento(
					campoFecha, 30), Date.class);
		}

		return pDetail;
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
	public Detail executeReverse(Detail pDetail) throws Exception {
		
		return pDetail;
	}
}
