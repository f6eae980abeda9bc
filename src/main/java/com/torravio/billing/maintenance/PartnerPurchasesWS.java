/*
 * Takes an incoming request once and clones it. The clone is moved to the company named in
 * CPERSONA_PROVEEDOR and run through AutomaticWS. From the invoice that comes back it builds a
 * payment request for subsystem 00, transaction 1128, with header, detail and withholding tables
 * plus FINANCIERO entries, and processes it with an embedded processor. The WS field marks a
 * request as handled, so a request already marked only restores the session. The fields
 * ccuenta_cliente and ccuenta_proveedor carry values between steps: tcSolicitudPago sets
 * ccuenta_proveedor and retencion reads it, so those two must run in that order.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.inventory.couIn.TcountInve;
import com.torravio.hb.persistence.inventory.couIn.TcountInveKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.tax.conRFItem.TconceptRFItem;
import com.torravio.hb.persistence.tax.conRFItem.TconceptRFItemKey;
import com.torravio.hb.persistence.tax.conRet.TconRet;
import com.torravio.hb.persistence.tax.conRet.TconRetKey;
import com.torravio.hb.persistence.tax.conRetVATit.TconfigureRetVATitem;
import com.torravio.hb.persistence.tax.rVATper.TretVATpercent;
import com.torravio.hb.persistence.tax.rVATper.TretVATpercentKey;
import com.torravio.hb.persistence.tax.rateIce.TrateIce;
import com.torravio.hb.persistence.tax.rateIce.TrateIceKey;
import com.torravio.hb.persistence.tax.rateIva.TrateIva;
import com.torravio.hb.persistence.tax.rateIva.TrateIvaKey;
import com.torravio.inventory.maintenance.AutomaticWS;
import com.torravio.processor.RequestProcessorEmbedded;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PartnerPurchasesWS extends MaintenanceCommand {
	
	/**
	 * Bound in porcentajeRetencion: it matches the withholding VAT setup that is current at the
	 * default expiry timestamp for one company, one agent and subject contributor type, one item
	 * type and one VAT rate.
	 */
	public static final String HQL_IVA ="from TconfigureRetVATitem c " +
		        "where c.pk.fhasta = :vfhasta " +
		        "and c.pk.cpersona_compania = :vcompania "+
		        "and c.pk.ctipocontribuyente_agente = :vagente "+
		        "and c.pk.ctipocontribuyente_sujeto = :vsujeto "+
		        "and c.pk.ctipoitem = :vctipoitem "+
		        "and c.pk.ctarifaiva = :vtarifaiva";

	/**
	 * Identification of the person whose key is the incoming request's company. executeNormal sets
	 * it before changeCompania writes it into the cloned request's accounts, invoice header and ID
	 * field.
	 */
	String ccuenta_cliente;
	/**
	 * Identification of the person keyed by the company of the AutomaticWS response.
	 * tcSolicitudPago sets it, and retencion uses it as the counter-account of every FINANCIERO
	 * pair.
	 */
	String ccuenta_proveedor;
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// A null WS value means the request has not been through this command yet; both copies get
		// "1" below, so a marked request skips the whole block.
		if (pDetail.findFieldByNameCreate("WS").getStringValue() == null) {
			// The clone takes the company change and table removals, so pDetail keeps its own
			// tables and values.
			Detail detailWS = pDetail.cloneMe();

			TpersonKey llavePersona = new TpersonKey(detailWS.getCompany(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tperson persona = (Tperson) Helper.getBean(Tperson.class, llavePersona);
			ccuenta_cliente = persona.getIdentificacion();

			MessageIdGenerator generator = MessageIdGenerator.getInstance();
			// The clone gets its own message id on the original channel, separate from the
			// original request's id.
			detailWS.setMessageId(generator.generateId(pDetail.getChannel()));
			
			detailWS.findFieldByNameCreate("WS").setValue("1");
			pDetail.findFieldByNameCreate("WS").setValue("1");
			
			// Read from the original before the clone is changed; this value becomes the clone's
			// company in changeCompania.
			Integer cpersona_compania = pDetail.findFieldByNameCreate("CPERSONA_PROVEEDOR").getIntegerValue();
			
			// Removal runs first, and changeCompania then uses FINANCIERO, TCFACTURA and TDFACTURA
			// directly, so the parameter list must not name any of those three.
			deleteUnusedTables(detailWS); // ELIMINAR TABLAS NO UTILIZADAS
			changeCompania(detailWS, ccuenta_cliente, cpersona_compania); // CAMBIA EL NUMERO DE COMPANIA Y NUMERO DE IDENTIFICACION
			AutomaticWS api_ws = new AutomaticWS();
			// Only record 0 of the response's TCFACTURA and all records of its TDFACTURA, plus its
			// company, feed the payment request built below.
			Detail devolPurchase = api_ws.processWS(detailWS);
			// A second clone keeps the original's fields but drops every table, so it holds only
			// the tables the three builder methods add.
			Detail detailPurchase = pDetail.cloneMe();
			detailPurchase.removeTables();
			tcSolicitudPago(detailPurchase, devolPurchase, pDetail);
			tdSolicitudPago(detailPurchase, devolPurchase, pDetail); // TABLA SOLICITUD DETALLE
			detailPurchase.findFieldByNameCreate("NOMBRETABLA").setValue("TDSOLICITUDPAGO");
			retencion(detailPurchase, pDetail); // CRUCE DE INFORMACION PARA LA RETENCION
			// The session points at the payment request only while it is processed; the line after
			// the block sets it back to pDetail on both paths.
			RequestData.setSession(detailPurchase);
			new RequestProcessorEmbedded(detailPurchase).process();
		}
		RequestData.setSession(pDetail);
		return pDetail;
	}
	
	/**
	 * Metodo que se encarga de eliminar las tablas que no se utilizaran
	 * @param: Detail newDetail
	 */
	private void deleteUnusedTables(Detail newDetail) throws Exception {
		// The command parameter is a comma-separated list of table names, e.g. "A,B" removes A and
		// B; names are not trimmed, so "A, B" asks for a table named " B".
		String tablas = this.getParameter();
		for(String t : tablas.split(",")) {
			newDetail.removeTable(t);
		}
	}
	
	/**
	 * Metodo que se encarga de cambiar la identificacion y el numero de compania
	 * @param: Detail newDetail, String ccuenta_cliente, Integer cpersona_compania
	 */
	private void changeCompania(Detail newDetail, String ccuenta_cliente, Integer cpersona_compania) {
		
		// Every FINANCIERO record gets the new company, but CUENTA changes only for CODIGO 1 to 4;
		// for example, a record with CODIGO 3 gets the client identification, while CODIGO 5 keeps
		// its account.
		newDetail.setCompany(cpersona_compania);
		
		Table tablaFinanciero = newDetail.findTableByName("FINANCIERO");
		// Marks the table the same way retencion marks the FINANCIERO table it builds.
		tablaFinanciero.setSpecial(true);
		tablaFinanciero.setFinancial(true);
		for(Record registroFinanciero : tablaFinanciero.getRecords()) {
			registroFinanciero.findFieldByName("COMPANIA").setValue(cpersona_compania);
			Integer codigoFinanciero = registroFinanciero.findFieldByName("CODIGO").getIntegerValue();
			if(codigoFinanciero >= 1 && codigoFinanciero <= 4) {
				registroFinanciero.findFieldByName("CUENTA").setValue(ccuenta_cliente); // ESTE CAMPO TAMBIEN TOCA CAMBIAR EL VALOR
			}
		}
		Table tablaFactura = newDetail.findTableByName("TCFACTURA");
		for(Record registroFactura : tablaFactura.getRecords()) {
			// Each invoice header record gets the client identification as its customer account,
			// and each invoice detail record gets the new company.
			registroFactura.findFieldByName("CCUENTA_CLIENTE").setValue(ccuenta_cliente);
		}
		Table tablaDFactura = newDetail.findTableByName("TDFACTURA");
		for(Record registroDFactura : tablaDFactura.getRecords()) {
			registroDFactura.findFieldByName("CPERSONA_COMPANIA").setValue(cpersona_compania);
		}
		newDetail.findFieldByNameCreate("ID").setValue(ccuenta_cliente);
	}

	/**
	 * Metodo que se encarga de generar la tabla cabecera para procesar la
	 * solicitud de pago.
	 * 
	 * @param: Detail detailPurchase, Detail devolPurchase, Detail pDetail
	 * @return: void
	 */
	private void tcSolicitudPago(Detail detailPurchase, Detail devolPurchase, Detail pDetail) {

		// Routes the payment request to subsystem 00, transaction 1128, which the embedded
		// processor runs.
		detailPurchase.setSubsystem("00");
		detailPurchase.setTransaction("1128");

		MessageIdGenerator generator = MessageIdGenerator.getInstance();
		detailPurchase.setMessageId(generator.generateId(pDetail.getChannel()));

		detailPurchase.findFieldByNameCreate("CTIPODOCUMENTOINVENTARIO").setValue("SP");
		detailPurchase.findFieldByNameCreate("TIPO").setValue("I");
		// CPUNTOTRA from the original request supplies the work point for both the request field
		// and the header record.
		detailPurchase.findFieldByNameCreate("CPUNTOTRABAJO")
				.setValue(detailPurchase.findFieldByNameCreate("CPUNTOTRA").getStringValue());

		detailPurchase.findFieldByNameCreate("TABLACABECERA").setValue("TCSOLICITUDPAGO");
		// These names match the tables that this method, tdSolicitudPago and retencion add to
		// detailPurchase.
		detailPurchase.findFieldByNameCreate("TABLADETALLE").setValue("TDSOLICITUDPAGO,TDSOLICITUDPAGORETENCION");
		detailPurchase.findFieldByName("NUMERODOCUMENTO").setValue("");

		// Every invoice value copied below comes from record 0 of the response header; other
		// records are ignored.
		Table tcFactura = devolPurchase.findTableByName("TCFACTURA");

		Table tcSolicitudPago = new Table("TCSOLICITUDPAGO", "tcsolicitudpago1");

		// The header table holds this single record, numbered 0.
		Record rSolicitudPago = new Record(0);

		rSolicitudPago.findFieldByNameCreate("NUMERODOCUMENTO").setValue("");
		rSolicitudPago.findFieldByNameCreate("CTIPODOCUMENTOINVENTARIO").setValue("SP");
		rSolicitudPago.findFieldByNameCreate("CTIPODOCUMENTOFACTURACION").setValue("01");
		rSolicitudPago.findFieldByNameCreate("NUMEROAUTORIZACION").setValue(
				tcFactura.findRecordByNumber(0).findFieldByNameCreate("NUMEROAUTORIZACION").getStringValue());
		// Validity, request and invoice dates all take the same database date.
		rSolicitudPago.findFieldByNameCreate("FECHAVALIDEZDOCUMENTO").setValue(ApplicationDates.getDBDate());
		rSolicitudPago.findFieldByNameCreate("FSOLICITUDPAGO").setValue(ApplicationDates.getDBDate());
		rSolicitudPago.findFieldByNameCreate("NUMEROESTABLECIMIENTO")
				.setValue(tcFactura.findRecordByNumber(0).findFieldByNameCreate("CSUCURSAL").getStringValue());
		rSolicitudPago.findFieldByNameCreate("NUMEROPUNTOEMISION")
				.setValue(tcFactura.findRecordByNumber(0).findFieldByNameCreate("CPUNTOTRABAJO").getStringValue());
		String sequence = tcFactura.findRecordByNumber(0).findFieldByNameCreate("SECUENCIA").getStringValue();
		// Left-pads the sequence to nine digits, e.g. "1234" becomes "000001234";
		// StringUtils.repeat returns an empty string for a negative count, so a sequence longer
		// than nine digits is kept as it is.
		rSolicitudPago.findFieldByNameCreate("NUMERODOCUMENTOFACTURACION")
				.setValue(StringUtils.repeat("0", 9 - sequence.length()).concat(sequence));
		rSolicitudPago.findFieldByNameCreate("FECHADOCUMENTOFACTURACION").setValue(ApplicationDates.getDBDate());
		rSolicitudPago.findFieldByNameCreate("CFRECUENCIA").setValue("0");
		rSolicitudPago.findFieldByNameCreate("PLAZO").setValue("0");
		rSolicitudPago.findFieldByNameCreate("NUMERODOCUMENTO_IMPORTACION").setValue("");
		rSolicitudPago.findFieldByNameCreate("CPERIODO_IMPORTACION").setValue("");
		rSolicitudPago.findFieldByNameCreate("OBSERVACIONES").setValue("WS");
		// Company and branch come from the original request, not from the response.
		rSolicitudPago.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(pDetail.getCompany());
		rSolicitudPago.findFieldByNameCreate("CSUCURSAL").setValue(pDetail.getOriginBranch());
		rSolicitudPago.findFieldByNameCreate("CPUNTOTRABAJO")
				.setValue(detailPurchase.findFieldByNameCreate("CPUNTOTRA").getStringValue());
		rSolicitudPago.findFieldByNameCreate("SECUENCIA").setValue("");
		rSolicitudPago.findFieldByNameCreate("CUSUARIO").setValue(detailPurchase.getUser());
		rSolicitudPago.findFieldByNameCreate("CESTATUSDOCUMENTO").setValue("001");

		// The provider is the person keyed by the company the AutomaticWS response carries; the
		// identification is stored in the field because retencion needs it later.
		TpersonKey llavePersona_proveedor = new TpersonKey(devolPurchase.getCompany(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tperson persona_proveedor = (Tperson) Helper.getBean(Tperson.class, llavePersona_proveedor);
		ccuenta_proveedor = persona_proveedor.getIdentificacion();

		rSolicitudPago.findFieldByNameCreate("CCUENTA_PROVEEDOR").setValue(ccuenta_proveedor);
		rSolicitudPago.findFieldByNameCreate("VALORDESCUENTO")
				.setValue(tcFactura.findRecordByNumber(0).findFieldByNameCreate("VALORDESCUENTO").getStringValue());
		rSolicitudPago.findFieldByNameCreate("TOTTARIFACERO")
				.setValue(tcFactura.findRecordByNumber(0).findFieldByNameCreate("TOTTARIFACERO").getStringValue());
		rSolicitudPago.findFieldByNameCreate("TOTTARIFAIVA")
				.setValue(tcFactura.findRecordByNumber(0).findFieldByNameCreate("TOTTARIFAIVA").getStringValue());
		rSolicitudPago.findFieldByNameCreate("VALORIVA")
				.setValue(tcFactura.findRecordByNumber(0).findFieldByNameCreate("VALORIVA").getStringValue());
		// Financial charges are fixed at zero; the totals above are copied from the response
		// invoice as strings.
		rSolicitudPago.findFieldByNameCreate("VALORCARGOSFINANCIEROS").setValue("0");
		rSolicitudPago.findFieldByNameCreate("TOTALGENERAL")
				.setValue(tcFactura.findRecordByNumber(0).findFieldByNameCreate("TOTALGENERAL").getStringValue());
		rSolicitudPago.findFieldByNameCreate("CTIPODOCUMENTOINVENTARIO").setValue("SP");

		tcSolicitudPago.addRecord(rSolicitudPago);
		detailPurchase.addTable(tcSolicitudPago);
	}

	/**
	 * Metodo que se encarga de crear la tabla detalle
	 * 
	 * @param: Detail detailPurchase, Detail devolPurchase, Detail pDetail
	 * @return: void
	 */
	private void tdSolicitudPago(Detail detailPurchase, Detail devolPurchase, Detail pDetail) {

		// Creamos la tabla detalle
		Table tdSolicitudPago = new Table("TDSOLICITUDPAGO", "tdsolicitudpago1");

		// Detail records are numbered 0, 1, 2 in the order of the response's TDFACTURA. Only
		// account, quantity, unit price, discount and total are copied, and the company comes from
		// the original request.
		int record = 0;
		Table tablaDetalle = devolPurchase.findTableByName("TDFACTURA");
		for (Record registroDetalle : tablaDetalle.getRecords()) {
			Record rDSolicitudPago = new Record(record++);

			rDSolicitudPago.findFieldByNameCreate("CCUENTA")
					.setValue(registroDetalle.findFieldByName("CCUENTA").getStringValue());
			rDSolicitudPago.findFieldByNameCreate("OBSERVACIONES").setValue("WS");
			rDSolicitudPago.findFieldByNameCreate("CANTIDAD")
					.setValue(registroDetalle.findFieldByName("CANTIDAD").getStringValue());
			rDSolicitudPago.findFieldByNameCreate("PRECIOUNITARIO")
					.setValue(registroDetalle.findFieldByName("PRECIOUNITARIO").getStringValue());
			rDSolicitudPago.findFieldByNameCreate("DESCUENTO")
					.setValue(registroDetalle.findFieldByName("DESCUENTO").getStringValue());
			rDSolicitudPago.findFieldByNameCreate("TOTAL")
					.setValue(registroDetalle.findFieldByName("TOTAL").getStringValue());
			rDSolicitudPago.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(pDetail.getCompany());
			rDSolicitudPago.findFieldByNameCreate("NUMERODOCUMENTO").setValue("");
			rDSolicitudPago.findFieldByNameCreate("CPERIODO").setValue("");

			tdSolicitudPago.addRecord(rDSolicitudPago);
		}
		detailPurchase.addTable(tdSolicitudPago);
	}

	/**
	 * Metodo que se encarga de crear la tabla retencion y configurar los impuestos
	 * de retencion y los registros financieros
	 * 
	 * @param: Detail detailPurchase, Detail pDetail
	 * @return: void
	 */
	private void retencion(Detail detailPurchase, Detail pDetail) throws Exception {

		// Both tables are added while still empty; records added later through these references
		// appear in detailPurchase.
		Table tdSolicitudPagoRetencion = new Table("TDSOLICITUDPAGORETENCION", "tsolicitudpagoretencion1");
		detailPurchase.addTable(tdSolicitudPagoRetencion);

		Table financiero = new Table("FINANCIERO", "FINANCIERO");
		financiero.setSpecial(true);
		financiero.setFinancial(true);
		detailPurchase.addTable(financiero);

		// Caches for repeated lines. rfItems maps an item type to one source-withholding concept
		// and its percentage, and rfIvaItems maps "itemtype-vatrate" to one VAT-withholding setup
		// and its percentage. Each inner map holds exactly one entry, which is read back with
		// iterator().next().
		Map<String, Map<TconceptRFItem, TconRet>> rfItems = new HashMap<String, Map<TconceptRFItem, TconRet>>();
		Map<String, Map<TconfigureRetVATitem, TretVATpercent>> rfIvaItems = new HashMap<String, Map<TconfigureRetVATitem, TretVATpercent>>();
		String tipoContSu = pDetail.findFieldByNameCreate("CTIPOCONTRIBUYENTE_SUJETO").getStringValue();
		String tipoContEm = pDetail.findFieldByNameCreate("CTIPOCONTRIBUYENTE_EMPRESA").getStringValue();

		// Lines come from the original request's TDFACTURA, not from the response.
		Table tablaDFactura = pDetail.findTableByName("TDFACTURA");
		int record = 0;
		for (Record registroDFactura : tablaDFactura.getRecords()) {
			Record rTdSolicitudPagoRetencion = new Record(record++);
			String ccuenta = registroDFactura.findFieldByName("CCUENTA").getStringValue();
			BigDecimal total = registroDFactura.findFieldByName("TOTAL").getBigDecimalValue();
			// Codes 1 and 2 carry the line total: code 1 on the item account and code 2 on the
			// provider account.
			addItemFinancial(financiero, 1, ccuenta, ccuenta_proveedor, detailPurchase.getCompany(), "USD", total);

			TcountInveKey tinventarioKey = new TcountInveKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail.getCompany(),
					ccuenta);
			// The item account's inventory record for the original company gives the item type and
			// the VAT and ICE rate codes.
			TcountInve tinventario = (TcountInve) Helper.getBean(TcountInve.class, tinventarioKey);
			String ctipoitem = tinventario.getCtipoitem();
			String ctarifaiva = tinventario.getCtarifaiva();
			String ctarifaice = tinventario.getCtarifaice();

			TrateIvaKey ivaPk = new TrateIvaKey(ctarifaiva, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			TrateIva tarifaIva = (TrateIva) Helper.getBean(TrateIva.class, ivaPk);
			// A missing VAT rate stops processing with a TorravioException; the ICE rate is not
			// checked, and a null value only skips the ICE fields further down.
			validateEntity(tarifaIva);

			TrateIceKey icePk = new TrateIceKey(ctarifaice, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			TrateIce tarifaice = (TrateIce) Helper.getBean(TrateIce.class, icePk);

			Map<TconceptRFItem, TconRet> concepto = new HashMap<TconceptRFItem, TconRet>();
			Map<TconfigureRetVATitem, TretVATpercent> configuraRetencionIva = new HashMap<TconfigureRetVATitem, TretVATpercent>();

			// The check uses the combined key, but rfItems is filled in the same branch under the
			// item type alone, so on a hit the concept is always present. For lines (A,12) then
			// (A,0), the second line misses, looks up A's concept again and replaces the same
			// rfItems entry.
			if (rfIvaItems.containsKey(ctipoitem + "-" + ctarifaiva)) {
				concepto = rfItems.get(ctipoitem);
				configuraRetencionIva = rfIvaItems.get(ctipoitem + "-" + ctarifaiva);
			} else {
				TconceptRFItemKey conceptoKey = new TconceptRFItemKey(pDetail.getCompany(), ctipoitem,
						ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				TconceptRFItem bean = (TconceptRFItem) Helper.getBean(TconceptRFItem.class, conceptoKey);
				validateEntity(bean);

				TconRetKey tconretKey = new TconRetKey(bean.getCconceptorf(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				TconRet beanPerc = (TconRet) Helper.getBean(TconRet.class, tconretKey);
				validateEntity(beanPerc);

				concepto.put(bean, beanPerc);
				rfItems.put(ctipoitem, concepto);

				// The company's contributor type is passed as agent and the subject's as subject,
				// matching the query's parameters.
				TconfigureRetVATitem beanConfRetIva = porcentajeRetencion(pDetail.getCompany(), tipoContEm, tipoContSu, ctipoitem,
						ctarifaiva);
				validateEntity(beanConfRetIva);

				TretVATpercentKey vatPk = new TretVATpercentKey(ctarifaiva, beanConfRetIva.getPk().getCporcentajeretencioniva(),
						ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				TretVATpercent beanVAT = (TretVATpercent) Helper.getBean(TretVATpercent.class, vatPk);
				validateEntity(beanVAT);

				configuraRetencionIva.put(beanConfRetIva, beanVAT);
				rfIvaItems.put(ctipoitem + "-" + ctarifaiva, configuraRetencionIva);
			}

			rTdSolicitudPagoRetencion.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(pDetail.getCompany());
			rTdSolicitudPagoRetencion.findFieldByNameCreate("NUMERODOCUMENTO").setValue("");
			rTdSolicitudPagoRetencion.findFieldByNameCreate("CPERIODO").setValue("");
			rTdSolicitudPagoRetencion.findFieldByNameCreate("CTIPOITEM").setValue(ctipoitem);
			rTdSolicitudPagoRetencion.findFieldByNameCreate("CTARIFAIVA").setValue(ctarifaiva);
			BigDecimal porcentajeTarifaIVA = tarifaIva.getPorcentajetarifaiva();
			rTdSolicitudPagoRetencion.findFieldByNameCreate("PORCENTAJETARIFAIVA").setValue(porcentajeTarifaIVA);
			rTdSolicitudPagoRetencion.findFieldByNameCreate("BASETARIFAIVA").setValue(total);
			// VAT on the line total, e.g. 12 × 100.00 / 100 = 12.0000; dividing by 100 always
			// terminates, so divide without a rounding mode cannot throw here.
			BigDecimal valorIVA = (porcentajeTarifaIVA.multiply(total)).divide(new BigDecimal("100"));
			rTdSolicitudPagoRetencion.findFieldByNameCreate("VALORIVA")
					.setValue(valorIVA);
			// Codes 3 and 4 carry the VAT amount.
			addItemFinancial(financiero, 3, ccuenta, ccuenta_proveedor, detailPurchase.getCompany(), "USD", valorIVA);
			rTdSolicitudPagoRetencion.findFieldByNameCreate("CPORCENTAJERETENCIONIVA")
					.setValue((configuraRetencionIva.keySet().iterator().next()).getPk().getCporcentajeretencioniva());
			BigDecimal porcentajeRetencionIVA = (configuraRetencionIva.values().iterator().next()).getPorcentajeretencioniva();
			rTdSolicitudPagoRetencion.findFieldByNameCreate("PORCENTAJERETENCIONIVA").setValue(porcentajeRetencionIVA);
			// The VAT withholding is a share of the VAT, not of the total, e.g. 30% of 12 gives
			// 3.6.
			BigDecimal valorRetencionIVA = (porcentajeRetencionIVA.multiply(valorIVA)).divide(new BigDecimal("100"));
			rTdSolicitudPagoRetencion.findFieldByNameCreate("VALORETENCIONIVA")
					.setValue(valorRetencionIVA);
			// Codes 5 and 6 carry the VAT withholding.
			addItemFinancial(financiero, 5, ccuenta, ccuenta_proveedor, detailPurchase.getCompany(), "USD",
					valorRetencionIVA);

			rTdSolicitudPagoRetencion.findFieldByNameCreate("BASERETENCIONFUENTE").setValue(total);
			rTdSolicitudPagoRetencion.findFieldByNameCreate("CCONCEPTORF")
					.setValue((concepto.keySet().iterator().next()).getCconceptorf());
			BigDecimal porcentajeRetencionFuente = (concepto.values().iterator().next()).getPorcentajeretencionfuente();
			rTdSolicitudPagoRetencion.findFieldByNameCreate("PORCENTAJERETENCIONFUENTE")
					.setValue(porcentajeRetencionFuente);
			// The source withholding applies to the line total, e.g. 1% of 100.00 gives 1.00;
			// codes 7 and 8 carry it, so each line adds eight FINANCIERO records.
			BigDecimal valorRetencionFuente = (porcentajeRetencionFuente.multiply(total)).divide(new BigDecimal("100"));
			rTdSolicitudPagoRetencion.findFieldByNameCreate("VALORETENCIONFUENTE")
					.setValue(valorRetencionFuente);
			addItemFinancial(financiero, 7, ccuenta, ccuenta_proveedor, detailPurchase.getCompany(), "USD", valorRetencionFuente);

			// ICE is stored on the withholding record only; no FINANCIERO entry is made for it.
			if (tarifaice != null) {
				rTdSolicitudPagoRetencion.findFieldByNameCreate("BASETARIFAICE").setValue(total);
				rTdSolicitudPagoRetencion.findFieldByNameCreate("CTARIFAICE").setValue(ctarifaice);
				BigDecimal porcentajeTarifaICE = tarifaice.getPorcentajeice();
				rTdSolicitudPagoRetencion.findFieldByNameCreate("PORCENTAJEICE").setValue(porcentajeTarifaICE);
				BigDecimal valorICE = (porcentajeTarifaICE.multiply(total)).divide(new BigDecimal("100"));
				rTdSolicitudPagoRetencion.findFieldByNameCreate("VALORICE").setValue(valorICE);

			}
			tdSolicitudPagoRetencion.addRecord(rTdSolicitudPagoRetencion);
		}
	}
	
	/**
	 * Metodo que agrega a la tabla financiero un registro con el codigo dado y
	 * su contrapartida con el codigo siguiente
	 * 
	 * @param: Table financiero, Integer code, String account, String evenAccount, Integer company, String cmoneda, BigDecimal value
	 * @return: void
	 */
	private void addItemFinancial(Table financiero, Integer code, String account, String evenAccount,
			Integer company, String cmoneda, BigDecimal value) throws Exception {
		// Builds one entry and a copy that differs only in code and account. For example, code 3,
		// account X and value 12 give (3, X, 12) followed by (4, provider, 12); both carry the
		// same value, currency and company.
		Record rFinanciero = new Record();
		rFinanciero.findFieldByNameCreate("CODIGO").setValue(code.toString());
		rFinanciero.findFieldByNameCreate("CUENTA").setValue(account);
		rFinanciero.findFieldByNameCreate("COMPANIA").setValue(company);
		rFinanciero.findFieldByNameCreate("SUBCUENTA").setValue(0);
		rFinanciero.findFieldByNameCreate("MONEDACUENTA").setValue(cmoneda);
		rFinanciero.findFieldByNameCreate("CODIGOCONTABLE").setValue("");
		rFinanciero.findFieldByNameCreate("SUCURSALDESTINO").setValue("");
		rFinanciero.findFieldByNameCreate("OFICINADESTINO").setValue("");
		rFinanciero.findFieldByNameCreate("MONEDAORIGINAL").setValue(cmoneda);
		rFinanciero.findFieldByNameCreate("VALOR").setValue(value);
		rFinanciero.findFieldByNameCreate("CONCEPTO").setValue("");
		rFinanciero.findFieldByNameCreate("DESCRIPCION").setValue("");
		rFinanciero.findFieldByNameCreate("FECHAVENCIMIENTO").setValue("");
		Record rFinancieroacum = rFinanciero.cloneMe();
		Integer codigoContrapartida = code + 1;
		rFinancieroacum.findFieldByNameCreate("CODIGO").setValue(codigoContrapartida.toString());
		rFinancieroacum.findFieldByNameCreate("CUENTA").setValue(evenAccount);
		financiero.addRecord(rFinanciero);
		financiero.addRecord(rFinancieroacum);
	}
	
	/**
	 * Metodo que va a consultar ala entidad para consultar el procentaje de retencion el Iva
	 * 
	 * @param: Integer compania, String agente, String sujeto, String ctipoitem, String tarifaiva
	 * @return: TconfigureRetVATitem
	 */
	private TconfigureRetVATitem porcentajeRetencion(Integer compania, String agente, String sujeto, String ctipoitem, String tarifaiva) {
		// The caller rejects a null result with validateEntity, so a line whose item type and VAT
		// rate have no current setup stops the whole request.
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_IVA);
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setInteger("vcompania", compania);
		utilhb.setString("vagente", agente);
		utilhb.setString("vsujeto", sujeto);
		utilhb.setString("vctipoitem", ctipoitem);
		utilhb.setString("vtarifaiva", tarifaiva);
		return (TconfigureRetVATitem) utilhb.getObject();
	}
	
	/**
	 * Metodo para realizar las verificaciones de nulidad de las entidades consultadas
	 * 
	 * @param: Object bean
	 * @return: void
	 */
	private void validateEntity(Object bean) throws Exception {
		// Every missing lookup gives the same empty code and message, so the error does not say
		// which entity was absent.
		if (bean == null)
			throw new TorravioException("", "PAREMETRO NO ENVIADO");
	}
	
	/**
	 * Reversal returns the request unchanged and does not undo the web service call or the payment
	 * request processed in executeNormal.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
