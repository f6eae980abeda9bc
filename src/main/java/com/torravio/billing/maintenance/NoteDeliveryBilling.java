/*
 * Records a delivery note against a bill. executeNormal reads the note's header values from the
 * incoming Detail and saves two header rows for the note. It then walks the TNOTASENTREGA table,
 * saving one note line per record and moving that record's quantity on the matching bill line from
 * the balance still owed to the delivered total. Header rows are written before any line, and
 * every write goes through Helper. obtenerSaldo separately sums the balance still to be delivered
 * across all lines of one bill with a native SQL query.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.billing.Tcdeliverynotesbilling;
import com.torravio.hb.persistence.billing.TcdeliverynotesbillingKey;
import com.torravio.hb.persistence.billing.Tcdeliverynotesbillingid;
import com.torravio.hb.persistence.billing.TcdeliverynotesbillingidKey;
import com.torravio.hb.persistence.billing.Tddeliverynotesbilling;
import com.torravio.hb.persistence.billing.TddeliverynotesbillingKey;
import com.torravio.hb.persistence.billing.cBill.TcBill;
import com.torravio.hb.persistence.billing.cBill.TcBillKey;
import com.torravio.hb.persistence.billing.dBill.TdBill;
import com.torravio.hb.persistence.billing.dBill.TdBillKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * A maintenance command whose normal direction writes the note and adjusts the bill, while the
 * reverse direction changes nothing.
 */
public class NoteDeliveryBilling extends MaintenanceCommand
{
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		// Company and origin branch come from the Detail itself, while every other header value is
		// read by field name.
		Integer company = pDetail.getCompany();
		String numberDocument = pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
		String period = pDetail.findFieldByNameCreate("CPERIODO").getStringValue();
		Integer branch = pDetail.getOriginBranch();
		String pointJob = pDetail.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue();
		String typeDocument = pDetail.findFieldByNameCreate("CTIPODOCUMENTOINVENTARIO").getStringValue();
		pDetail.findFieldByNameCreate("TIPO").getStringValue();

		String cbodega = pDetail.findFieldByNameCreate("CBODEGA").getStringValue();
		Long sequence = pDetail.findFieldByNameCreate("SECUENCIA").getLongValue();
		String cestatus_documento = pDetail.findFieldByNameCreate("CESTATUSDOCUMENTO").getStringValue();
		// The bill number and period name the bill whose lines processDetalle later adjusts, and
		// they are also stored on the note header.
		String numerodocumento_factura = pDetail.findFieldByNameCreate("NUMEROFACTURA").getStringValue();
		String cperiodo_factura = pDetail.findFieldByNameCreate("CPERIODOFACTURA").getStringValue();
		String observaciones = pDetail.findFieldByNameCreate("OBSERVACIONES").getStringValue();

		// The header is saved first, so the lines written by processDetalle follow a note whose
		// header has already been handed to Helper.
		this.tcNotaEntrega(
				company,
				numberDocument, 
				period, 
				branch,
				pointJob, 
				typeDocument, 
				sequence,
				numerodocumento_factura,
				cperiodo_factura,
				cbodega,
				cestatus_documento,
				observaciones);
		
