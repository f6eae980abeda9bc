/*
 * Builds the TDCUOTASFACTURA table of invoice instalments from the request detail. For any invoice
 * type other than "CREDITO" it adds one row per TCFACTURA record, due VALORPLAZO days after
 * FECHAENTRADA and worth the record's TOTALGENERAL. For credit invoices it copies each
 * TDSOLICITUDCREDITOCUOTAS row, with its own due date and TOTALCUOTA. If VALORENTRADA is positive,
 * an extra entry-payment row comes first. fechaVencimiento does the day arithmetic for both
 * branches, and executeReverse returns the detail unchanged.
 */
package com.torravio.billing.maintenance.electrobahia;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Llena la tabla de cuotas de la factura; si la factura es de crédito, las cuotas se toman de la solicitud de crédito
 * 
 */
public class CalculateQuotaWS extends MaintenanceCommand {
	private static final String FECHAENTRADA = "FECHAENTRADA";

	
	/**
	 * VALORENTRADA, TIPOFACTURA and VALORPLAZO must exist, since findFieldByName results are
	 * dereferenced directly. VALORPLAZO must parse as an integer.
	 */
	public Detail executeNormal(Detail detail) throws Exception {
		detail.findFieldByNameCreate("NUMSOLICITUD").getStringValue();
		BigDecimal valorEntrada =detail.findFieldByName("VALORENTRADA").getBigDecimalValue();
		int valorplazo=0;
		Date campoFecha=null;
		if (!detail.findFieldByName("TIPOFACTURA").getStringValue().equals("CREDITO")){
			String periodo ="";
			Double total = null;
			Double valCuota = null;
			int cuotasSinInteres = 0;
			int plazoGracia = 0;
			Double totint = 0.0;
			Double valCuotai = null;
			
			Table table =new Table("TDCUOTASFACTURA","tdcuotfact1");
			detail.addTable(table);
			String valpla = detail.findFieldByName("VALORPLAZO").getStringValue();
			valorplazo =Integer.parseInt(valpla);
			Table tcfact = detail.findTableByName("TCFACTURA");
			for (Record registro :tcfact.getRecords()){
			// The due date is the same for every record: the entry date plus VALORPLAZO days, so
			// "30" puts it 30 days after FECHAENTRADA.
			campoFecha =BeanManager.convertObject(detail.findFieldByNameCreate(FECHAENTRADA).getValue(),Date.class);
			campoFecha = BeanManager.convertObject(fechaVencimiento(campoFecha,valorplazo),Date.class);
			total = BeanManager.convertObject(registro.findFieldByName("TOTALGENERAL").getValue(),Double.class);
			periodo = registro.findFieldByName("CPERIODO").getStringValue();
			// Every row in this branch gets CUOTA 0, and the full total is both the instalment
			// value and the balance, with nothing paid.
			Record register =new Record(0);
            register.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(detail.getCompany());
            register.findFieldByNameCreate("NUMERODOCUMENTO");
            register.findFieldByNameCreate("CUOTA").setValue(0);
            register.findFieldByNameCreate("FDESDE").setValue(ApplicationDates.getDBTimestamp());
            register.findFieldByNameCreate("FVENCIMIENTO").setValue(campoFecha);
            register.findFieldByNameCreate("PAGADOCUOTA").setValue(0);
            register.findFieldByNameCreate("SALDOCUOTA").setValue(total);
            register.findFieldByNameCreate("VALORCUOTA").setValue(total);
            register.findFieldByNameCreate("CPERIODO").setValue(periodo);
			table.addRecord(register);
			}
		
					
					
		}else{
			// The credit branch needs a TDSOLICITUDCREDITOCUOTAS table on the detail; its absence
			// throws when the loop starts.
			Table tablaSolicitudCuotas = detail.findTableByName("TDSOLICITUDCREDITOCUOTAS");
			Table tablaCuotasFactura =new Table("TDCUOTASFACTURA","tdcuotfact1");
			detail.addTable(tablaCuotasFactura);
			String valpla = detail.findFieldByName("VALORPLAZO").getStringValue();
			valorplazo =Integer.parseInt(valpla);
			// Only the entry-payment row uses this computed date; the copied instalments keep
			// their own FVENCIMIENTO.
			campoFecha =BeanManager.convertObject(detail.findFieldByNameCreate(FECHAENTRADA).getValue(),Date.class);
			campoFecha = BeanManager.convertObject(fechaVencimiento(campoFecha,valorplazo),Date.class);
			//si hay valor de entrada lo agrego en la tabla de cuota de la factura
			int i=0;
			
			for (Record registroSolicitud:tablaSolicitudCuotas.getRecords()){
				// The check i==0 makes the entry row appear once, before the first instalment, and
				// also moves the numbering up. With VALORENTRADA 100 and three request rows, the
				// rows are CUOTA 0 (100), then 1, 2 and 3. With no entry value they are 0, 1 and
				// 2. With an empty request table, no row is added, not even the entry row.
				if (valorEntrada.compareTo(BigDecimal.ZERO)>0 && i==0){
					//record con el valor de entrada
					Record register =new Record();
					register.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(detail.getCompany());
					register.findFieldByNameCreate("NUMERODOCUMENTO");
					register.findFieldByNameCreate("FDESDE").setValue(ApplicationDates.getDBTimestamp());
					// CPERIODO takes the first four characters of the accounting date's text form.
					register.findFieldByNameCreate("CPERIODO").setValue(detail.getAccountingDate().toString().substring(0, 4));
					register.findFieldByNameCreate("CUOTA").setValue(BigDecimal.ZERO);
					register.findFieldByNameCreate("SALDOCUOTA").setValue(valorEntrada);
					register.findFieldByNameCreate("PAGADOCUOTA").setValue(BigDecimal.ZERO);
					register.findFieldByNameCreate("FVENCIMIENTO").setValue(campoFecha);
					register.findFieldByNameCreate("VALORCUOTA").setValue(valorEntrada);
					tablaCuotasFactura.addRecord(register);
					i++;
				}
				
				Record register =new Record();
				register.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(detail.getCompany());
				register.findFieldByNameCreate("NUMERODOCUMENTO");
				register.findFieldByNameCreate("FDESDE").setValue(ApplicationDates.getDBTimestamp());
				register.findFieldByNameCreate("CPERIODO").setValue(detail.getAccountingDate().toString().substring(0, 4));
				register.findFieldByNameCreate("CUOTA").setValue(i);
				// The request's due date is converted to a Timestamp, while the entry row keeps
				// the java.sql.Date built above.
				register.findFieldByNameCreate("FVENCIMIENTO").setValue(BeanManager.convertObject(registroSolicitud.findFieldByName("FVENCIMIENTO").getValue(),Timestamp.class));
				register.findFieldByNameCreate("SALDOCUOTA").setValue(registroSolicitud.findFieldByName("TOTALCUOTA").getBigDecimalValue());
				register.findFieldByNameCreate("PAGADOCUOTA").setValue(BigDecimal.ZERO);
				register.findFieldByNameCreate("VALORCUOTA").setValue(registroSolicitud.findFieldByName("TOTALCUOTA").getBigDecimalValue());
				tablaCuotasFactura.addRecord(register);
				i++;
				
			}
			
		}
		
		return detail;
	}

	/**
	 * Suma a la fecha el número de días indicado.
	 * 
	 * @param fecha 
	 * @param dia 
	 * @return
	 * @throws Exception
	 */
	private Timestamp fechaVencimiento(Date fecha,int dia) throws Exception {
		// Adding to DAY_OF_YEAR rolls over into later months and years as the calendar handles it,
		// and a negative count moves the date back.
		Dates dates =new Dates(fecha);
		dates.addField(Calendar.DAY_OF_YEAR, dia);
		return dates.getTimestamp();
	}

	public Detail executeReverse(Detail detail) throws Exception {

		return detail;
	}
}
