/*
 * Approves supplier withholding requests. For each selected request flagged SRI = "1", it totals
 * the request's VAT and income-tax withholdings and marks the request with status 007. It then
 * takes the next number for document type 07 from the billing-point range and writes the retention
 * header and detail rows, the payment header and detail rows, and the electronic withholding
 * voucher with its tax and additional-info rows. executeNormal loops over the selected requests,
 * completarDetail does the work for one request, and small query helpers load the rows it needs.
 * Most save failures are caught and added to the shared mensajeError field rather than stopping
 * the run, and one result row per request reports that text.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.maintenance.ElectronicVoucherSequence;
import com.torravio.general.maintenance.ElectronicVoucherSequenceGenerator;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.gene.Trangebillingpoints;
import com.torravio.hb.persistence.gene.TrangebillingpointsKey;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.inventory.cPaym.TcPayments;
import com.torravio.hb.persistence.inventory.cPaym.TcPaymentsKey;
import com.torravio.hb.persistence.inventory.cPaym.TcPaymentsid;
import com.torravio.hb.persistence.inventory.cPaym.TcPaymentsidKey;
import com.torravio.hb.persistence.inventory.cRet.TcRetention;
import com.torravio.hb.persistence.inventory.cRet.TcRetentionKey;
import com.torravio.hb.persistence.inventory.cRet.TcRetentionid;
import com.torravio.hb.persistence.inventory.cRet.TcRetentionidKey;
import com.torravio.hb.persistence.inventory.csPRe.TcsolPayReq;
import com.torravio.hb.persistence.inventory.csPRe.TcsolPayReqKey;
import com.torravio.hb.persistence.inventory.dPaRe.TdPaymentReq;
import com.torravio.hb.persistence.inventory.dPaRe.TdPaymentReqKey;
import com.torravio.hb.persistence.inventory.dPaym.TdPayments;
import com.torravio.hb.persistence.inventory.dPaym.TdPaymentsKey;
import com.torravio.hb.persistence.inventory.dRet.TdRetention;
import com.torravio.hb.persistence.inventory.dRet.TdRetentionKey;
import com.torravio.hb.persistence.inventory.sRePa.Tretpaym;
import com.torravio.hb.persistence.person.Tidentificationtypesid;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.tax.rVATper.TretVATpercent;
import com.torravio.hb.persistence.trans.Feretention;
import com.torravio.hb.persistence.trans.Feretentionadditionalinfo;
import com.torravio.hb.persistence.trans.FeretentionadditionalinfoKey;
import com.torravio.hb.persistence.trans.Feretentiontaxes;
import com.torravio.hb.persistence.trans.FeretentiontaxesKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends MaintenanceCommand and fills its normal and reverse entry points. The only mutable
 * instance state is mensajeError, which is rewritten for each processed request.
 */
public class ApprovalwithholdingsToSuppliers extends MaintenanceCommand {
	/* CREACION LOGER */
	private static final Logger	log	=LoggerFactory.getLogger(ApprovalwithholdingsToSuppliers.class);
	/**
	 * Status text for the request being processed, shared between executeNormal and
	 * completarDetail. It is reset to null before each request and grows by one line per caught
	 * exception message. If it is still null at the end of completarDetail, it becomes the success
	 * text.
	 */
	private String				mensajeError	=null;

	/**
	 * Name of the configuration set passed to PropertiesHandler.getConfig to read xml.ambiente,
	 * the voucher environment value.
	 */
	private static final String	SECURITY					="security";
	
	//VARIABLES CREACION DE FACTURA
	private final Integer issueType = 1;
	
	/*=========================PARAMETROS DE SISTEMA ======================*/	
	private static final String HQL_PARAM = "FROM com.torravio.hb.persistence.gene.Tsystemparametercompany t " +
			"WHERE t.pk.fhasta = :fhasta " +
			"AND t.pk.cparametrosistema = :param " +
			"AND t.pk.cpersona_compania = :company";
	/*=============CONTEO DE RETENCIONES TABLA POR SOLICITUD RETENCION=====*/
	private static final String	HQL_RETENTIONPAYMENT			="from Tretpaym t where t.pk.numerodocumento=:numerodocumento " +
			" and t.pk.cperiodo=:cperiodo and t.pk.fhasta=:fncfhasta  and t.pk.cpersona_compania=:cpersona_compania";
	private static final String	HQL_PAYMENTSOLICITUDE			="from TcsolPayReq t where t.pk.numerodocumento=:numerodocumento " +
			" and t.pk.cperiodo=:cperiodo and t.pk.fhasta=:fncfhasta  and t.pk.cpersona_compania=:cpersona_compania";
	/**
	 * Finds the current VAT-withholding percentage row (fhasta equal to the default expiry) for a
	 * VAT rate code and a withholding-percentage code. Its codigosri becomes the retention code of
	 * every RI detail row and every code-2 voucher tax row.
	 */
	private static final String HQL_CODESRI						="from TretVATpercent tp" +
			" where tp.pk.ctarifaiva=:ctarifaiva and tp.pk.cporcentajeretencioniva=:cporcentajeretencioniva " +
			"and tp.pk.fhasta=:fncfhasta";
	/**
	 * Current person row by person id. getAccountInfo runs it with the company id to get the
	 * company's identification and legal name for the voucher.
	 */
	private static final String HQL_GETACCOUNT					="from Tperson t where t.pk.cpersona=:cpersona " +
			"and t.pk.fhasta=:fncfhasta";
	/**
	 * Current account row by account code. getAccountInfoCli runs it on the supplier account to
	 * reach cpersona_cliente, the person whose identification, name and contact data go on the
	 * voucher.
	 */
	private static final String HQL_GETACCOUNTCLI ="from Taccount t where t.pk.ccuenta=:ccuenta and " +
	"t.pk.fhasta=:fncfhasta";
	
	/**
	 * Returns the address of the company's address rows whose number is referenced by a branch
	 * office with the given establishment code. Rows whose branch number is null are excluded from
	 * the subquery.
	 */
	private static final String HQL_DIRECCIONESTABLECIMIENTO = "" +
			"select direccion from Taddressperson tpd " +
			" where tpd.pk.fhasta = :fhasta " +
			"and tpd.pk.cpersona = :cia " +
			" and ( tpd.pk.numerodireccion ) " +
			"in (select  tbo.numerodireccion from Tbranchoffice tbo " +
			" where tbo.numerodireccion is not null " +
			" and tbo.establecimiento in (:estab))";
	