		this.processDetalle(
				pDetail,
				company,
				numberDocument, 
				period,
				numerodocumento_factura,   
				cperiodo_factura,
				typeDocument);
		return pDetail;
	}

	private void tcNotaEntrega( Integer company, 
			String numberDocument, 
			String period, 
			Integer branch, 
			String pointJob,
			String typeDocument, 
			Long sequence, 
			String numerodocumento_factura, 
			String cperiodo_factura,
			String cbodega,
			String cestatus_documento,
			String observaciones)
			
			throws Exception {

		// TCNOTASENTREGAID
		TcdeliverynotesbillingidKey tcnotaidKey = new TcdeliverynotesbillingidKey( company, numberDocument, period);
		// The id row's key has only company, number and period, without the
		// ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP part that the header key carries.
		Tcdeliverynotesbillingid tcnotaid = new Tcdeliverynotesbillingid( tcnotaidKey, branch, pointJob, typeDocument, sequence);
		Helper.save(tcnotaid);

		//TCNOTASENTREGA
		TcdeliverynotesbillingKey tcnotaKey = new TcdeliverynotesbillingKey(company, numberDocument, period, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// The creation date and timestamp come from ApplicationDates at save time, not from the
		// Detail.
		Tcdeliverynotesbilling tcnota = new Tcdeliverynotesbilling(tcnotaKey, branch, pointJob, sequence, numerodocumento_factura, cperiodo_factura, typeDocument, ApplicationDates.getDBDate(), ApplicationDates.getDBTimestamp(), cbodega);
		tcnota.setCestatusdocumento(cestatus_documento);
		tcnota.setObservaciones(observaciones);
		Helper.save(tcnota);
	}

	private void processDetalle( Detail pDetail,
			Integer company, 
			String numberDocument, 
			String period,
			String numerodocumento_factura,   
			String cperiodo_factura,
			String typeDocument)
			
			throws Exception {

		// Each record is one delivered item. Its CCUENTA selects both the note line and the bill
		// line, so two records with the same CCUENTA build the same note line key and adjust the
		// same bill line twice.
		Table tablaDetalleTransaccion = pDetail.findTableByName("TNOTASENTREGA");

		for (Record registroDetalleTransaccion : tablaDetalleTransaccion.getRecords()) {
			
			String ccuenta = registroDetalleTransaccion.findFieldByNameCreate("CCUENTA").getStringValue();
			BigDecimal cantidadAEntregar = registroDetalleTransaccion.findFieldByNameCreate("CANTIDADAENTREGAR").getBigDecimalValue();
			
			//TDNOTASENTREGA
			this.tdNotaEntrega( company,
					numberDocument,
					period,
					ccuenta,
					cantidadAEntregar);
			
			//TDFACTURA
			this.tdFactura( company,
					numerodocumento_factura, 
					cperiodo_factura,
					ccuenta,
					cantidadAEntregar);
		}
	}
	
	private void tdNotaEntrega(Integer company, String numberDocument, String period, String ccuenta, BigDecimal cantidadAEntregar)
			throws Exception {

		//TDNOTASENTREGA
		TddeliverynotesbillingKey tdnotaKey = new TddeliverynotesbillingKey(company, numberDocument, period, ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		// The note line key is the note's company, number and period plus CCUENTA and the default
		// expiry timestamp.
		Tddeliverynotesbilling tdnota = new Tddeliverynotesbilling(tdnotaKey, ApplicationDates.getDBTimestamp());
		tdnota.setCantidad(cantidadAEntregar);
		Helper.save(tdnota);
	}
	
	private void tdFactura(Integer company, String numerodocumento_factura, String cperiodo_factura, String ccuenta, BigDecimal cantidadAEntregar)
			throws Exception {

		TdBillKey tdfacturaKey = new TdBillKey(company, numerodocumento_factura, cperiodo_factura, ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		// The bill line is looked up with the same DEFAULT_EXPIRY_TIMESTAMP key part as the note
		// rows. If no such line exists, the bill is left as it is, but the note line has already
		// been saved.
		TdBill tdfactura = (TdBill) Helper.getBean(TdBill.class, tdfacturaKey);

		if (tdfactura != null) {
			BigDecimal cantidadEntregada = tdfactura.getCantidadentergada();
			BigDecimal saldoPorEntregar = tdfactura.getSaldopor_entregar();
			// For example, delivered 3 and balance 7 with 2 to deliver become delivered 5 and
			// balance 5, so the two values keep the same total.
			tdfactura.setCantidadentergada(cantidadEntregada.add(cantidadAEntregar));
			tdfactura.setSaldopor_entregar(saldoPorEntregar.subtract(cantidadAEntregar));
			Helper.update(tdfactura);
		}
	}
	
	private void tcfactura(Integer company, String numerodocumento_factura, String cperiodo_factura) 
			throws Exception {
		
		BigDecimal saldo = this.obtenerSaldo(company, numerodocumento_factura,  cperiodo_factura);
		
		if (saldo.equals(BigDecimal.ZERO)) {
			TcBillKey tcfacturaKey = new TcBillKey(company, numerodocumento_factura, cperiodo_factura, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			TcBill tcfactura = (TcBill) Helper.getBean(TcBill.class, tcfacturaKey);
			
			if (tcfactura != null) {
				Helper.update(tcfactura);
			}
		}
	}
	

	/**
	 * Sums SALDOPOR_ENTREGAR over the lines of one bill, matching on company, document number and
	 * period, with the three named parameters bound in obtenerSaldo.
	 */
	private static final String SQL_SALDOPORENTREGAR = "select sum(fd.SALDOPOR_ENTREGAR) "
			+ "from TDFACTURA fd where "
			+ "fd.CPERSONA_COMPANIA = :vcompany "
			+ "and fd.NUMERODOCUMENTO = :vnumerodocumento "
			+ "and fd.CPERIODO = :vperiodo "
			+ "and fd.FHASTA = fncfhasta";
	
	/**
	 * An aggregate without GROUP BY always yields exactly one row, so the single next() call lands
	 * on it. A bill with no matching lines sums to SQL NULL, which is returned as zero.
	 */
	public BigDecimal obtenerSaldo(Integer company, String numerodocumento, String cperiodo) {
		SQLQuery query = Helper.getSession().createSQLQuery(SQL_SALDOPORENTREGAR);
		query.setInteger("vcompany", company);
		query.setString("vnumerodocumento", numerodocumento);
		query.setString("vperiodo", cperiodo);
		ScrollableResults resultado = query.scroll();
		BigDecimal saldo = BigDecimal.ZERO;
		resultado.next();
		saldo = (BigDecimal) resultado.get(0);
		// The cursor is closed before returning so the scroll does not stay open on the session.
		resultado.close();
		return saldo == null ? BigDecimal.ZERO : saldo;
    }
	
	/**
	 * Nothing is undone here: saved note rows and adjusted bill quantities stay as they are, and
	 * the Detail is returned unchanged.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
