/*
 * Records a collection paid by retentions. executeNormal first saves a collection header, as an id
 * row plus a TcCharge of class RET, built from the detail's fields. It then walks the TRETENCION
 * table. For each invoice row with a positive TOTAL, the invoice's open quota balance must cover
 * TOTAL; otherwise a PAU001 exception stops the run. Positive VALORRI and VALORRF amounts each
 * become a charge detail and a matching payment-form row, the invoice is marked RETENTIONCHARGED,
 * and TOTAL is applied to its open quotas. Every key uses DEFAULT_EXPIRY_TIMESTAMP as its validity
 * date, and the reverse path changes nothing.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.billing.cBill.TcBill;
import com.torravio.hb.persistence.billing.cBill.TcBillKey;
import com.torravio.hb.persistence.billing.cChar.TcCharge;
import com.torravio.hb.persistence.billing.cChar.TcChargeKey;
import com.torravio.hb.persistence.billing.cChar.TcChargeid;
import com.torravio.hb.persistence.billing.cChar.TcChargeidKey;
import com.torravio.hb.persistence.billing.dChar.TdCharge;
import com.torravio.hb.persistence.billing.dChar.TdChargeKey;
import com.torravio.hb.persistence.billing.dCharPa.TdChargePay;
import com.torravio.hb.persistence.billing.dCharPa.TdChargePayKey;
import com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill;
import com.torravio.hb.persistence.billing.dQuBill.TdQuotaBillKey;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.List;

public class ChargeClientsRetention extends MaintenanceCommand {
	/**
	 * Sums the remaining balance of every quota of one invoice; the sum is null when the invoice
	 * has no quota rows.
	 */
	private static final String HQL_SALDOCUOTAS = "select sum(fc.saldocuota) as saldocuota from com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill fc where fc.pk.fhasta = :vfhasta and fc.pk.cpersona_compania = :vcpersona_compania and fc.pk.numerodocumento = :vnumerodocumento and fc.pk.cperiodo = :vcperiodo";
	/**
	 * Returns quota number and value only for quotas that still have a positive balance, with no
	 * ORDER BY, so rows come back in whatever order the query yields.
	 */
	private static final String HQL_CUOTAS = "select fc.pk.cuota,fc.valorcuota from com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill fc where fc.pk.fhasta = :vfhasta and fc.pk.cpersona_compania = :vcpersona_compania and fc.pk.numerodocumento = :vnumerodocumento and fc.pk.cperiodo = :vcperiodo and fc.saldocuota > 0";
	/**
	 * Lowest quota number of the invoice, whether or not that quota is still open; the retention
	 * detail rows are all filed against it.
	 */
	private static final String NUM_CUOTA = "select min(d.pk.cuota) from com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill d " +
			"where d.pk.cpersona_compania = :vcpersona_compania " +
			"and d.pk.numerodocumento = :vnumerodocumento " +
			"and d.pk.fhasta = :vfhasta and d.pk.cperiodo = :vcperiodo";

	/**
	 * Reads the header fields with findFieldByNameCreate, so a field absent from the detail is
	 * created rather than looked up as missing.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {

		Integer company = pDetail.getCompany();
		String numberDocument = pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
		String period = pDetail.findFieldByNameCreate("CPERIODO").getStringValue();
		Integer branch = pDetail.getOriginBranch();
		String pointJob = pDetail.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue();
		String typeDocument = pDetail.findFieldByNameCreate("CTIPODOCUMENTOINVENTARIO").getStringValue();
		String user = pDetail.findFieldByNameCreate("CUSUARIO").getStringValue();
		Long sequence = pDetail.findFieldByNameCreate("SECUENCIA").getLongValue();
		String observaciones =  pDetail.findFieldByNameCreate("OBSERVACIONES").getStringValue();
		String ccuenta_cliente =  pDetail.findFieldByNameCreate("CCUENTA_CLIENTE").getStringValue();
		BigDecimal valorCobro =  pDetail.findFieldByNameCreate("VALORCOBRO").getBigDecimalValue();
		// The header is saved before any detail row, so the collection exists under this document
		// number and period when processDetail adds its details.
		tcCobros(company, numberDocument, period, branch, pointJob, sequence, typeDocument, ccuenta_cliente, user, observaciones, valorCobro);
		processDetail(pDetail, company, numberDocument, period);

		return pDetail;
	}

	/**
	 * Rows with an empty invoice number or a TOTAL of zero or less are skipped without error; a
	 * row whose TOTAL exceeds the invoice balance throws and ends the loop.
	 */
	private void processDetail(Detail pDetail, Integer company, String numberDocument, String period) throws Exception {
		boolean pagoretencion = false;
		Table tablaDetalle = pDetail.findTableByName("TRETENCION");
		// One counter for the whole table, starting at 1 and increased after each saved amount, so
		// the charge detail and payment-form row of one amount share a key. Example: row one with
		// VALORRI and VALORRF uses 1 and 2; row two with only VALORRF uses 3.
		Long secuencia = 1L;
		for (Record registroDetalle : tablaDetalle.getRecords()) {
			pagoretencion = false;
			String numerodocumento_factura = registroDetalle.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
			String cperiodo_factura = registroDetalle.findFieldByNameCreate("CPERIODO").getStringValue();
			BigDecimal totalRI = registroDetalle.findFieldByNameCreate("VALORRI").getBigDecimalValue();
			BigDecimal totalRF = registroDetalle.findFieldByNameCreate("VALORRF").getBigDecimalValue();
			String numeroretencion = registroDetalle.findFieldByNameCreate("NUMERORETENCION").getStringValue();
			String autorizacionretencion = registroDetalle.findFieldByNameCreate("AUTORIZACIONRETENCION").getStringValue();
			BigDecimal total = registroDetalle.findFieldByNameCreate("TOTAL").getBigDecimalValue();
			if (!"".equals(numerodocumento_factura)){	
				if(total.compareTo(BigDecimal.ZERO)>0){
					//saldo de cuotas factura
					BigDecimal balanceCuotas = obtainBalanceCuotas(company, numerodocumento_factura, cperiodo_factura);
					// Passing this check also ensures the invoice has quota rows, since an empty
					// sum is returned as zero, so the minimum quota number below is found.
					if(balanceCuotas.compareTo(total) >= 0 ){
						Integer numCuota = obtainNumCuotaRet(company, numerodocumento_factura, cperiodo_factura);
						if(totalRI.compareTo(BigDecimal.ZERO)> 0){
							// Income retention goes in as charge detail plus payment form REI,
							// both with the same sequence.
							tdCobros(company, numberDocument, period, numerodocumento_factura, cperiodo_factura, numCuota, totalRI, secuencia);
							tdformaspago(pDetail, company, numberDocument, period, totalRI, "REI", numeroretencion, autorizacionretencion,secuencia, numerodocumento_factura,cperiodo_factura);
							secuencia++;
							pagoretencion = true;
						}
						// Same pairing for VALORRF under payment form REF; each amount is tested
						// on its own, so a row may produce zero, one or two pairs.
						if(totalRF.compareTo(BigDecimal.ZERO)> 0){
							tdCobros(company, numberDocument, period, numerodocumento_factura, cperiodo_factura, numCuota, totalRF, secuencia);
							tdformaspago(pDetail, company, numberDocument, period, totalRF, "REF", numeroretencion, autorizacionretencion,secuencia, numerodocumento_factura,cperiodo_factura);
							secuencia++;
							pagoretencion = true;
						}
						// update statusbilling
						if(pagoretencion){
							// The status is changed only when at least one amount was saved, but
							// the quota update that follows runs for every row that passed the
							// balance check.
							updateStatusBilling(company, numerodocumento_factura, cperiodo_factura);
						}
						//update cuotas factura
						updateCuotasFactura(company,numerodocumento_factura, cperiodo_factura, total);
					}else{
						// Balance and total are shown with two decimals in the message.
						throw new TorravioException("PAU001","LA FACTURA {0} CON PERIODO {1} ES DE {2} Y LAS RETENCIONES ES DE {3} NO SE PUEDE EJECUTAR LA TRANSACCION",
								new Object[] {numerodocumento_factura,cperiodo_factura,balanceCuotas.setScale(2),total.setScale(2)});
					}
				}
			}
		}				

	}


	/**
	 * Applies TOTAL to each open quota in turn: a quota whose balance fits within what is left is
	 * paid off completely, and the remainder moves on. Example with TOTAL 50: a quota of 30
	 * becomes paid +30, balance 0, leaving 20; the next quota of 40 becomes paid +20, balance 20,
	 * leaving 0. Later quotas then receive zero and are saved unchanged.
	 */
	private void updateCuotasFactura(Integer company, String numerodocumento_factura, String cperiodo_factura, BigDecimal total) throws Exception{
		List<Object[]> listaCuotas = obtainCuotas(company,numerodocumento_factura,cperiodo_factura);
		for(Object[] datoslistaCuotas : listaCuotas){
			// Column 0 of the projection is the quota number; column 1, the quota value, is not
			// used here.
			Integer numero_cuota = (Integer)datoslistaCuotas[0];
			TdQuotaBillKey tdcuotasKey = new TdQuotaBillKey(company, numerodocumento_factura, numero_cuota, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cperiodo_factura);
			TdQuotaBill tdcuotas = (TdQuotaBill)Helper.getBean(TdQuotaBill.class, tdcuotasKey);
			BigDecimal pagadoCuota = BigDecimal.ZERO;
			BigDecimal saldoCuota = BigDecimal.ZERO;
			BigDecimal saldo = BigDecimal.ZERO;
			// A quota that cannot be loaded keeps zero for all three amounts, so it takes nothing
			// from the total.
			if(tdcuotas != null){
				pagadoCuota = tdcuotas.getPagadocuota();
				saldoCuota = tdcuotas.getSaldocuota();
				saldo = tdcuotas.getSaldocuota(); 
			}
			// saldo keeps the quota's starting balance, because saldoCuota is set to zero before
			// the total is reduced.
			if(saldoCuota.compareTo(total) <= 0){
				pagadoCuota = pagadoCuota.add(saldoCuota);
				saldoCuota = saldoCuota.subtract(saldoCuota);	
				total = total.subtract(saldo);
			}
			// This also runs after the first branch when the quota and the remaining total are
			// both zero, adding zero.
			if(saldoCuota.compareTo(total) >= 0){
				pagadoCuota = pagadoCuota.add(total);
				saldoCuota = saldoCuota.subtract(total);
				total = BigDecimal.ZERO;
			}
			// Reloads the quota by key and writes the new paid and balance values.
			updateCuota(company,numerodocumento_factura,numero_cuota,cperiodo_factura,pagadoCuota,saldoCuota);
		}		
	}


	private void updateCuota(Integer company, String numerodocumento_factura, Integer numero_cuota, String cperiodo_factura,BigDecimal pagadoCuota, BigDecimal saldoCuota) throws Exception{
		TdQuotaBillKey tdcuotasKey = new TdQuotaBillKey(company, numerodocumento_factura, numero_cuota, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cperiodo_factura);
		TdQuotaBill tdcuotas = (TdQuotaBill)Helper.getBean(TdQuotaBill.class, tdcuotasKey);
		// A missing quota is skipped without error.
		if(tdcuotas !=null){
			tdcuotas.setPagadocuota(pagadoCuota);
			tdcuotas.setSaldocuota(saldoCuota);
			Helper.update(tdcuotas);
		}
	}

	
	public List<Object[]> obtainCuotas(Integer company, String numerodocumento_factura, String cperiodo_factura) {
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_CUOTAS);
		utilhb.setTimestamp("vfhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setInteger("vcpersona_compania", company);
		utilhb.setString("vnumerodocumento",numerodocumento_factura );
		utilhb.setString("vcperiodo",cperiodo_factura);		
		return utilhb.getList(false);
	}
	
	public BigDecimal obtainBalanceCuotas(Integer company, String numerodocumento_factura, String cperiodo_factura) {
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_SALDOCUOTAS);
		utilhb.setTimestamp("vfhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setInteger("vcpersona_compania", company);
		utilhb.setString("vnumerodocumento",numerodocumento_factura );
		utilhb.setString("vcperiodo",cperiodo_factura);		
		BigDecimal balanceCuotas =  (BigDecimal)utilhb.getObject();
		// No matching quota rows gives a null sum, which is turned into zero so callers can
		// compare without a null check.
		return (balanceCuotas == null)? BigDecimal.ZERO : balanceCuotas;
	}

	
	private void updateStatusBilling(Integer company, String numerodocumento_factura, String cperiodo_factura) throws Exception {
		TcBillKey tcfacturaKey = new TcBillKey(company, numerodocumento_factura, cperiodo_factura,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		TcBill tcfactura = (TcBill)Helper.getBean(TcBill.class,tcfacturaKey);
		if (tcfactura != null){
			// Only the status of the current-version invoice header is changed.
			tcfactura.setCestatusdocumento(InventoryStatusType.RETENTIONCHARGED.getStatus());
			Helper.update(tcfactura);
		}
	}


	/**
	 * Saves two rows under the same company, document number and period: an id row with branch,
	 * work point and sequence, and the dated header.
	 */
	private void tcCobros(Integer company, String numberDocument, String period, Integer branch, String pointJob, Long sequence, String typeDocument, String ccuenta_cliente, String user, String observaciones, BigDecimal valorCobro) throws Exception {
		TcChargeidKey tcCobrosIdKey = new  TcChargeidKey(company,  numberDocument, period);
		TcChargeid tcCobrosId = new TcChargeid(tcCobrosIdKey, branch, pointJob, sequence);
		Helper.save(tcCobrosId);

		TcChargeKey tcCobrosKey = new  TcChargeKey(company,  numberDocument, period,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// The document date, the second date field and the timestamp are all taken from the
		// database clock at save time.
		TcCharge tcCobros = new TcCharge(tcCobrosKey,branch,pointJob,typeDocument, sequence,ccuenta_cliente,user,ApplicationDates.getDBDate(),ApplicationDates.getDBDate(),ApplicationDates.getDBTimestamp());
		tcCobros.setClase("RET");
		tcCobros.setObservaciones(observaciones);	
		tcCobros.setValorcobro(valorCobro);
		tcCobros.setCestatusdocumento(InventoryStatusType.NORMAL.getStatus());
		Helper.save(tcCobros);		
	}


	/**
	 * Each charge detail is keyed by the collection, the invoice, the quota number and the running
	 * sequence, and stores the amount plus the database timestamp.
	 */
	private void tdCobros(Integer company, String numberDocument, String period,String numero_factura,String periodo_factura,Integer cuota,BigDecimal valor, Long secuencia) throws Exception {
		TdChargeKey tdcobrosKey = new TdChargeKey(company, numberDocument, period, periodo_factura,numero_factura, cuota, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, secuencia);
		TdCharge tdcobros = new TdCharge(tdcobrosKey, ApplicationDates.getDBTimestamp()); 
		tdcobros.setValor(valor);
		Helper.save(tdcobros);
	}

	/**
	 * Saves a payment-form row only for a positive amount; its key shares the sequence of the
	 * matching charge detail, and it carries the invoice and the retention number and
	 * authorization.
	 */
	private void tdformaspago(Detail pDetail, Integer company, String numberDocument, String period, BigDecimal valor, String formapago, String numeroretencion, String autorizacionretencion, Long secuencia, 
			String numerodocumento_factura, String cperiodo_factura) throws Exception {
		if(valor.compareTo(BigDecimal.ZERO)>0){
			TdChargePayKey tdformaspagoKey = new TdChargePayKey(company, numberDocument, period, secuencia, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			TdChargePay tdformaspago = new TdChargePay(tdformaspagoKey,  formapago, valor, ApplicationDates.getDBTimestamp()); 
			tdformaspago.setNumerodocumento_factura(numerodocumento_factura);
			tdformaspago.setCperiodo_factura(cperiodo_factura);
			tdformaspago.setNumeroretencion(numeroretencion);
			tdformaspago.setAutorizacionretencion(autorizacionretencion);
			Helper.save(tdformaspago);
		}
	}	
	
	public Integer obtainNumCuotaRet(Integer company, String numberDocument, String period){
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(NUM_CUOTA);
		utilhb.setInteger("vcpersona_compania",company);
		utilhb.setString("vnumerodocumento",numberDocument);
		utilhb.setString("vcperiodo",period);
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);		
		// Null when no quota matches; processDetail calls this only after the balance check has
		// found quota rows.
		return (Integer)utilhb.getObject();
	}	
	
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