	/**
	 * Reads the tsolicitudes table of the incoming detail and runs completarDetail once for each
	 * record whose SRI field is exactly "1". Records with any other value get no result row. When
	 * the table is absent, the detail is returned unchanged with no result table.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		log.debug("===> ENTRA A COMANDO ApprovalwithholdingsToSuppliers ");
		Table solicitudes=pDetail.findTableByAlias("tsolicitudes");
		// para el resultado del aprobado
		Table resultado=new Table("resultado", "resultado");
		if (solicitudes!=null){
			for (Record rec : solicitudes.getRecords()){
				// Each request works on a clone stripped of fields and tables. completarDetail
				// only needs header data such as the accounting date and the user, not the full
				// request list.
				Detail myDetail=pDetail.cloneMe();
				myDetail.removeFields();
				myDetail.removeTables();
				// findFieldByNameCreate yields an empty field for a missing column instead of
				// failing the lookup, so such a record is simply not processed.
				String emitirRetencion=rec.findFieldByNameCreate("SRI").getStringValue();
				if ("1".equals(emitirRetencion)){
					log.debug("ENTRO A COMANDO DE MANTENIMIENTO ApproveWithholdingsOfEachSupplier ");
					String documentNumber=rec.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
					Integer company=rec.findFieldByNameCreate("CPERSONA_COMPANIA").getIntegerValue();
					String period=rec.findFieldByNameCreate("CPERIODO").getStringValue();
					String branch=rec.findFieldByNameCreate("CSUCURSAL").getStringValue();
					String accountProvider=rec.findFieldByNameCreate("CCUENTA_PROVEEDOR").getStringValue();
					// The detail's accounting date becomes the registration, payment, emission and
					// supporting-document date of the rows written for this request.
					Date fecha_Contable=myDetail.getAccountingDate();
					// Cleared so messages from the previous request do not carry into this
					// request's result row.
					mensajeError=null;
					// Exceptions that completarDetail does not catch stop executeNormal and skip
					// the remaining requests. Examples are a missing billing-point range, a failed
					// request-status save, or a non-numeric branch.
					completarDetail(myDetail,documentNumber,company,period,branch,accountProvider,fecha_Contable);
								
					// One result row per processed request, pairing the request number with its
					// accumulated messages or the success text.
					Record record=new Record();
					record.addField(new Field("NUMERODOCUMENTO",documentNumber));
					record.addField(new Field("MENSAJE",mensajeError));					
					resultado.addRecord(record);
				}
			}
			// The result table is attached to the original detail, not the clones, so the caller
			// gets all rows together. It is added even when no record had SRI = "1", in which case
			// it is empty.
			resultado.setSpecial(true);
			pDetail.addTable(resultado);
		}

		return pDetail;
	}
	
	
	/**
	 * @param myDetail
	 * @param documentNumber
	 * @param company
	 * @param period
	 * @throws Exception 
	 */
	private void completarDetail(Detail myDetail,String documentNumber,Integer company,String period,String branch,String accountProvider, Date fecha_Contable) throws Exception {
		/*==========CONTEO DE ITEMS SOLICITUD DE RETENCION=================*/
		List<Tretpaym> list=getRetentionPayment(documentNumber,period,company);
		// Number of withholding-payment rows of the request. It only controls how the
		// retention-code list below is joined; it does not limit how many tax records are written.
		Integer elementList=list.size();
		/*==========CONTEO DE ITEMS SOLICITUD DE RETENCION=================*/		
		BigDecimal pagoCuota=BigDecimal.ZERO;
		String workPoint=getPaymentSolicitude(documentNumber,period,company).getCpuntotrabajo();
		String codigoretencion="";
		// One-based count of concepts joined so far. It is compared with elementList to detect the
		// last one and drop its trailing comma.
		Integer elemento=1;
		BigDecimal valorRetencionIva=BigDecimal.ZERO;
		BigDecimal valorRetencionFuente=BigDecimal.ZERO;		
		Table infoImpuestos=new Table("INFOIMPUESTO","INFOIMPUESTO");
		//LLENAR TABLA INFOIMPUESTO XML
		infoImpuestos=infoSolicitudRetention(infoImpuestos,documentNumber,period,company);		
		//===================ACTUALIZAR TCSOLICITUDPAGORETENCION=======================
		for(Tretpaym element:list){
			// A row's payment adds its VAT and income withholdings. Example: rows (12.00, 20.00)
			// and (3.60, 10.00) give valorRetencionIva 15.60, valorRetencionFuente 30.00 and
			// pagoCuota 45.60. An empty list leaves all three at zero.
			BigDecimal eValorRetencionIva=element.getValoretencioniva();
			BigDecimal eValorRetencionFuente=element.getValoretencionfuente();				
			BigDecimal ePagoCuota=eValorRetencionIva.add(eValorRetencionFuente);				
			valorRetencionIva=valorRetencionIva.add(eValorRetencionIva);
			valorRetencionFuente=valorRetencionFuente.add(eValorRetencionFuente);
			pagoCuota=pagoCuota.add(ePagoCuota);
		} 
		// Builds the comma-separated concept list used for the retention-code additional-info
		// rows. With one payment row the code is overwritten per tax record, so the last record's
		// concept remains. Otherwise each concept gets a trailing comma, and the comma is cut once
		// the counter equals elementList: concepts A1 and B2 with elementList 2 give "A1,B2".
		for(Record rec3:infoImpuestos.getRecords()){
			String cconceptorf=rec3.findFieldByNameCreate("CCONCEPTORF").getStringValue();
			if(elementList.intValue()==1){
				codigoretencion=cconceptorf;
			}else{
				codigoretencion=codigoretencion.concat(cconceptorf).concat(",");
				log.debug("codigoretencionF" + codigoretencion);
				if(elementList.equals(elemento)){
					codigoretencion=codigoretencion.substring(0, codigoretencion.length()-1);
				}
				elemento=elemento+1;
			}
		}
		//Tabla(tcsolicitudpagoretencion) informacion de traazabilidad de la solcitud de retencion
		TcsolPayReqKey tcsolPayReqKey=new TcsolPayReqKey( company,  documentNumber,  period, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP); 
		TcsolPayReq tcsolPayReq=(TcsolPayReq)Helper.getBean(TcsolPayReq.class,tcsolPayReqKey);	
		tcsolPayReqKey.setCperiodo(period);
		tcsolPayReqKey.setCpersona_compania(company);
		tcsolPayReqKey.setNumerodocumento( documentNumber);		
		tcsolPayReqKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		tcsolPayReq.setPk(tcsolPayReqKey);
		// Status 007 is saved before the document number is reserved. This save has no try block,
		// so a failure here goes straight to executeNormal.
		tcsolPayReq.setCestatusdocumento("007");	
		Helper.saveOrUpdate(tcsolPayReq);
		log.debug("tcsolPayReq" + tcsolPayReq);		
		//=====================OBTENER SECUENCIA DOCUMENTO===================				
		String tipoDocumento="07";
		String estabDoc=null;				
		long sequence=0;
		long numAut=0;
		// Range key is company, work point, branch parsed as an integer, document type and current
		// expiry. A non-numeric branch throws NumberFormatException here.
		TrangebillingpointsKey trbpKey=new TrangebillingpointsKey(company,workPoint,Integer.parseInt(branch),tipoDocumento,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Trangebillingpoints trbp=(Trangebillingpoints)Helper.getBean(Trangebillingpoints.class,trbpKey);
		if(trbp!=null) {
			estabDoc=trbp.getEstablecimiento();
			numAut=trbp.getNumeroautorizacion();
			// The new number is the current series plus one, stored back in the range: serieactual
			// 41 gives sequence 42, and the range keeps 42. If the update fails, only a FAC010
			// message is recorded and the request continues with the computed number.
			sequence=trbp.getSerieactual()+1;
			trbp.setSerieactual(sequence);
			try{
				Helper.update(trbp);
			}catch(Exception e){
				mensajeError="FAC010No se ha definido una secuencia para el Tipo de Dcoumento "+tipoDocumento+" " +
						"para el Establecimiento"+estabDoc+" y Punto de Trabajo "+workPoint+" ingresados";				
			}
		}else{
			// Without a configured range no number can be built, so the whole request fails with
			// FAC010 instead of a result message.
			throw new TorravioException("FAC010", "No se ha definido una secuencia para el Tipo de Documento {0} para la Sucursal {1} y Punto de Trabajo {2} ingresados", new Object[]{
				tipoDocumento, branch, workPoint
			});
		}
		// Sequence left-padded with zeros to nine digits: 42 becomes 000000042.
		String  numDoc=StringUtils.leftPad(String.valueOf(sequence),9,"0");//Numero Documento 9 Digitos secuencia de documento
		// Document number as type-establishment-point-number, for example 07-001-002-000000042 for
		// establishment 001 and point 002. It keys the retention, payment-id and payment rows.
		String documento=MessageFormat.format("{0}-{1}-{2}-{3}", tipoDocumento,estabDoc,workPoint,numDoc);
		// Series is the establishment directly followed by the work point, so 001 and 002 give
		// 001002.
		String numserie=MessageFormat.format("{0}{1}", estabDoc,workPoint);
		// ============================DATOS DOCUMENTO CALIFICATION==========================
		BigDecimal totalGenerado=getPaymentSolicitude(documentNumber,period,company).getTotalgeneral();
		//SALDO CUOTA
		BigDecimal saldoCuotas=(totalGenerado!=null) ? totalGenerado.subtract(pagoCuota) : null;
		// Balance is the request total minus the withholding, e.g. 500.00 - 45.60 = 454.40.
		// Instalment 1 of the payment request is updated only when the total is present, which
		// also keeps saldoCuotas non-null where it is scaled below.
		if(getPaymentSolicitude(documentNumber,period,company).getTotalgeneral()!=null){
			TdPaymentReqKey tdPaymentReqKey=new TdPaymentReqKey(company,documentNumber,period,1,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			TdPaymentReq tdPaymentReq=(TdPaymentReq)Helper.getBean(TdPaymentReq.class,tdPaymentReqKey);
			tdPaymentReqKey.setCperiodo(period);
			tdPaymentReqKey.setCpersona_compania(company);
			tdPaymentReqKey.setCuota(1);
			tdPaymentReqKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			tdPaymentReqKey.setNumerodocumento(documentNumber);
			tdPaymentReq.setPk(tdPaymentReqKey);
			// Both amounts are stored with two decimals using HALF_EVEN rounding: 45.605 becomes
			// 45.60 and 45.615 becomes 45.62.
			tdPaymentReq.setPagadocuota(pagoCuota.setScale(2, RoundingMode.HALF_EVEN));
			tdPaymentReq.setSaldocuota(saldoCuotas.setScale(2, RoundingMode.HALF_EVEN));
			try{
 				Helper.saveOrUpdate(tdPaymentReq);
 				log.debug("tdPaymentReq" + tdPaymentReq);				
			}catch(Exception e){
				if(mensajeError!=null){
					mensajeError=mensajeError+"\n"+e.getMessage();
				}else{
					mensajeError=e.getMessage();
				}
			}
		}
		// Calendar taken at execution time. Its year, not the accounting date's, becomes the
		// period (anio) of the retention and payment rows, and its instant becomes their fdesde
		// and creation stamps.
		Calendar cal = Calendar.getInstance();		
		int year = cal.get(Calendar.YEAR);
		String anio = Integer.toString(year);
		//======================SECUENCIA DEL COMPROBANTE DE RETENCION===================
		TcRetentionidKey tcRetentionidKey=new TcRetentionidKey(company,documento,anio);
		TcRetentionid tcRetentionid=(TcRetentionid)Helper.getBean(TcRetentionid.class,tcRetentionidKey);
		if (tcRetentionid==null){
			tcRetentionid=new TcRetentionid(tcRetentionidKey, Integer.parseInt(branch), workPoint, tipoDocumento, sequence);
		}
		tcRetentionidKey.setCperiodo(anio);
		tcRetentionidKey.setCpersona_compania(company);
		tcRetentionidKey.setNumerodocumento(documento);
		tcRetentionid.setPk(tcRetentionidKey);
		tcRetentionid.setCpuntotrabajo(workPoint);
		tcRetentionid.setCsucursal(Integer.parseInt(branch));
		tcRetentionid.setCtipodocumentofacturacion(tipoDocumento);
		tcRetentionid.setSecuencia(sequence);
		// From here on, a failed save is appended to mensajeError and the remaining rows are still
		// written.
		try{
			Helper.saveOrUpdate(tcRetentionid);
			log.debug("tcRetentionid" + tcRetentionid);
		}catch(Exception e){
			if(mensajeError!=null){
				mensajeError=mensajeError+"\n"+e.getMessage();
			}else{
				mensajeError=e.getMessage();
			}
		}
		//=========================CABECERA RETENCION==========================
		TcRetentionKey tcRetentionKey=new TcRetentionKey(company,documento,anio,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		TcRetention tcRetention=(TcRetention)Helper.getBean(TcRetention.class, tcRetentionKey);
		if(tcRetention==null){
			tcRetention=new TcRetention(tcRetentionKey,Integer.parseInt(branch),workPoint,tipoDocumento,sequence,documentNumber, period, numAut, numserie, accountProvider, 
				fecha_Contable, getPaymentSolicitude(documentNumber,period,company).getFechadocumentofacturacion(), new Timestamp(cal.getTimeInMillis()));
		}
		tcRetentionKey.setCperiodo(anio);
		tcRetentionKey.setCpersona_compania(company);
		tcRetentionKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		tcRetentionKey.setNumerodocumento(documento);
		tcRetention.setPk(tcRetentionKey);
		tcRetention.setCpuntotrabajo(workPoint);
		tcRetention.setCsucursal(Integer.parseInt(branch));
		tcRetention.setCtipodocumentofacturacion(tipoDocumento);
		tcRetention.setSecuencia(sequence);
		tcRetention.setNumerodocumento_solpag(documentNumber);
		tcRetention.setCperiodo_solpag(period);
		tcRetention.setNumeroautorizacion(numAut);
		tcRetention.setCcuenta_proveedor(accountProvider);
		tcRetention.setCestatusdocumento("001");
		tcRetention.setFregistro(fecha_Contable);
		// Invoice date is the request's billing-document date, read again from the request row.
		tcRetention.setFfactura(getPaymentSolicitude(documentNumber,period,company).getFechadocumentofacturacion());
		tcRetention.setNumeroserie(numserie);
		try{
			Helper.saveOrUpdate(tcRetention);
			log.debug("tcRetention" + tcRetention);				
		}catch(Exception e){
			if(mensajeError!=null){
				mensajeError=mensajeError+"\n"+e.getMessage();
			}else{
				mensajeError=e.getMessage();
			}
		}		
		//==============DETALLE 1 ========== TABLA RETENCION FUENTE================		
		for(Record rec3:infoImpuestos.getRecords()){			
			BigDecimal basetarifaiva=rec3.findFieldByNameCreate("BASETARIFAIVA").getBigDecimalValue();
			BigDecimal porcentajeretencionfuente=rec3.findFieldByNameCreate("PORCENTAJERETENCIONFUENTE").getBigDecimalValue();
			BigDecimal valoretencionfuente=rec3.findFieldByNameCreate("VALORETENCIONFUENTE").getBigDecimalValue();
			String cconceptorf=rec3.findFieldByNameCreate("CCONCEPTORF").getStringValue();
			
			// Records with a zero or negative income percentage or value produce no RF row.
			if(porcentajeretencionfuente.compareTo(BigDecimal.ZERO)>0 && valoretencionfuente.compareTo(BigDecimal.ZERO)>0){
				TdRetentionKey tdRetentionKey=new TdRetentionKey(company,documento,anio,"RF", 
					cconceptorf,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				TdRetention tdRetention=(TdRetention)Helper.getBean(TdRetention.class, tdRetentionKey);
				if(tdRetention==null){
					tdRetention=new TdRetention (tdRetentionKey,porcentajeretencionfuente,new Timestamp(cal.getTimeInMillis()));
				}else{
					basetarifaiva=basetarifaiva.add(tdRetention.getValorbase());
					valoretencionfuente=valoretencionfuente.add(tdRetention.getValorretencion());
				}
				tdRetentionKey.setCconceptorf(cconceptorf);
				tdRetentionKey.setCperiodo(anio);
				tdRetentionKey.setCpersona_compania(company);
				tdRetentionKey.setCtiporetencion("RF");
				tdRetentionKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				tdRetentionKey.setNumerodocumento(documento);
				tdRetention.setPk(tdRetentionKey);
				tdRetention.setFdesde(new Timestamp(cal.getTimeInMillis()));
				// The percentage is replaced by the current record's value, while base and amount
				// stay cumulative. All three are scaled to two decimals with HALF_EVEN.
				tdRetention.setPorcentaje(porcentajeretencionfuente.setScale(2, RoundingMode.HALF_EVEN));
				tdRetention.setValorbase(basetarifaiva.setScale(2, RoundingMode.HALF_EVEN));
				tdRetention.setValorretencion(valoretencionfuente.setScale(2, RoundingMode.HALF_EVEN));
				try{
					Helper.saveOrUpdate(tdRetention);
					log.debug("tdRetention" + tdRetention);					
				}catch(Exception e){
					if(mensajeError!=null){
						mensajeError=mensajeError+"\n"+e.getMessage();
					}else{
						mensajeError=e.getMessage();
					}
				}
			}
		}
		//=============DETALLE 2 ==========TABLA RETENCION IVA=========================				
		for(Record rec3:infoImpuestos.getRecords()){
			BigDecimal valoriva=rec3.findFieldByNameCreate("VALORIVA").getBigDecimalValue();
			BigDecimal porcentajeretencioniva=rec3.findFieldByNameCreate("PORCENTAJERETENCIONIVA").getBigDecimalValue();
			BigDecimal valoretencioniva=rec3.findFieldByNameCreate("VALORETENCIONIVA").getBigDecimalValue();
			String cporcentajeretencioniva=rec3.findFieldByNameCreate("CPORCENTAJERETENCIONIVA").getStringValue();
			String ctarifa = rec3.findFieldByNameCreate("CTARIFAIVA").getStringValue();
			// The code lookup runs for every record, including those the positive-value condition
			// below then skips.
			String codSRI=getCodeSRI(ctarifa, cporcentajeretencioniva).getCodigosri();

			if(valoretencioniva.compareTo(BigDecimal.ZERO)>0 && porcentajeretencioniva.compareTo(BigDecimal.ZERO)>0){
				TdRetentionKey tdRetentionKey=new TdRetentionKey(company,documento,anio,"RI",codSRI,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				TdRetention tdRetention=(TdRetention)Helper.getBean(TdRetention.class, tdRetentionKey);				
				if(tdRetention==null){
					tdRetention=new TdRetention (tdRetentionKey,porcentajeretencioniva,new Timestamp(cal.getTimeInMillis()));
				}else{
					valoriva=valoriva.add(tdRetention.getValorbase());
					valoretencioniva=valoretencioniva.add(tdRetention.getValorretencion());
				}
				tdRetentionKey.setCconceptorf(codSRI);
				tdRetentionKey.setCperiodo(anio);
				tdRetentionKey.setCpersona_compania(company);
				tdRetentionKey.setCtiporetencion("RI");
				tdRetentionKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				tdRetentionKey.setNumerodocumento(documento);
				tdRetention.setPk(tdRetentionKey);
				tdRetention.setFdesde(new Timestamp(cal.getTimeInMillis()));
				tdRetention.setPorcentaje(porcentajeretencioniva.setScale(2, RoundingMode.HALF_EVEN));
				tdRetention.setValorbase(valoriva.setScale(2, RoundingMode.HALF_EVEN));
				tdRetention.setValorretencion(valoretencioniva.setScale(2, RoundingMode.HALF_EVEN));
				try{
					Helper.saveOrUpdate(tdRetention);
					log.debug("tdRetention" + tdRetention);					
				}catch(Exception e){
					if(mensajeError!=null){
						mensajeError=mensajeError+"\n"+e.getMessage();
					}else{
						mensajeError=e.getMessage();
					}
				}
			}
		}		
		//================DETALLE 3 TCPAYMENTSID
		TcPaymentsidKey tcPaymentsidKey = new TcPaymentsidKey(company, documento, anio);		
		// Payment id record keyed like the retention id (company, document number, year) and
		// filled with branch, point and sequence.
		TcPaymentsid tcPaymentsid=(TcPaymentsid)Helper.getBean(TcPaymentsid.class,tcPaymentsidKey);
		if(tcPaymentsid==null){
			tcPaymentsid=new TcPaymentsid(tcPaymentsidKey, Integer.parseInt(branch), workPoint, sequence);
		}
		tcPaymentsidKey.setCperiodo(anio);
		tcPaymentsidKey.setCpersona_compania(company);
		tcPaymentsidKey.setNumerodocumento(documento);
		tcPaymentsid.setPk(tcPaymentsidKey);
		tcPaymentsid.setCpuntotrabajo(workPoint);
		tcPaymentsid.setCsucursal(Integer.parseInt(branch));
		tcPaymentsid.setSecuencia(sequence);
		try{
			Helper.saveOrUpdate(tcPaymentsid);
			log.debug("tdRetention" + tcPaymentsid);
		}catch(Exception e){
			if(mensajeError!=null){
				mensajeError=mensajeError+"\n"+e.getMessage();
			}else{
				mensajeError=e.getMessage();
			}
		}		
		//================DETALLE 4 TABLA TCPAYMENTS
		TcPaymentsKey tcPaymentsKey = new TcPaymentsKey(company, documentNumber, anio, 
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// The payment header is fetched with a key carrying the request number but is re-keyed to
		// the document number before saving. A new row gets today's date for both its dates and
		// the detail's user.
		TcPayments tcPayments=(TcPayments)Helper.getBean(TcPayments.class,tcPaymentsKey);
		if(tcPayments==null){
			tcPayments=new TcPayments(tcPaymentsKey, Integer.parseInt(branch), workPoint, tipoDocumento,sequence, 
					accountProvider, 
					new Date(cal.getTimeInMillis()), new Date(cal.getTimeInMillis()),
					new Timestamp(cal.getTimeInMillis()), myDetail.getUser());
		}
		tcPaymentsKey.setCperiodo(anio);
		tcPaymentsKey.setCpersona_compania(company);
		tcPaymentsKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		tcPaymentsKey.setNumerodocumento(documento);
		tcPayments.setPk(tcPaymentsKey);
		tcPayments.setCcuenta_proveedor(accountProvider);
		// Status 001, class PAGO and inventory type RE describe the payment. Its amount is the
		// request's total withholding pagoCuota, stored without rescaling.
		tcPayments.setCestatusdocumento("001");
		tcPayments.setClase("PAGO");
		tcPayments.setCpuntotrabajo(workPoint);
		tcPayments.setCsucursal(Integer.parseInt(branch));
		tcPayments.setCtipodocumentoinventario("RE");
		tcPayments.setCusuario(myDetail.getUser());
		tcPayments.setFregistro(fecha_Contable);
		tcPayments.setFdesde(new Timestamp(cal.getTimeInMillis()));
		tcPayments.setFpago(fecha_Contable);
		tcPayments.setSecuencia(sequence);
		tcPayments.setObservaciones("COBRO DE RETENCION");
		tcPayments.setValorpago(pagoCuota);
		try{
			Helper.saveOrUpdate(tcPayments);
			log.debug("tdRetention" + tcPayments);
		}catch(Exception e){
			if(mensajeError!=null){
				mensajeError=mensajeError+"\n"+e.getMessage();
			}else{
				mensajeError=e.getMessage();
			}
		}
		//==========================DETALLE 5 TABLA TDPAYMENTS
		TdPaymentsKey tdPaymentsKey = new TdPaymentsKey(company, documento, anio,1,period, documentNumber, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// Payment detail for instalment 1, tying the payment document number and year to the
		// originating request number and period, with the same pagoCuota as value.
		TdPayments tdPayments=(TdPayments)Helper.getBean(TdPayments.class,tdPaymentsKey);
		if(tdPayments==null){
			tdPayments=new TdPayments (tdPaymentsKey, new Timestamp(cal.getTimeInMillis()));
		}		
		tdPaymentsKey.setCperiodo(anio);
		tdPaymentsKey.setCperiodo_solicitud(period);		
		tdPaymentsKey.setCpersona_compania(company);
		tdPaymentsKey.setCuota(1);
		tdPaymentsKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		tdPaymentsKey.setNumerodocumento(documento);
		tdPaymentsKey.setNumerodocumento_solicitud(documentNumber);
		tdPayments.setPk(tdPaymentsKey);
		tdPayments.setFdesde(new Timestamp(cal.getTimeInMillis()));
		tdPayments.setValor(pagoCuota);
		try{
			Helper.saveOrUpdate(tdPayments);
			log.debug("tdPayments" + tdPayments);			
		}catch(Exception e){
			if(mensajeError!=null){
				mensajeError=mensajeError+"\n"+e.getMessage();
			}else{
				mensajeError=e.getMessage();
			}
		}
		
		//GENERAR CABECERA DE FACTURA		
		
		//ACOMPLETAR LOS VALORES DE LA FACTURA ELECTRONICA
		String sequenceStr=StringUtils.leftPad(Long.toString(sequence),9,"0");
		// Numeric code for the access key: the same sequence left-padded to eight digits, so 42
		// becomes 00000042. leftPad never shortens a longer value.
		String numericCode=StringUtils.leftPad(Long.toString(sequence),8,"0");
		
		//Ambiente SRI
		String ambiente = PropertiesHandler.getConfig(SECURITY).getString("xml.ambiente");
		// xml.ambiente must be numeric, or NumberFormatException is thrown before any voucher row
		// is written. The string form goes into the access key and the integer form into the
		// voucher.
		Integer appType = Integer.parseInt(ambiente);
		
		//GENERAR INFORMACION DOCUMENTO
		String dirMatriz=getData(company, "DIRMATRIZ");
		// Head-office address and special-taxpayer code come from the company's current parameter
		// rows DIRMATRIZ and CODCONTRIBESPECIAL.
		String contribuyenteEspecial=getData(company, "CODCONTRIBESPECIAL");
		// Company identification and legal name both come from the company's current person row,
		// looked up once for each value.
		String rucC=getAccountInfo(company).getIdentificacion();//identificacion compania
		String nombreLe=(getAccountInfo(company).getNombrelegal());//nombre compania
		//	==========================GENERAR DATOS DEL CLIENTE====================
		Integer cpersonaCl=getAccountInfoCli(accountProvider).getCpersona_cliente();
		Tperson tpersonCli=null;
		// A failure loading the person overwrites any earlier message rather than appending to it.
		// Both that failure and a null result skip the entire electronic voucher section below.
		try{
			TpersonKey tpersonKeyCli=new TpersonKey(cpersonaCl,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP); 
			tpersonCli=(Tperson)Helper.getBean(Tperson.class,tpersonKeyCli);
		}catch(Exception e){
			mensajeError="NO EST\u00c1 ASOCIADO EL C\u00d3DIGO DE LA PERSONA A LA CUENTA "+e.getMessage();
		}
		//VARIABLES
		if(tpersonCli!=null){
			String identificacion=tpersonCli.getIdentificacion();
			String nombreLCli=tpersonCli.getNombrelegal();
			String dirEstablecimiento=getEstablecimiento(company, estabDoc, dirMatriz);		
			// Identification type defaults to "07" when the person has no identification or no
			// type. Otherwise the internal type is replaced by its SRI identification code.
			String ctipoidentificacion=(identificacion!=null) ? tpersonCli.getCtipoidentificacion() : null;
			if (ctipoidentificacion!=null){
				Tidentificationtypesid identificationtypesid=(Tidentificationtypesid)Helper.getBean(Tidentificationtypesid.class,ctipoidentificacion);
				ctipoidentificacion=identificationtypesid.getCodigoidentificacionsri();
			}else{
				ctipoidentificacion="07";
			}
			//Secuencia para numero retencion
			long code = ElectronicVoucherSequenceGenerator.getNextSequenceCode("07");
			// Access key built from the accounting date, document type, company identification,
			// environment, establishment, point, nine-digit sequence, eight-digit numeric code and
			// issue type 1.
			String claveAcceso = ElectronicVoucherSequence.buildAccessKey(fecha_Contable
					, tipoDocumento, rucC, ambiente, estabDoc, workPoint, sequenceStr, numericCode, issueType.toString());
			//ENVIO PARAMETROS
			String estatusEnvio=getData(company, "ESTAENVDOCRETMAS");
			String estatusEnvioCorreo=getData(company, "ESTAENVCORRETMAS");		
			//elemento
			Feretention feretention=new Feretention(code,Integer.parseInt(ambiente),issueType,nombreLe,rucC,claveAcceso,tipoDocumento, 
					estabDoc,workPoint,sequenceStr,dirMatriz,fecha_Contable,ctipoidentificacion, nombreLCli,identificacion,anio,estatusEnvio,estatusEnvioCorreo);
			// Setting the fields again after the constructor also fills ones it does not take: the
			// branch address, special-taxpayer code, trade name (set to the legal name) and
			// obligadocontabilidad "SI".
			feretention.setPk(code);
			feretention.setAmbiente(appType);// int
			feretention.setTipoemision(issueType);// int
			feretention.setRazonsocial(nombreLe);
			feretention.setNombrecomercial(nombreLe);
			feretention.setRuc(rucC);
			feretention.setCoddoc(tipoDocumento);
			feretention.setPtoemi(workPoint);
			feretention.setEstab(estabDoc);
			feretention.setSecuencial(sequenceStr);// secuencial 9 digitos
			feretention.setDirmatriz(dirMatriz);
			feretention.setFechaemision(fecha_Contable);
			feretention.setDirestablecimiento(dirEstablecimiento);
			feretention.setContribuyenteespecial(contribuyenteEspecial);
			feretention.setObligadocontabilidad("SI");
			feretention.setRazonsocialsujeto(nombreLCli);
			feretention.setIdentificacionsujeto(identificacion);
			feretention.setTipoidentificacionsujeto(ctipoidentificacion);
			// Fiscal period is the accounting date formatted as two-digit month, slash, four-digit
			// year.
			feretention.setPeriodofiscal(new SimpleDateFormat("MM/yyyy").format(fecha_Contable));// formato mes/año
			feretention.setEstatusenvio(estatusEnvio);
			feretention.setEstatusenviocorreo(estatusEnvioCorreo);
			try{
				Helper.saveOrUpdate(feretention);
				log.debug("feretention" + feretention);
			}catch(Exception e){
				if(mensajeError!=null){
					mensajeError=mensajeError+"\n"+e.getMessage();
				}else{
					mensajeError=e.getMessage();
				}
			}
			
			//======================DETALLE RETENCION FUENTE===================
			
			String numDocSustento=estabDoc+workPoint+numDoc;
			// Supporting document code is the request's billing document type. numDocSustento
			// above joins establishment, point and the nine-digit number without separators, such
			// as 001002000000042.
			String codDocSustento=getPaymentSolicitude(documentNumber,period,company).getCtipodocumentofacturacion();
			// Voucher tax rows with tax code 1 mirror the RF detail rows: same positive-only
			// filter, keyed by voucher key and concept, and accumulated onto an existing row.
			// Amounts are stored as the query returned them, without the two-decimal scaling used
			// for the retention detail.
			for(Record rec3:infoImpuestos.getRecords()){			
				BigDecimal basetarifaiva=rec3.findFieldByNameCreate("BASETARIFAIVA").getBigDecimalValue();
				BigDecimal porcentajeretencionfuente=rec3.findFieldByNameCreate("PORCENTAJERETENCIONFUENTE").getBigDecimalValue();
				BigDecimal valoretencionfuente=rec3.findFieldByNameCreate("VALORETENCIONFUENTE").getBigDecimalValue();
				String cconceptorf=rec3.findFieldByNameCreate("CCONCEPTORF").getStringValue();
				
				if(porcentajeretencionfuente.compareTo(BigDecimal.ZERO)>0 && valoretencionfuente.compareTo(BigDecimal.ZERO)>0){
					FeretentiontaxesKey feretentiontaxesKey=new FeretentiontaxesKey(code,"1",cconceptorf);
					
					Feretentiontaxes feretentiontaxes=(Feretentiontaxes)Helper.getBean(Feretentiontaxes.class, feretentiontaxesKey);
					if(feretentiontaxes==null){
						feretentiontaxes=new Feretentiontaxes (feretentiontaxesKey,basetarifaiva,porcentajeretencionfuente,
								valoretencionfuente,codDocSustento);
					}else{
						basetarifaiva=basetarifaiva.add(feretentiontaxes.getBaseimponible());
						valoretencionfuente=valoretencionfuente.add(feretentiontaxes.getValorretenido());
					}
					feretentiontaxesKey.setCcodigo(code);
					feretentiontaxesKey.setCodigoimpuesto("1");
					feretentiontaxesKey.setCodigoretencion(cconceptorf);			
					feretentiontaxes.setPk(feretentiontaxesKey);
					feretentiontaxes.setBaseimponible(basetarifaiva);
					feretentiontaxes.setCoddocsustento(codDocSustento);
					feretentiontaxes.setFechaemisiondocsustento(fecha_Contable);
					feretentiontaxes.setPorcentajeretener(porcentajeretencionfuente);
					feretentiontaxes.setValorretenido(valoretencionfuente);
					feretentiontaxes.setNumdocsustento(numDocSustento);
					
					try{
						Helper.saveOrUpdate(feretentiontaxes);
						log.debug("feretentiontaxes" + feretentiontaxes);							
					}catch(Exception e){
						if(mensajeError!=null){
							mensajeError=mensajeError+"\n"+e.getMessage();
						}else{
							mensajeError=e.getMessage();
						}
					}
				}
			}	
			
			//======================DETALLE RETENCION IVA-CUANDO TAMBIEN HAY RETENCION FUENTE
			
			for(Record rec3:infoImpuestos.getRecords()){	
				
				// First VAT pass: tax code 2 rows only for records whose VAT withholding and
				// income withholding are both positive, keyed by voucher key and SRI code.
				BigDecimal porcentajeretencionfuente=rec3.findFieldByNameCreate("PORCENTAJERETENCIONFUENTE").getBigDecimalValue();
				BigDecimal valoretencionfuente=rec3.findFieldByNameCreate("VALORETENCIONFUENTE").getBigDecimalValue();	
				BigDecimal valoriva=rec3.findFieldByNameCreate("VALORIVA").getBigDecimalValue();
				BigDecimal porcentajeretencioniva=rec3.findFieldByNameCreate("PORCENTAJERETENCIONIVA").getBigDecimalValue();
				BigDecimal valoretencioniva=rec3.findFieldByNameCreate("VALORETENCIONIVA").getBigDecimalValue();
				String cporcentajeretencioniva=rec3.findFieldByNameCreate("CPORCENTAJERETENCIONIVA").getStringValue();
				String ctarifa=rec3.findFieldByNameCreate("CTARIFAIVA").getStringValue();

					if(valoretencioniva.compareTo(BigDecimal.ZERO)>0 && porcentajeretencioniva.compareTo(BigDecimal.ZERO)>0 
							&& porcentajeretencionfuente.compareTo(BigDecimal.ZERO)>0 && valoretencionfuente.compareTo(BigDecimal.ZERO)>0){

					String codSRI=getCodeSRI(ctarifa, cporcentajeretencioniva).getCodigosri();
					log.debug(codSRI);
					FeretentiontaxesKey feretentiontaxesKey=new FeretentiontaxesKey(code,"2",codSRI);

					Feretentiontaxes feretentiontaxes=(Feretentiontaxes)Helper.getBean(Feretentiontaxes.class, feretentiontaxesKey);
					if(feretentiontaxes==null){
						feretentiontaxes=new Feretentiontaxes (feretentiontaxesKey,valoriva,porcentajeretencioniva,
								valoretencioniva,codDocSustento);
					}else{
						valoriva=valoriva.add(feretentiontaxes.getBaseimponible());
						valoretencioniva=valoretencioniva.add(feretentiontaxes.getValorretenido());
					}
					feretentiontaxesKey.setCcodigo(code);
					feretentiontaxesKey.setCodigoimpuesto("2");
					feretentiontaxesKey.setCodigoretencion(codSRI);
					feretentiontaxes.setPk(feretentiontaxesKey);
					feretentiontaxes.setBaseimponible(valoriva);
					feretentiontaxes.setCoddocsustento(codDocSustento);
					feretentiontaxes.setFechaemisiondocsustento(fecha_Contable);
					feretentiontaxes.setPorcentajeretener(porcentajeretencioniva);
					feretentiontaxes.setValorretenido(valoretencioniva);
					feretentiontaxes.setNumdocsustento(numDocSustento);
					
					try{
						Helper.saveOrUpdate(feretentiontaxes);
						log.debug("feretentiontaxes" + feretentiontaxes);						
					}catch(Exception e){
						if(mensajeError!=null){
							mensajeError=mensajeError+"\n"+e.getMessage();
						}else{
							mensajeError=e.getMessage();
						}
					}
				}
			}
			//======================DETALLE RETENCION IVA-CUANDO LA RETENCION FUENTE ES NEGATIVA
			for(Record rec3:infoImpuestos.getRecords()){	
				
				// Second VAT pass: records with positive VAT withholding whose income percentage
				// and value are both negative. A record with positive VAT but zero or mixed-sign
				// income matches neither pass and gets no code-2 voucher row, though it did get an
				// RI detail row above.
				BigDecimal porcentajeretencionfuente=rec3.findFieldByNameCreate("PORCENTAJERETENCIONFUENTE").getBigDecimalValue();
				BigDecimal valoretencionfuente=rec3.findFieldByNameCreate("VALORETENCIONFUENTE").getBigDecimalValue();	
				BigDecimal valoriva=rec3.findFieldByNameCreate("VALORIVA").getBigDecimalValue();
				BigDecimal porcentajeretencioniva=rec3.findFieldByNameCreate("PORCENTAJERETENCIONIVA").getBigDecimalValue();
				BigDecimal valoretencioniva=rec3.findFieldByNameCreate("VALORETENCIONIVA").getBigDecimalValue();
				String cporcentajeretencioniva=rec3.findFieldByNameCreate("CPORCENTAJERETENCIONIVA").getStringValue();
				String ctarifa=rec3.findFieldByNameCreate("CTARIFAIVA").getStringValue();
				if(valoretencioniva.compareTo(BigDecimal.ZERO)>0 && porcentajeretencioniva.compareTo(BigDecimal.ZERO)>0 
						&& porcentajeretencionfuente.compareTo(BigDecimal.ZERO)<0 && valoretencionfuente.compareTo(BigDecimal.ZERO)<0){					
					String codSRI =getCodeSRI(ctarifa, cporcentajeretencioniva).getCodigosri();
					log.debug(codSRI);
					FeretentiontaxesKey feretentiontaxesKey=new FeretentiontaxesKey(code,"2",codSRI);					
					Feretentiontaxes feretentiontaxes=(Feretentiontaxes)Helper.getBean(Feretentiontaxes.class, feretentiontaxesKey);
					if(feretentiontaxes==null){
						feretentiontaxes=new Feretentiontaxes (feretentiontaxesKey,valoriva,porcentajeretencioniva,
								valoretencioniva,codDocSustento);
					}else{
						valoriva=valoriva.add(feretentiontaxes.getBaseimponible());
						valoretencioniva=valoretencioniva.add(feretentiontaxes.getValorretenido());
					}
					feretentiontaxesKey.setCcodigo(code);
					feretentiontaxesKey.setCodigoimpuesto("2");
					feretentiontaxesKey.setCodigoretencion(codSRI);
					feretentiontaxes.setPk(feretentiontaxesKey);
					feretentiontaxes.setBaseimponible(valoriva);
					feretentiontaxes.setCoddocsustento(codDocSustento);
					feretentiontaxes.setFechaemisiondocsustento(fecha_Contable);
					feretentiontaxes.setPorcentajeretener(porcentajeretencioniva);
					feretentiontaxes.setValorretenido(valoretencioniva);
					feretentiontaxes.setNumdocsustento(numDocSustento);					
					try{
						Helper.saveOrUpdate(feretentiontaxes);
						log.debug("feretentiontaxes" + feretentiontaxes);						
					}catch(Exception e){
						if(mensajeError!=null){
							mensajeError=mensajeError+"\n"+e.getMessage();
						}else{
							mensajeError=e.getMessage();
						}
					}
				}
			}
			//============== INFOADICIONAL =====================
			Integer contadorL=0;//SECUENCIA
			// Additional-info rows are numbered from 0. contadorL only advances after a successful
			// save, so the next entry reuses a failed row's number.
			Table infoAdicional=new Table("TINFOADICIONAL","TINFOADICIONAL");
			// Rows come from the client's main address, first telephone, e-mail and the
			// descriptions of the joined retention codes, in that priority order.
			infoAdicional = completeInfoAddTable(infoAdicional, cpersonaCl, codigoretencion);		
			for(Record rec2:infoAdicional.getRecords()){
				String nombre=rec2.findFieldByNameCreate("NOMBRE").getStringValue();
				String valor=rec2.findFieldByNameCreate("VALOR").getStringValue();
				FeretentionadditionalinfoKey feretentionadditionalinfoKey = new FeretentionadditionalinfoKey(code, contadorL);

				Feretentionadditionalinfo feretentionadditionalinfo = (Feretentionadditionalinfo)Helper.getBean(Feretentionadditionalinfo.class,feretentionadditionalinfoKey);
				if(feretentionadditionalinfo==null){
					feretentionadditionalinfo=new Feretentionadditionalinfo (feretentionadditionalinfoKey,nombre,valor);
				}
				feretentionadditionalinfoKey.setCcodigo(code);
				feretentionadditionalinfoKey.setSecuencia(contadorL);
				feretentionadditionalinfo.setPk(feretentionadditionalinfoKey);		
				feretentionadditionalinfo.setNombre(nombre);
				feretentionadditionalinfo.setValor(valor);
				try{
					Helper.saveOrUpdate(feretentionadditionalinfo);
					log.debug("feretentionadditionalinfo" + feretentionadditionalinfo);
					contadorL++;
				}catch(Exception e){
					if(mensajeError!=null){
						mensajeError=mensajeError+"\n"+e.getMessage();
					}else{
						mensajeError=e.getMessage();
					}
				}
			}
		
		}
		// Set only when no step recorded anything, so any other message in the result row means at
		// least one caught failure.
		if(mensajeError==null){
			mensajeError="INGRESO DE INFORMACI\u00d3N REALIZADO CORRECTAMENTE";
		}
	}
	
	/**
	 * Loads every current withholding-payment row of the request, matched by document number,
	 * period, company and default expiry. An empty list leaves all totals at zero.
	 */
	private List<Tretpaym> getRetentionPayment(String numerodocumento,String periodo, Integer cpersona_compania)  {
		UtilHB utilHB=new UtilHB(HQL_RETENTIONPAYMENT);
		utilHB.setString("numerodocumento", numerodocumento);
		utilHB.setString("cperiodo", periodo);
		utilHB.setInteger("cpersona_compania", cpersona_compania);
		utilHB.setTimestamp("fncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return utilHB.getList(false);
	}
	/**
	 * Returns the current payment-request row by primary key. completarDetail calls this several
	 * times, and each call reads the row again instead of reusing an earlier result.
	 */
	private TcsolPayReq getPaymentSolicitude(String numerodocumento,String periodo, Integer cpersona_compania )  {
		UtilHB utilHB=new UtilHB(HQL_PAYMENTSOLICITUDE);
		utilHB.setString("numerodocumento", numerodocumento);
		utilHB.setString("cperiodo", periodo);
		utilHB.setInteger("cpersona_compania", cpersona_compania);
		utilHB.setTimestamp("fncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		TcsolPayReqKey solBean=new TcsolPayReqKey(cpersona_compania,numerodocumento,periodo,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (TcsolPayReq) Helper.getBean(TcsolPayReq.class, solBean);
	}
	/**
	 * Returns the current VAT withholding row for a rate and percentage code pair. Callers read
	 * its codigosri directly from the result.
	 */
	private TretVATpercent getCodeSRI(String ctarifaiva, String cporcentajeretencioniva )  {
		UtilHB utilHB=new UtilHB(HQL_CODESRI);
		utilHB.setString("ctarifaiva", ctarifaiva);
		utilHB.setString("cporcentajeretencioniva", cporcentajeretencioniva);
		utilHB.setTimestamp("fncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (TretVATpercent) utilHB.getObject();
	}
	private Tperson getAccountInfo(Integer cpersona )  {
		UtilHB utilHB=new UtilHB(HQL_GETACCOUNT);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setTimestamp("fncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (Tperson) utilHB.getObject();
	}
	/**
	 * Returns valortexto of the current system-parameter row for the given company and parameter
	 * code. Callers use it for addresses, taxpayer codes and send statuses.
	 */
	public String getData(Integer company,String parametro)  {
		UtilHB util = new UtilHB(HQL_PARAM);
		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		util.setString("param", parametro);
		util.setInteger("company", company);
		Tsystemparametercompany tsystemparametercompany=(Tsystemparametercompany) util.getObject();
		return  tsystemparametercompany.getValortexto();
	}	

	private Taccount getAccountInfoCli(String ccuenta )  {
		UtilHB utilHB=new UtilHB(HQL_GETACCOUNTCLI);
		utilHB.setString("ccuenta", ccuenta);
		utilHB.setTimestamp("fncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (Taccount) utilHB.getObject();
	}
	
	/**
	 * Calls getList on the address query up to three times. It returns the first address, or
	 * direccionMatriz when the list is empty or that first value equals the empty string.
	 */
	public String getEstablecimiento(Integer company, String estab, String direccionMatriz)  {
		UtilHB utilhb= new UtilHB();
		utilhb.setSentence(HQL_DIRECCIONESTABLECIMIENTO);
		utilhb.setInteger("cia",  company);
		utilhb.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setString("estab", estab);
		
		if(utilhb.getList(false).isEmpty() || ((String)utilhb.getList(false).get(0)).compareTo("")==0){
			return direccionMatriz;
		}else{
			return (String)utilhb.getList(false).get(0);
		}
	}

	/**
	 * Aggregates the request's detail lines by period, item type, concept and document: bases, VAT
	 * and withholding amounts are summed, and percentages and codes take their maximum. E.g. two
	 * lines of concept A with bases 100 and 50 and income withholdings 1.00 and 0.50 become one
	 * record with base 150 and value 1.50.
	 */
	private Table infoSolicitudRetention(Table infoImpuestos,String numerodocumento, String periodo, Integer cpersona_compania) {
		String query="select sum(basetarifaiva) as basetarifaiva, sum(valoriva) as valoriva, max (porcentajeretencioniva)" 
				+ " as porcentajeretencioniva, sum (valoretencioniva) as valoretencioniva, max(porcentajeretencionfuente)" 
				+ " as porcentajeretencionfuente, sum(valoretencionfuente) valoretencionfuente, cconceptorf, max(cporcentajeretencioniva)" 
				+ " as cporcentajeretencioniva, max(ctarifaiva) as ctarifaiva "
				+ " from tdsolicitudpagoretencion"
				+ " where numerodocumento= :numerodocumento and cperiodo= :cperiodo and fhasta= :fhasta and cpersona_compania= :cpersona_compania"
				+ " group by cperiodo, ctipoitem, cconceptorf, numerodocumento";
		// The passed table is cleared first, so a second call does not append duplicate records.
		infoImpuestos.clearRecords();
		SQLQuery infoImpuestosQuery=Helper.createSQLQuery(query);
		infoImpuestosQuery.setString("numerodocumento", numerodocumento);
		infoImpuestosQuery.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		infoImpuestosQuery.setString("cperiodo", periodo);
		infoImpuestosQuery.setInteger("cpersona_compania", cpersona_compania);
		ScrollableResults rSet=infoImpuestosQuery.scroll();
		while(rSet.next()){
			Object[] obj=rSet.get();
			BigDecimal basetarifaiva=(BigDecimal)obj[0];
			BigDecimal valoriva=(BigDecimal)obj[1];
			BigDecimal porcentajeretencioniva=(BigDecimal)obj[2];
			BigDecimal valoretencioniva=(BigDecimal)obj[3];
			BigDecimal porcentajeretencionfuente=(BigDecimal)obj[4];
			BigDecimal valoretencionfuente=(BigDecimal)obj[5];
			// toString needs the concept, percentage-code and rate columns to be non-null, or this
			// throws NullPointerException.
			String cconceptorf=obj[6].toString();
			String cporcentajeretencioniva=obj[7].toString();
			String ctarifaiva=obj[8].toString();

			// Each record's index is the table's current count, so records are numbered 0, 1, 2 in
			// query order.
			Record rec=new Record(infoImpuestos.getRecordCount());
			rec.findFieldByNameCreate("BASETARIFAIVA").setValue(basetarifaiva);
			rec.findFieldByNameCreate("VALORIVA").setValue(valoriva);
			rec.findFieldByNameCreate("PORCENTAJERETENCIONIVA").setValue(porcentajeretencioniva);
			rec.findFieldByNameCreate("VALORETENCIONIVA").setValue(valoretencioniva);
			rec.findFieldByNameCreate("PORCENTAJERETENCIONFUENTE").setValue(porcentajeretencionfuente);
			rec.findFieldByNameCreate("VALORETENCIONFUENTE").setValue(valoretencionfuente);
			rec.findFieldByNameCreate("CCONCEPTORF").setValue(cconceptorf);			
			rec.findFieldByNameCreate("CPORCENTAJERETENCIONIVA").setValue(cporcentajeretencioniva);
			rec.findFieldByNameCreate("CTARIFAIVA").setValue(ctarifaiva);
			
			infoImpuestos.addRecord(rec);
		}
		return infoImpuestos;		
	}
	
	/**
	 * Builds name/value pairs for the voucher's additional info from a native union query over the
	 * client's current address, telephone and e-mail rows plus the retention-concept descriptions.
	 */
	private Table completeInfoAddTable(Table infoAdicional, Integer cpersona_cliente, String codRetencion) {
		String query="select 1 as prioridad, 'Direccion ' AS concepto , DIRECCION as valor from tpersonadirecciones"
		+ "  where fhasta =  :fhasta "
		+ " and CTIPODIRECCION in ('DO', 'MA') and DIRECCIONPRINCIPAL = '1' "
		+ " and cpersona =   :cpersona "
		+ " union select 2, 'Telefono ', NUMEROTELEFONO from TPERSONATELEFONOS "
				+ " where fhasta =  :fhasta"
				+ " and CTIPOUBICACION = '002'"
				+ " and cpersona =   :cpersona "
				+ " and rownum = 1"
		+ " union select 3, 'E-mail ',   DIRECCION from tpersonadirecciones where fhasta =  :fhasta "
		+ " and CTIPODIRECCION = 'CE' "
		+ " and cpersona =  :cpersona and rownum  = 1"
		+ " union select 4,'Codigo Retencion ', CCONCEPTORF || ' - '||  descripcion from TCONCEPTORETENCIONFUENTE"
		+ " where fhasta =  :fhasta "
		+ " and cconceptorf in (:codRetencion ) order by 1";
		
		infoAdicional.clearRecords();
		SQLQuery infoAdicionalQuery=Helper.createSQLQuery(query);
		infoAdicionalQuery.setInteger("cpersona", cpersona_cliente);
		infoAdicionalQuery.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// Splits the joined concept list back into separate codes for the IN clause, so "A1,B2"
		// becomes A1 and B2.
		infoAdicionalQuery.setParameterList("codRetencion", codRetencion.split(","));
		ScrollableResults rSet=infoAdicionalQuery.scroll();
		while(rSet.next()){
			Object[] obj=rSet.get();
			// Only the label and value columns are kept; the priority column only orders the rows.
			String nombre=obj[1].toString();
			String valor=obj[2].toString();
			
			Record rec=new Record(infoAdicional.getRecordCount());
			rec.findFieldByNameCreate("NOMBRE").setValue(nombre);
			rec.findFieldByNameCreate("VALOR").setValue(valor);
			
			infoAdicional.addRecord(rec);
		}
		return infoAdicional;
	}
	
	/**
	 * Reversal does nothing: the detail is returned unchanged and no row written by executeNormal
	 * is undone.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
}
