/*
 * Builds one of five electronic tax documents from the tables and fields of a maintenance Detail:
 * invoice, withholding receipt, credit note, debit note or remission guide. It writes the document
 * to an XML file with JAXB and stores it back in the Detail. executeNormal runs the work only when
 * the SRI field is "1", and processSriSendData dispatches on TIPODOCELEC to per-type builders for
 * the header, body, lines, tax totals and extra fields. The header builder also computes the
 * access key and writes it to CLAVEENV, which saveXML then uses in the file name. Three instance
 * fields pass values from one builder to the next within a call, so builder order matters.
 */
package com.torravio.billing.electronic.maintenance;

import com.torravio.billing.electronic.schema.Factura;
import com.torravio.billing.electronic.schema.GuiaRemision;
import com.torravio.billing.electronic.schema.Impuesto;
import com.torravio.billing.electronic.schema.InfoTributaria;
import com.torravio.billing.electronic.schema.NotaCredito;
import com.torravio.billing.electronic.schema.NotaDebito;
import com.torravio.billing.electronic.schema.comprobanteRetencion;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.acco.person.TpersonaccountKey;
import com.torravio.hb.persistence.billing.accCli.TaccountClient;
import com.torravio.hb.persistence.billing.accCli.TaccountClientKey;
import com.torravio.hb.persistence.billing.cBill.TcBill;
import com.torravio.hb.persistence.billing.cBill.TcBillKey;
import com.torravio.hb.persistence.gene.Trangebillingpoints;
import com.torravio.hb.persistence.gene.TrangebillingpointsKey;
import com.torravio.hb.persistence.inventory.accPr.TaccountProv;
import com.torravio.hb.persistence.inventory.accPr.TaccountProvKey;
import com.torravio.hb.persistence.inventory.couIn.TcountInve;
import com.torravio.hb.persistence.inventory.couIn.TcountInveKey;
import com.torravio.hb.persistence.inventory.csPRe.TcsolPayReq;
import com.torravio.hb.persistence.inventory.csPRe.TcsolPayReqKey;
import com.torravio.hb.persistence.inventory.facDe.TinvoiceDet;
import com.torravio.hb.persistence.inventory.facDe.TinvoiceDetKey;
import com.torravio.hb.persistence.inventory.iteSC.TsubClassItem;
import com.torravio.hb.persistence.inventory.iteSC.TsubClassItemKey;
import com.torravio.hb.persistence.inventory.mark.Tmark;
import com.torravio.hb.persistence.inventory.mark.TmarkKey;
import com.torravio.hb.persistence.inventory.pInCu.TpointInvencuenca;
import com.torravio.hb.persistence.inventory.pInCu.TpointInvencuencaKey;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.TaddresspersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.hb.persistence.person.natural.TadditionalinformationnaturalKey;
import com.torravio.hb.persistence.tax.rateIce.TrateIce;
import com.torravio.hb.persistence.tax.rateIce.TrateIceKey;
import com.torravio.hb.persistence.tax.rateIva.TrateIva;
import com.torravio.hb.persistence.tax.rateIva.TrateIvaKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintenance command whose reverse step changes nothing; all the work happens in executeNormal.
 * Most builders loop over a header table and overwrite local values on each record, so when a
 * header table holds several records only the values of its final record take effect.
 */
public class SriCreateXML extends MaintenanceCommand {

	private static final Logger log = LoggerFactory.getLogger(SriCreateXML.class);
	
	/**
	 * Selects the legal name and identification of the person bound to vcpersona, limited to the
	 * row whose fhasta equals the bound timestamp; callers bind the company code, so it yields the
	 * issuer's name and tax identification.
	 */
	private static final String HQL_IDENTIFICACION = "select p.nombrelegal,p.identificacion "+
		    "from com.torravio.hb.persistence.person.Tperson p " +
		    "where p.pk.cpersona= :vcpersona "+
		    "and p.pk.fhasta= :vfncfhasta";

	/**
	 * Finds an address of the company person (cia) whose address number belongs to a branch office
	 * whose branch and office pair is linked to the given warehouse (bodega) in TcodeCeller; both
	 * fhasta filters share one parameter. Only getInfoDocRetencion runs it, raising FAC009 when
	 * nothing or an empty string comes back.
	 */
	private static final String HQL_DIRECCIONESTABLECIMIENTO = "select direccion "
        + "from Taddressperson tpd  "
        + "where tpd.pk.fhasta = :fhasta "
        + "and tpd.pk.cpersona = :cia  "
        + "and ( tpd.pk.numerodireccion ) in "
        + "(select  "
        + "tbo.numerodireccion "
        + "from Tbranchoffice tbo  "
        + "where (tbo.pk.csucursal, tbo.pk.coficina) in (  "
        + "select tcc.csucursal, tcc.coficina "
        + "from TcodeCeller tcc "
        + "where tcc.pk.fhasta = :fhasta  " 
        + "and tcc.pk.cbodega = :bodega  "
        + "and tcc.pk.cpersona_compania = :cia ))"; 

	/**
	 * Payment-request document number taken from the withholding header by getInfoDocRetencion and
	 * read back by getImpuestosRetencion to load that request; it keeps its value between calls on
	 * the same instance.
	 */
	private String numDocSolPago = "";
	/**
	 * Supporting invoice number for the remission guide, filled by getInfoDocGuiaRemision and
	 * handed to getDestinatarios by processSriSendData, so the guide body must be built before the
	 * recipients.
	 */
	private String numDocSustentoGuia = "";
    /**
     * Issue date of that supporting invoice, already formatted as dd/MM/yyyy, set together with
     * numDocSustentoGuia.
     */
    private String fechaFacturaGuia = "";
    /**
     * Detail field that receives the finished JAXB document object, or an empty string when
     * building fails.
     */
    private static final String COMPROBANTEELECTRONICO = "COMPROBANTEELECTRONICO";
	/**
	 * Configuration name under which document ids, versions, file names, tax codes and table/field
	 * mappings are looked up.
	 */
	private static final String FACTURAELECTRONICA = "FacturaElectronica";
	/**
	 * Pattern for the day/month/year dates written into the documents; the fiscal period and the
	 * access key use their own patterns.
	 */
	private static final String DDMMYYY = "dd/MM/yyyy";

	/**
	 * Detail field holding the person code of the buyer or of the withheld party.
	 */
	private static final String CPERSONA = "CPERSONA";

	/**
	 * Identification type codes as stored on person records; every builder maps CED to "05", RUC
	 * to "04", PAS and PSE to "06", and any other value to "07".
	 */
	private static final String RUC = "RUC";

	private static final String CED = "CED";

	private static final String PSE = "PSE";

	private static final String PAS = "PAS";
	
	/**
	 * Multiplier that turns a stored percentage into a fraction; a rate of 10 on a base of 25.50
	 * gives 25.50 × 10 × 0.01 = 2.55.
	 */
	private static final String PORCIENTO = "0.01";

	/**
	 * Detail field where setInfoTrib stores the access key; processSriSendData reads it back to
	 * name the XML file.
	 */
	private static final String CLAVEENV = "CLAVEENV";

	/**
	 * Runs HQL_IDENTIFICACION for the company and returns rows of [legal name, identification];
	 * callers keep only the last row, and an empty list leaves their name and RUC as empty
	 * strings.
	 */
	private List<Object[]> obtainIdentification(Integer company) {
	    UtilHB utilhb = new UtilHB();
	    
	           
	    utilhb.setSentence(HQL_IDENTIFICACION);
	    utilhb.setInteger("vcpersona", company);
	    utilhb.setTimestamp("vfncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

	    return utilhb.getList(false);
	}

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// The field is created if absent and compared with "1" by equals, so null or any other
		// value skips the whole process and the Detail is returned untouched.
		String sri = (String) pDetail.findFieldByNameCreate("SRI").getValue();
		if ("1".equals(sri)) {
			try {
				processSriSendData(pDetail);
			} catch (Exception ex) {
				// The document field is cleared before rethrowing, so a failed run leaves no
				// document object in it for later steps.
				pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).setValue("");
				throw ex;
			}
		}
		return pDetail;
	}

	/**
	 * Header builder used for credit notes. The document number comes from the table and field
	 * named by the configuration keys <CTIPODOCUMENTOFACTURACION>tablaDoc and
	 * <CTIPODOCUMENTOFACTURACION>campoDoc, and the emission date from FDEVOLUCION of that same
	 * table, both from its last record. The establishment is the Detail's origin branch padded to
	 * three digits. The access key is written to CLAVEENV as a side effect, which saveXML later
	 * depends on.
	 */
	public InfoTributaria setInfoTrib(Detail pDetail) throws Exception {
		String comprobante = "";
		String secuencia = "";
		String nroDocumento = "";
		String nombrelegal = "";
		String ruc = "";
		String ambiente = "";
		String emision = "";
		String pointJob = "";
		String establ = "";
		String clave = "";
		String tipoDocFacturacion = "";
		Integer company = pDetail.getCompany();		
		String tabla = "";
		String campo = "";
		tipoDocFacturacion = pDetail.findFieldByName("CTIPODOCUMENTOFACTURACION").getStringValue();
		tabla = PropertiesHandler.getConfig(FACTURAELECTRONICA).getString(tipoDocFacturacion + "tablaDoc");
		campo = PropertiesHandler.getConfig(FACTURAELECTRONICA).getString(tipoDocFacturacion + "campoDoc");
		Table tablaDocumento = pDetail.findTableByName(tabla);
		Date fechaEmision = null;
		// An empty document table leaves the number empty and the date null; the sequence then
		// becomes an empty string, which Long.valueOf rejects with NumberFormatException.
		for (Record rtabla : tablaDocumento.getRecords()) {
			nroDocumento = rtabla.findFieldByName(campo).getStringValue();
			fechaEmision = BeanManager.convertObject(rtabla.findFieldByName("FDEVOLUCION").getValue(), Date.class);
		}	
		// The sequence is the text after the last '-': "001-002-000000123" gives "000000123"; a
		// number without '-' is used whole because lastIndexOf returns -1.
		secuencia = nroDocumento.substring(nroDocumento.lastIndexOf('-') + 1);
		comprobante = pDetail.findFieldByName("COMPROBANTE").getStringValue(); // obtencion del
																		// comprobante
		pointJob = pDetail.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue(); // Punto de
																				// trabajo
		List<Object[]> listPersona = this.obtainIdentification(company);
		// Only the last row of the identification query is kept; with no rows the name and RUC
		// stay empty strings.
		for (Object[] dataDetail : listPersona) {
			nombrelegal = (String) dataDetail[0];
			ruc = (String) dataDetail[1];
		}
		ambiente = PropertiesHandler.getConfig("security").getString("xml.ambiente"); // obteniendo
																					  // el
																					  // ambiente
		establ = StringUtils.repeat("0", 3 - pDetail.getOriginBranch().toString().length()).concat(pDetail.getOriginBranch().toString());
		emision = PropertiesHandler.getConfig("security").getString("xml.emision"); // obteniendo el
																					// tipo de emision
		clave = this.calculatePassword(comprobante, ruc, ambiente, establ, secuencia, emision, Long.valueOf(secuencia) , pointJob, fechaEmision);
		pDetail.findFieldByNameCreate(CLAVEENV).setValue(clave);
		InfoTributaria infoTrib = new InfoTributaria();
		infoTrib.setAmbiente(ambiente);
		infoTrib.setTipoEmision(emision);
		// The legal name fills both the business name and the trade name.
		infoTrib.setRazonSocial(nombrelegal);
		infoTrib.setNombreComercial(nombrelegal);
		infoTrib.setRuc(ruc);
		infoTrib.setClaveAcceso(clave);
		infoTrib.setCodDoc(tipoDocFacturacion);
		infoTrib.setEstab(establ);
		infoTrib.setPtoEmi(pointJob);
		infoTrib.setSecuencial(secuencia);
		// The head-office address comes from the DIRMATRIZ company parameter.
		infoTrib.setDirMatriz(ParameterHelper.getInstance().obtainParameterText("DIRMATRIZ", company));
		return infoTrib;

	}
	
	/**
	 * Dispatches on TIPODOCELEC (FACTURA, RETENCION, NOTACRED, NOTADEB, GUIAREMISION); any other
	 * value builds nothing and returns without error. Each branch builds the header first, because
	 * that step writes the access key into CLAVEENV which saveXML reads for the file name, then
	 * marshals to disk, and only then stores the object in COMPROBANTEELECTRONICO. All five
	 * document objects are created up front, but only the one matching the type is filled.
	 */
	public void processSriSendData(Detail pDetail) throws Exception {

		String tipoDoc = pDetail.findFieldByName("TIPODOCELEC").getStringValue();
		
		Factura factura = new Factura();
		comprobanteRetencion retencion= new comprobanteRetencion();
		GuiaRemision guia = new GuiaRemision();
		NotaCredito notaCredito = new NotaCredito();
		NotaDebito notaDebito = new NotaDebito();

		if ("FACTURA".equals(tipoDoc)) {
		    // The invoice emission date is the Detail's FECHA field, passed to both the header and
		    // the invoice body.
		    Date fechaEmision = BeanManager.convertObject(pDetail.findFieldByName("FECHA").getValue(), Date.class);
		    
		    factura.setInfoTributaria(this.setInfoTrib(pDetail, fechaEmision));
			// getInfoDocFactura builds its own copy of the line details to total the taxes, and
			// the lines are built again below for the document body, so the inventory and rate
			// lookups run twice per line.
			factura.setInfoFactura(this.getInfoDocFactura(pDetail, fechaEmision));
			factura.setId(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("FACTURAID"));
			factura.setVersion(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("FACTURAVER"));
			Table tablaDetalle = pDetail.findTableByName("TDFACTURA");
			factura.setDetalles(this.obtenerDetalles(tablaDetalle, pDetail.getCompany()));
			Table infoAdicional = pDetail.findTableByName("TINFOADICIONAL");
			
			// A missing TINFOADICIONAL table is created and attached to the Detail, because
			// getInfoAdicional iterates it without a null check.
			if (infoAdicional == null) {
			    infoAdicional = new Table("TINFOADICIONAL", "TINFOADICIONAL");
			    pDetail.addTable(infoAdicional);
			}
			
			factura.setInfoAdicional(this.getInfoAdicional(infoAdicional));
			saveXML(tipoDoc, Factura.class, factura, pDetail.findFieldByName(CLAVEENV).getStringValue());
			pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).setValue(factura);
		} else if ("RETENCION".equals(tipoDoc)) {
			retencion.setId(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("RETENCIONID"));
			retencion.setVersion(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("RETENCIONVER"));
			Table tablaCabecera = pDetail.findTableByName("TCRETENCION");
			Date fechaEmision = null;

	        // The withholding date is FREGISTRO of the last TCRETENCION record; an empty table
	        // leaves it null, and formatting a null date throws NullPointerException.
	        for (Record registro : tablaCabecera.getRecords()) {
	            fechaEmision = BeanManager.convertObject(registro.findFieldByName("FREGISTRO").getValue(), Date.class);
	        }

			retencion.setInfoTributaria(this.setInfoTrib(pDetail, fechaEmision));
			// Order matters: getInfoDocRetencion stores the payment-request number in
			// numDocSolPago, and getImpuestosRetencion uses it on the next line to load the
			// supporting document.
			retencion.setInfoCompRetencion(this.getInfoDocRetencion(pDetail, fechaEmision));
			retencion.setImpuestos(this.getImpuestosRetencion(pDetail));

			Table infoAdicional = pDetail.findTableByName("TINFOADICIONAL");
			
			if (infoAdicional == null) {
			    infoAdicional = new Table("TINFOADICIONAL", "TINFOADICIONAL");
			    pDetail.addTable(infoAdicional);
			}
			
			// Retention codes come from CODIGOSRETENCIONES, falling back to R_CODIGOSRETENCIONES
			// when the first field yields null.
			String codRetencion = pDetail.findFieldByNameCreate("CODIGOSRETENCIONES").getStringValue();
			
			if (codRetencion == null) {
			    codRetencion = pDetail.findFieldByNameCreate("R_CODIGOSRETENCIONES").getStringValue();
			}

			// The extra-information table is refilled from the database for the withheld person,
			// and any records it already had are dropped.
			infoAdicional = this.completeInfoAddTable(infoAdicional, pDetail.findFieldByName(CPERSONA).getIntegerValue(), codRetencion);

			retencion.setInfoAdicional(this.getInfoAdicionalRetencion(infoAdicional));
			saveXML(tipoDoc, comprobanteRetencion.class, retencion, pDetail.findFieldByName(CLAVEENV).getStringValue());
			pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).setValue(retencion);
		} else if ("NOTACRED".equals(tipoDoc)) {
			notaCredito.setId(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("NOTACREDID"));
			notaCredito.setVersion(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("NOTACREDVER"));
			// Credit notes use the one-argument header builder, which pads the origin branch
			// instead of reading the billing-point range and takes its date from FDEVOLUCION.
			notaCredito.setInfoTributaria(this.setInfoTrib(pDetail));
			notaCredito.setInfoNotaCredito(this.getInfoDocNotaCredito(pDetail));
			String periodrecibido = "";
			String numerorecibido = "";
			Table tablaCabecera = pDetail.findTableByName("TCDEVOLUCIONVENTA");
			// The modified invoice's period and number come from the last TCDEVOLUCIONVENTA
			// record; together they identify the TcBill whose IVA rate is applied to every
			// returned line.
			for (Record rtabla : tablaCabecera.getRecords()) {
				periodrecibido = rtabla.findFieldByName("CPERIODO_MODIFICA").getStringValue();
				numerorecibido = rtabla.findFieldByName("NUMERODOCUMENTO_MODIFICA").getStringValue();
			}
			// Credit-note lines are found by the table alias tddevolucionventa1, not by table
			// name.
			Table tablaDetalle = pDetail.findTableByAlias("tddevolucionventa1");
			notaCredito.setDetalles(this.obtenerDetallesNotaCredito(tablaDetalle,pDetail.getCompany(),numerorecibido,periodrecibido));
			Table infoAdicional = pDetail.findTableByName("TINFOADICIONAL");
			// TINFOADICIONAL may be absent here; getInfoAdicionalNotaCred then yields an empty
			// field list.
			notaCredito.setInfoAdicional(this.getInfoAdicionalNotaCred(infoAdicional));
			saveXML(tipoDoc, NotaCredito.class, notaCredito, pDetail.findFieldByName(CLAVEENV).getStringValue());
			pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).setValue(notaCredito);
		} else if ("NOTADEB".equals(tipoDoc)) {
			notaDebito.setId(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("NOTADEBID"));
			notaDebito.setVersion(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("NOTADEBVER"));
			Date fechaEmision = null;
            Table tablaCabecera = pDetail.findTableByName("TCDEVOLUCIONVENTA");

            for (Record registro : tablaCabecera.getRecords()) {
                // The debit-note date is FDEVOLUCION of the last TCDEVOLUCIONVENTA record.
                fechaEmision = BeanManager.convertObject(registro.findFieldByName("FDEVOLUCION").getValue(), Date.class);
            }
            
			notaDebito.setInfoTributaria(this.setInfoTrib(pDetail, fechaEmision));
			notaDebito.setInfoNotaDebito(this.getInfoDocNotaDebito(pDetail, fechaEmision));
			// Each installment record of TDCUOTASFACTURA becomes one reason line of the debit
			// note.
			notaDebito.setMotivos(this.getMotivos(pDetail));
			saveXML(tipoDoc, NotaDebito.class, notaDebito, pDetail.findFieldByName(CLAVEENV).getStringValue());
			pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).setValue(notaDebito);
		} else if ("GUIAREMISION".equals(tipoDoc)) {
			guia.setId(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("GUIAID"));
			guia.setVersion(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("GUIAVER"));
			Date fechaEmision = null;
			Table tablaCabecera = pDetail.findTableByName("TCGUIAREMISION");
			
			for (Record registro : tablaCabecera.getRecords()) {
				// The remission-guide emission date is the transport start date FTRANSPORTEINI.
				fechaEmision = BeanManager.convertObject(registro.findFieldByName("FTRANSPORTEINI").getValue(), Date.class);
			}
			
			guia.setInfoTributaria(this.setInfoTrib(pDetail, fechaEmision));
			// getInfoDocGuiaRemision fills numDocSustentoGuia and fechaFacturaGuia from TCFACTURA
			// and the next line passes them on, so these two calls must stay in this order.
			guia.setInfoGuiaRemision(this.getInfoDocGuiaRemision(pDetail));
			guia.setDestinatarios(this.getDestinatarios(pDetail, this.numDocSustentoGuia, this.fechaFacturaGuia));
			saveXML(tipoDoc, GuiaRemision.class, guia, pDetail.findFieldByName(CLAVEENV).getStringValue());
			pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).setValue(guia);
		}
	}

	/**
	 * Maps each record of the table to a name/value pair from its NOMBRE and VALOR fields, keeping
	 * record order; the table must not be null, which processSriSendData ensures for invoices by
	 * creating it when missing.
	 */
	public Factura.InfoAdicional getInfoAdicional(Table tablaInfoAdicional) {
		Factura.InfoAdicional infoAdicional = new Factura.InfoAdicional();
		List<Factura.InfoAdicional.CampoAdicional> listaCamposAdicionales = new ArrayList<Factura.InfoAdicional.CampoAdicional>();
		for (Record recordAdicional : tablaInfoAdicional.getRecords()) {
			Factura.InfoAdicional.CampoAdicional campo = new Factura.InfoAdicional.CampoAdicional();
			campo.setNombre(recordAdicional.findFieldByName("NOMBRE").getStringValue());
			campo.setValue(recordAdicional.findFieldByName("VALOR").getStringValue());
			listaCamposAdicionales.add(campo);
		}
		infoAdicional.setCampoAdicional(listaCamposAdicionales);
		return infoAdicional;
	}

	/**
	 * Same mapping as getInfoAdicional for credit notes, except that a null table yields an empty
	 * field list instead of failing.
	 */
	public NotaCredito.InfoAdicional getInfoAdicionalNotaCred(Table tablaInfoAdicional) {
		NotaCredito.InfoAdicional infoAdicional = new NotaCredito.InfoAdicional();
		List<NotaCredito.InfoAdicional.CampoAdicional> listaCamposAdicionales = new ArrayList<NotaCredito.InfoAdicional.CampoAdicional>();
		if (tablaInfoAdicional != null) {
			for (Record recordAdicional : tablaInfoAdicional.getRecords()) {
				NotaCredito.InfoAdicional.CampoAdicional campo = new NotaCredito.InfoAdicional.CampoAdicional();
				campo.setNombre(recordAdicional.findFieldByName("NOMBRE").getStringValue());
				campo.setValue(recordAdicional.findFieldByName("VALOR").getStringValue());
				listaCamposAdicionales.add(campo);
			}
		}
		infoAdicional.setCampoAdicional(listaCamposAdicionales);
		return infoAdicional;
	}

	/**
	 * Same mapping for withholding receipts, with the same handling of a null table.
	 */
	public comprobanteRetencion.InfoAdicional getInfoAdicionalRetencion(Table tablaInfoAdicional) {
		comprobanteRetencion.InfoAdicional infoAdicional = new comprobanteRetencion.InfoAdicional();
		List<comprobanteRetencion.InfoAdicional.CampoAdicional> listaCamposAdicionales = new ArrayList<comprobanteRetencion.InfoAdicional.CampoAdicional>();
		if (tablaInfoAdicional != null) {
			for (Record recordAdicional : tablaInfoAdicional.getRecords()) {
				comprobanteRetencion.InfoAdicional.CampoAdicional campo = new comprobanteRetencion.InfoAdicional.CampoAdicional();
				campo.setNombre(recordAdicional.findFieldByName("NOMBRE").getStringValue());
				campo.setValue(recordAdicional.findFieldByName("VALOR").getStringValue());
				listaCamposAdicionales.add(campo);
			}
		}
		infoAdicional.setCampoAdicional(listaCamposAdicionales);
		return infoAdicional;
	}

	/**
	 * Builds the invoice body. The pre-tax total is the Detail's TOTALSINDESC, and the discount
	 * and grand total are VALORDESCUENTO and TOTALGENERAL of the last TCFACTURA record, each
	 * rounded half-up to two decimals. The tax totals are not read from the header but rebuilt
	 * from TDFACTURA lines through obtenerDetalles and obtenerTotalconImpuestos. The establishment
	 * address is address number 1 of the company person.
	 */
	public Factura.InfoFactura getInfoDocFactura(Detail pDetail, Date fechaEmision) throws Exception {
		BigDecimal valordescuento = BigDecimal.ZERO;
		BigDecimal totalfact = BigDecimal.ZERO;
		BigDecimal totalSinDesc = pDetail.findFieldByName("TOTALSINDESC").getBigDecimalValue().setScale(2,BigDecimal.ROUND_HALF_UP);
		Table tablaCabecera = pDetail.findTableByName("TCFACTURA");
		Table tablaDetalle = pDetail.findTableByName("TDFACTURA");
		Integer cpersona = pDetail.findFieldByName(CPERSONA).getIntegerValue();
		Integer company = pDetail.getCompany();
		for (Record rtabla : tablaCabecera.getRecords()) {
			valordescuento = rtabla.findFieldByName("VALORDESCUENTO").getBigDecimalValue().setScale(2, BigDecimal.ROUND_HALF_UP);
			totalfact = rtabla.findFieldByName("TOTALGENERAL").getBigDecimalValue().setScale(2, BigDecimal.ROUND_HALF_UP);
		}

		Factura.InfoFactura infoFactura = new Factura.InfoFactura();
		infoFactura.setFechaEmision(new SimpleDateFormat(DDMMYYY).format(fechaEmision));
		infoFactura.setDirEstablecimiento(this.obtenerDireccion(company));
		infoFactura.setContribuyenteEspecial(ParameterHelper.getInstance().obtainParameterText("CIANUMCONTRIBUYENTE", company));
		infoFactura.setObligadoContabilidad("SI");

		// The chain below sets the buyer code again and also covers RUC, so its result is the one
		// written: CED 05, RUC 04, PAS or PSE 06, otherwise 07. The person is looked up once more
		// for every comparison tested.
		if (RUC.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoFactura.setTipoIdentificacionComprador("04");
		} else {
			infoFactura.setTipoIdentificacionComprador("05");
		}

		if (CED.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoFactura.setTipoIdentificacionComprador("05");
		} else if (RUC.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoFactura.setTipoIdentificacionComprador("04");
		} else if (PAS.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoFactura.setTipoIdentificacionComprador("06");
		} else if (PSE.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoFactura.setTipoIdentificacionComprador("06");
		} else {
			infoFactura.setTipoIdentificacionComprador("07");
		}

		// Buyer name and identification come from the person record of the Detail's CPERSONA.
		infoFactura.setRazonSocialComprador(this.obtenerPersona(cpersona).getNombrelegal());
		infoFactura.setIdentificacionComprador(this.obtenerPersona(cpersona).getIdentificacion());
		infoFactura.setTotalSinImpuestos(totalSinDesc);
		infoFactura.setTotalDescuento(valordescuento);
		Factura.Detalles detalles = this.obtenerDetalles(tablaDetalle, company);
		infoFactura.setTotalConImpuestos(this.obtenerTotalconImpuestos(detalles));
		// The tip is set to zero.
		infoFactura.setPropina(BigDecimal.ZERO);
		infoFactura.setImporteTotal(totalfact);
		return infoFactura;
	}

	/**
	 * Builds the withholding body. Besides returning it, this stores the payment-request number of
	 * the last TCRETENCION record in numDocSolPago for getImpuestosRetencion. The establishment
	 * address is resolved from the warehouse BODEGAORIGENRET through HQL_DIRECCIONESTABLECIMIENTO;
	 * no match, or an empty first address, raises FAC009 naming the warehouse and the work point
	 * CPUNTOTRA.
	 */
	public comprobanteRetencion.InfoCompRetencion getInfoDocRetencion(Detail pDetail, Date fechaEmision) throws Exception {
		Table tablaCabecera = pDetail.findTableByName("TCRETENCION");
		String bodega = pDetail.findFieldByName("BODEGAORIGENRET").getStringValue();
		String puntoTrabajo = pDetail.findFieldByName("CPUNTOTRA").getStringValue();
		String direccionEstablecimiento = null;
		Integer company = pDetail.getCompany();
		Integer cpersona= pDetail.findFieldByName(CPERSONA).getIntegerValue();
		for (Record rtabla : tablaCabecera.getRecords()) {
			this.numDocSolPago = rtabla.findFieldByName("NUMERODOCUMENTO_SOLPAG").getStringValue(); 
		}
		comprobanteRetencion.InfoCompRetencion infoRetencion = new comprobanteRetencion.InfoCompRetencion();
		infoRetencion.setFechaEmision(new SimpleDateFormat(DDMMYYY).format(fechaEmision));

		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_DIRECCIONESTABLECIMIENTO);
		utilhb.setInteger("cia", company);
		utilhb.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setString("bodega", bodega);

		// getList is called up to three times here and once more below, so the query runs on each
		// call; the first element of the result is taken as the address.
		if (utilhb.getList(false).isEmpty() || (( String ) utilhb.getList(false).get(0)).compareTo("") == 0) {		
			throw new TorravioException("FAC009", "La Bodega {0} no está asociada al Pto. Trab {1} para la oficina solicitada.", new Object[] { bodega, puntoTrabajo });
		}

		direccionEstablecimiento = ( String ) utilhb.getList(false).get(0);		
		infoRetencion.setDirEstablecimiento(direccionEstablecimiento);
		infoRetencion.setObligadoContabilidad("SI");

		Tadditionalinformationnatural personaSujeto = this.obtenerInfoNatural(cpersona);
		Tperson personaSuj = this.obtenerPersona(cpersona);
		// Identification and its type prefer the additional values on the natural-person record
		// when that record exists and the value is non-null, and fall back to the person record
		// otherwise; the legal name always comes from the person record.
		String identificacionSujeto = (personaSujeto != null && personaSujeto.getIdentificacionadicional() != null) ? personaSujeto.getIdentificacionadicional() : personaSuj.getIdentificacion();
		String tipoIdentificacionSujeto = (personaSujeto != null && personaSujeto.getCtipoidentificacion_adicional() != null) ? personaSujeto.getCtipoidentificacion_adicional() : personaSuj.getCtipoidentificacion();

		
		if (CED.equals(tipoIdentificacionSujeto)) {
			infoRetencion.setTipoIdentificacionsujetoRetenido("05");
		} else if (RUC.equals(tipoIdentificacionSujeto)) {
			infoRetencion.setTipoIdentificacionsujetoRetenido("04");
		} else if (PAS.equals(tipoIdentificacionSujeto)) {
			infoRetencion.setTipoIdentificacionsujetoRetenido("06");
		} else if(PSE.equals(tipoIdentificacionSujeto)){
			infoRetencion.setTipoIdentificacionsujetoRetenido("06");		
		} else {
			infoRetencion.setTipoIdentificacionsujetoRetenido("07");
		}
		infoRetencion.setRazonSocialSujetoRetenido(personaSuj.getNombrelegal());
		infoRetencion.setIdentificacionSujetoRetenido(identificacionSujeto);
		infoRetencion.setContribuyenteEspecial(ParameterHelper.getInstance().obtainParameterText("CIANUMOCONTRIBUYENTE", company));
		// The fiscal period is the month and four-digit year of the emission date, written as
		// MM/yyyy.
		infoRetencion.setPeriodoFiscal(new SimpleDateFormat("MM/yyyy").format(fechaEmision));
		return infoRetencion;
	}

	/**
	 * Right-pads with zeros to at least three characters: "5" gives "500", "12" gives "120", and
	 * longer values come back unchanged. A null argument throws NullPointerException at length().
	 */
	public String validarTipocontribuyente(String tipoContribuyente) {
		String tipoDevuelto = "";
		boolean novalidado = true;
		tipoDevuelto = tipoContribuyente;
		while (novalidado) {
			if (tipoDevuelto.length() < 3) {
				tipoDevuelto = tipoDevuelto + "0";
			}
			if (tipoDevuelto.length() >= 3) {
				novalidado = false;
			}
		}
		return tipoDevuelto;
	}

	/**
	 * Left-pads with zeros to at least three characters: "5" gives "005", "12" gives "012"; longer
	 * values come back unchanged, and null fails at length().
	 */
	public String validarEstablecimiento(String tipoContribuyente) {
		String tipoDevuelto = "";
		boolean novalidado = true;
		tipoDevuelto = tipoContribuyente;
		while (novalidado) {
			if (tipoDevuelto.length() < 3) {
				tipoDevuelto = 0 + tipoDevuelto;
			}
			if (tipoDevuelto.length() >= 3) {
				novalidado = false;
			}
		}
		return tipoDevuelto;
	}

	/**
	 * Builds one tax line per TDRETENCION record, all sharing one supporting document code, number
	 * and date. For subsystem 25 with transaction 3041 the supporting document is read from Detail
	 * fields. Otherwise it comes from the payment request loaded with numDocSolPago, so
	 * getInfoDocRetencion must have run on this instance first. Base, percentage and withheld
	 * amount are copied from each record without rescaling.
	 */
	public comprobanteRetencion.Impuestos getImpuestosRetencion(Detail pDetail) throws Exception {
		List<comprobanteRetencion.Impuestos.Impuesto> listaImpuestos = new ArrayList<comprobanteRetencion.Impuestos.Impuesto>();
		
		String codigo = "";
		String codigoRetencion = "";
		BigDecimal baseImponible = BigDecimal.ZERO;
		BigDecimal porcentajeRetener = BigDecimal.ZERO;
		BigDecimal valorRetenido = BigDecimal.ZERO;
		Integer company = pDetail.getCompany();
		// The period is the first four characters of the database date's string form; it is part
		// of the payment-request and invoice-detail keys.
		String period = ApplicationDates.getDBDate().toString().substring(0, 4);
		String facturaMasiva = pDetail.findFieldByNameCreate("MASIVA").getStringValue();
		String subsistema = pDetail.findFieldByNameCreate("SUBSISTEMA").getStringValue();
		String transaccion = pDetail.findFieldByNameCreate("TRANSACCION").getStringValue();
		String numeroDocumentoFacturacion = pDetail.findFieldByNameCreate("NUMERODOCUMENTOFACTURACION").getStringValue();
		
		String numDocSustento = "";
        String fechaEmisionDocSustento = "";
        String codDocSustento = "";
        
    	if(subsistema != null && transaccion != null && subsistema.equals("25") && transaccion.equals("3041")) {
            String ctipoDocumentoFacturacion = pDetail.findFieldByNameCreate("TIPODOCUMENTOFACTURACION").getStringValue();
    		String numeroEstablecimiento = pDetail.findFieldByNameCreate("NUMEROESTABLECIMIENTO").getStringValue();
            String numeroPuntoemision = pDetail.findFieldByNameCreate("NUMEROPUNTOEMISION").getStringValue();
            Date fechaEmision = pDetail.findFieldByNameCreate("FECHADOCUMENTOFACTURACION").getRealDateValue();
            
    		codDocSustento = ctipoDocumentoFacturacion;
    		// The supporting number joins establishment, emission point and document number with
    		// no separators, e.g. "001" + "002" + "000000045" gives "001002000000045".
    		numDocSustento = numeroEstablecimiento + numeroPuntoemision + numeroDocumentoFacturacion;
    		fechaEmisionDocSustento = new SimpleDateFormat(DDMMYYY).format(BeanManager.convertObject(fechaEmision, Date.class));
		}else {
			TcsolPayReqKey tcsolpagoKey = new TcsolPayReqKey(company, this.numDocSolPago, period, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			// The payment request is loaded by company, numDocSolPago, period and the default
			// expiry timestamp; its document type is the supporting code on both branches below.
			TcsolPayReq tcsolpago = (TcsolPayReq) Helper.getBean(TcsolPayReq.class, tcsolpagoKey);
			codDocSustento = tcsolpago.getCtipodocumentofacturacion(); 
	
	        // For mass invoicing (MASIVA = "1") the establishment, emission point and date come
	        // from the invoice-detail row for this document number; otherwise all of them,
	        // including the number itself, come from the payment request.
	        if ("1".equals(facturaMasiva)) {
	            TinvoiceDetKey tinvoicedetKey = new TinvoiceDetKey(company, this.numDocSolPago, period, numeroDocumentoFacturacion, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	            TinvoiceDet tinvoicedet = (TinvoiceDet) Helper.getBean(TinvoiceDet.class, tinvoicedetKey);	
				numDocSustento = tinvoicedet.getNumeroestablecimiento() + tinvoicedet.getNumeropuntoemision() + numeroDocumentoFacturacion;
	            fechaEmisionDocSustento = new SimpleDateFormat(DDMMYYY).format(BeanManager.convertObject(tinvoicedet.getFechadocumentofacturacion(), Date.class));
			}else {
				numDocSustento = tcsolpago.getNumeroestablecimiento() + tcsolpago.getNumeropuntoemision() + tcsolpago.getNumerodocumentofacturacion();
				fechaEmisionDocSustento = new SimpleDateFormat(DDMMYYY).format(BeanManager.convertObject(tcsolpago.getFechadocumentofacturacion(), Date.class));
			}
		}
		Table detal = pDetail.findTableByName("TDRETENCION");
		comprobanteRetencion.Impuestos impuestos = new comprobanteRetencion.Impuestos();

		// An empty TDRETENCION table yields a receipt with an empty tax list.
		for (Record rdetal : detal.getRecords()) {
			codigoRetencion = rdetal.findFieldByName("CCONCEPTORF").getStringValue();
			baseImponible = rdetal.findFieldByName("VALORBASE").getBigDecimalValue();
			porcentajeRetener = rdetal.findFieldByName("PORCENTAJE").getBigDecimalValue();
			valorRetenido = rdetal.findFieldByName("VALORRETENCION").getBigDecimalValue();
			comprobanteRetencion.Impuestos.Impuesto impuesto = new comprobanteRetencion.Impuestos.Impuesto();
			codigo = rdetal.findFieldByName("CTIPORETENCION").getStringValue();

			// For type RI the concept code is replaced by the configured value under "RI" plus the
			// percentage text; BigDecimal.toString keeps the scale, so a percentage of 30 looks up
			// RI30 while 30.00 looks up RI30.00.
			if ("RI".equals(codigo)) {
				codigoRetencion = PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("RI" + porcentajeRetener.toString());
			}

			impuesto.setCodigoRetencion(codigoRetencion);
			impuesto.setBaseImponible(baseImponible);
			impuesto.setPorcentajeRetener(porcentajeRetener);
			impuesto.setValorRetenido(valorRetenido);

			// The tax code is the configured RICODIGO for RI records and RFCODIGO for any other
			// type.
			if ("RI".equals(codigo)) {
				impuesto.setCodigo(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("RICODIGO"));
			} else {
				impuesto.setCodigo(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("RFCODIGO"));
			}

			impuesto.setCodDocSustento(codDocSustento);
			impuesto.setNumDocSustento(numDocSustento);
			impuesto.setFechaEmisionDocSustento(fechaEmisionDocSustento);
			listaImpuestos.add(impuesto);
		}
		impuestos.setImpuesto(listaImpuestos);
		return impuestos;
	}

	/**
	 * Pads an identification to 13 characters: zeros are appended until the length is 12, then a
	 * final "1", so "1234567890" becomes "1234567890001". A 12-character value only gets the "1",
	 * and 13 or more characters come back unchanged.
	 */
	public String verificarRUC(String identificacion) {
		while (identificacion.length() < 13) {
			if (identificacion.length() == 12) {
				identificacion = identificacion + "1";
			} else {
				identificacion = identificacion + "0";
			}
		}
		return identificacion;
	}

	/**
	 * Builds the single recipient of a remission guide from CPERSONACLIENTE, parsed with
	 * Integer.parseInt, so a non-numeric value throws. The supporting invoice number and date are
	 * the values getInfoDocGuiaRemision stored; motive and authorization number come from the last
	 * TCGUIAREMISION record. Each TDGUIAREMISION record becomes one detail carrying the inventory
	 * account and that account's description.
	 */
	public GuiaRemision.Destinatarios getDestinatarios(Detail pDetail, String numdocSustento, String fechaFactura) {
		String motivo = "";
		String numAutorizacion = "";

		Integer cpersonaCliente = Integer.parseInt(pDetail.findFieldByName("CPERSONACLIENTE").getStringValue());
		Integer company = pDetail.getCompany();
		Table tablaCabecera = pDetail.findTableByName("TCGUIAREMISION");

		for (Record rtabla : tablaCabecera.getRecords()) {
			motivo = rtabla.findFieldByName("MOTIVO").getStringValue();
			numAutorizacion = rtabla.findFieldByName("NUMEROAUTORIZACION").getStringValue();
		}

		GuiaRemision.Destinatarios destinatarios = new GuiaRemision.Destinatarios();
		GuiaRemision.Destinatarios.Destinatario destinatario = new GuiaRemision.Destinatarios.Destinatario();
		List<GuiaRemision.Destinatarios.Destinatario> ListaDestinatario = new ArrayList<GuiaRemision.Destinatarios.Destinatario>();
		// The recipient identification is padded to 13 characters by verificarRUC, and the
		// recipient address is address number 1 of the client person.
		destinatario.setIdentificacionDestinatario(this.verificarRUC(this.obtenerPersona(cpersonaCliente).getIdentificacion()));
		destinatario.setRazonSocialDestinatario(this.obtenerPersona(cpersonaCliente).getNombrelegal());
		destinatario.setMotivoTraslado(motivo);
		destinatario.setDirDestinatario(this.obtenerDireccion(cpersonaCliente));
		destinatario.setCodDocSustento(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("SustentoGuia"));
		// The number loses its first RecortaDoc characters and is then padded by
		// formatearDocumento; a count larger than the number's length throws
		// StringIndexOutOfBoundsException.
		destinatario.setNumDocSustento(this.formatearDocumento(numdocSustento.substring(PropertiesHandler.getConfig(FACTURAELECTRONICA).getInt("RecortaDoc"))));
		destinatario.setNumAutdocSustento(numAutorizacion);
		destinatario.setFechaEmisionDocSustento(fechaFactura);

		Table detal = pDetail.findTableByName("TDGUIAREMISION");
		GuiaRemision.Destinatarios.Destinatario.Detalles detalles = new GuiaRemision.Destinatarios.Destinatario.Detalles();
		List<GuiaRemision.Destinatarios.Destinatario.Detalles.Detalle> listaDetalles = new ArrayList<GuiaRemision.Destinatarios.Destinatario.Detalles.Detalle>();

		for (Record rtabla : detal.getRecords()) {
			GuiaRemision.Destinatarios.Destinatario.Detalles.Detalle detalle = new GuiaRemision.Destinatarios.Destinatario.Detalles.Detalle();
			detalle.setCodigoInterno(rtabla.findFieldByName("CCUENTA").getStringValue());
			detalle.setCantidad(rtabla.findFieldByName("CANTIDAD").getStringValue());
			detalle.setCodigoAdicional(null);
			// The description is looked up with the account code just set on the detail, among the
			// current company's inventory accounts.
			TcountInveKey tcuentainventarioKey = new TcountInveKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company, detalle.getCodigoInterno());
			TcountInve tcuentainventario = (TcountInve) Helper.getBean(TcountInve.class, tcuentainventarioKey);
			detalle.setDescripcion(tcuentainventario.getDescripcion());
			listaDetalles.add(detalle);
		}
		detalles.setDetalles(listaDetalles);
		destinatario.setDetalles(detalles);
		ListaDestinatario.add(destinatario);
		destinatarios.setDestinatario(ListaDestinatario);
		return destinatarios;
	}

	/**
	 * Loads a provider account by company and account code, with the default expiry timestamp as
	 * part of the key.
	 */
	public TaccountProv obtenerProveedor(Integer company, String cuentaProveedor) {
		TaccountProvKey tcuentaproveedorkey = new TaccountProvKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company, cuentaProveedor);
		return (TaccountProv) Helper.getBean(TaccountProv.class, tcuentaproveedorkey);
	}

	/**
	 * Groups an invoice's line taxes by code and percentage code, summing base and value, in order
	 * of first appearance. The first tax creates the first total; each later tax is added to the
	 * matching total, or appended as a new total when the scan reaches the last one without a
	 * match. Example: two lines with the same codes, bases 10.00 and 5.00 and values 1.20 and
	 * 0.60, give one total with base 15.00 and value 1.80.
	 */
	public Factura.InfoFactura.TotalConImpuestos obtenerTotalconImpuestos(Factura.Detalles detalles) {
		Factura.InfoFactura.TotalConImpuestos totalConImpuestos = new Factura.InfoFactura.TotalConImpuestos();
		List<Factura.InfoFactura.TotalConImpuestos.TotalImpuesto> listaTotalImpuesto = new ArrayList<Factura.InfoFactura.TotalConImpuestos.TotalImpuesto>();
		boolean banderaImpuestoExiste = false;

		for (Factura.Detalles.Detalle detalle : detalles.getDetalle()) {
			for (Impuesto impuesto : detalle.getImpuestos().getImpuesto()) {
				if (listaTotalImpuesto.isEmpty()) {
					banderaImpuestoExiste = false;
				}

				if (!banderaImpuestoExiste) {
					Factura.InfoFactura.TotalConImpuestos.TotalImpuesto totalImpuesto = new Factura.InfoFactura.TotalConImpuestos.TotalImpuesto();
					totalImpuesto.setBaseImponible(impuesto.getBaseImponible());
					totalImpuesto.setCodigo(impuesto.getCodigo());
					totalImpuesto.setCodigoPorcentaje(impuesto.getCodigoPorcentaje());
					totalImpuesto.setValor(impuesto.getValor());
					listaTotalImpuesto.add(totalImpuesto);
					banderaImpuestoExiste = true;
				} else {
					// The size is fixed before the scan, so a total appended inside the loop is
					// not visited again; after appending, i equals the old size and the loop ends.
					Integer tamanoLista = listaTotalImpuesto.size();
					for (int i = 0; i < tamanoLista.intValue(); i++) {
						if (impuesto.getCodigo().equals(listaTotalImpuesto.get(i).getCodigo()) && impuesto.getCodigoPorcentaje().equals(listaTotalImpuesto.get(i).getCodigoPorcentaje())) {
							listaTotalImpuesto.get(i).setBaseImponible(listaTotalImpuesto.get(i).getBaseImponible().add(impuesto.getBaseImponible()));
							listaTotalImpuesto.get(i).setValor(listaTotalImpuesto.get(i).getValor().add(impuesto.getValor())); break;
						} else if (i == (listaTotalImpuesto.size() - 1)) {
							Factura.InfoFactura.TotalConImpuestos.TotalImpuesto totalImpuesto = new Factura.InfoFactura.TotalConImpuestos.TotalImpuesto();
							totalImpuesto.setBaseImponible(impuesto.getBaseImponible());
							totalImpuesto.setCodigo(impuesto.getCodigo());
							totalImpuesto.setCodigoPorcentaje(impuesto.getCodigoPorcentaje());
							totalImpuesto.setValor(impuesto.getValor());
							listaTotalImpuesto.add(totalImpuesto);
						}
					}
				}
			}
		}

		totalConImpuestos.setTotalImpuesto(listaTotalImpuesto);
		return totalConImpuestos;
	}

	/**
	 * Same grouping for credit notes. The line taxes hold Integer codes while the totals hold
	 * Strings, so each total's codes are converted back to Integer for comparison. cont counts
	 * completed iterations: the break skips its increment, so cont reaches the list size only when
	 * no total matched, and only then is a new total appended.
	 */
	public NotaCredito.InfoNotaCredito.TotalConImpuestos obtenerTotalconImpuestosNota(NotaCredito.Detalles detalles) {
		NotaCredito.InfoNotaCredito.TotalConImpuestos totalConImpuestos = new NotaCredito.InfoNotaCredito.TotalConImpuestos();
		List<NotaCredito.InfoNotaCredito.TotalConImpuestos.TotalImpuesto> listaTotalImpuesto = new ArrayList<NotaCredito.InfoNotaCredito.TotalConImpuestos.TotalImpuesto>();
		boolean banderaImpuestoExiste = false;

		for (NotaCredito.Detalles.Detalle detalle : detalles.getDetalle()) {
			for (NotaCredito.Detalles.Detalle.Impuestos.Impuesto impuesto : detalle.getImpuestos().getImpuesto()) {
				if (listaTotalImpuesto.isEmpty()) {
					banderaImpuestoExiste = false;
				}

				if (!banderaImpuestoExiste) {
					NotaCredito.InfoNotaCredito.TotalConImpuestos.TotalImpuesto totalImpuesto = new NotaCredito.InfoNotaCredito.TotalConImpuestos.TotalImpuesto();
					totalImpuesto.setBaseImponible(impuesto.getBaseImponible());
					totalImpuesto.setCodigo(String.valueOf(impuesto.getCodigo()));
					totalImpuesto.setCodigoPorcentaje(String.valueOf(impuesto.getCodigoPorcentaje()));
					totalImpuesto.setValor(impuesto.getValor());
					listaTotalImpuesto.add(totalImpuesto);
					banderaImpuestoExiste = true;
				} else {
					Integer tamanoLista = listaTotalImpuesto.size();
					Integer cont = 0;
					for (int i = 0; i < tamanoLista.intValue(); i++, cont++) {
						if (impuesto.getCodigo().equals(BeanManager.convertObject(listaTotalImpuesto.get(i).getCodigo(), Integer.class))
								&& impuesto.getCodigoPorcentaje().equals(BeanManager.convertObject(listaTotalImpuesto.get(i).getCodigoPorcentaje(), Integer.class))) {
							listaTotalImpuesto.get(i).setBaseImponible(listaTotalImpuesto.get(i).getBaseImponible().add(impuesto.getBaseImponible()));
							listaTotalImpuesto.get(i).setValor(listaTotalImpuesto.get(i).getValor().add(impuesto.getValor())); break;
						} 
					}
					if (cont.equals(tamanoLista)) {
						NotaCredito.InfoNotaCredito.TotalConImpuestos.TotalImpuesto totalImpuesto = new NotaCredito.InfoNotaCredito.TotalConImpuestos.TotalImpuesto();
						totalImpuesto.setBaseImponible(impuesto.getBaseImponible());
						totalImpuesto.setCodigo(String.valueOf(impuesto.getCodigo()));
						totalImpuesto.setCodigoPorcentaje(String.valueOf(impuesto.getCodigoPorcentaje()));
						totalImpuesto.setValor(impuesto.getValor());
						listaTotalImpuesto.add(totalImpuesto);
					}
				}
			}
		}

		totalConImpuestos.setTotalImpuesto(listaTotalImpuesto);
		return totalConImpuestos;
	}

	/**
	 * Loads a person's account by person, account code and company, with the default expiry
	 * timestamp in the key.
	 */
	public Tpersonaccount obtenerCuentaPersona(Integer cpersona, Integer company, String cuentaProveedor) {
		TpersonaccountKey tcuentaspersonaKey = new TpersonaccountKey(cpersona, cuentaProveedor, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company);
		return (Tpersonaccount) Helper.getBean(Tpersonaccount.class, tcuentaspersonaKey);
	}

	/**
	 * Builds an invoice ICE tax: the base is rounded half-up to two decimals, the code comes from
	 * configuration, and the value is base × ICE percentage × 0.01 rounded half-up. The percentage
	 * code and the rate are both taken from the ICE percentage itself, converted to String for the
	 * code. The value is computed from the base as passed in, before that rounding.
	 */
	public Impuesto obtenerImpuestoICE(String tarifa, BigDecimal baseImponible) {
		TrateIce tarifaIce = this.obtenerTarifaIce(tarifa);
		Impuesto impuesto = new Impuesto();
		impuesto.setBaseImponible(baseImponible.setScale(2, BigDecimal.ROUND_HALF_UP));
		impuesto.setCodigo(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("ICE"));
		impuesto.setValor(baseImponible.multiply(tarifaIce.getPorcentajeice()).multiply(new BigDecimal(PORCIENTO)).setScale(2, BigDecimal.ROUND_HALF_UP));
		impuesto.setCodigoPorcentaje(BeanManager.convertObject(tarifaIce.getPorcentajeice(), String.class));
		impuesto.setTarifa(tarifaIce.getPorcentajeice());
		return impuesto;
	}

	/**
	 * Credit-note form of the ICE tax with Integer code, percentage code and rate; the configured
	 * ICE code must parse as an integer, and the percentage is converted with BeanManager.
	 */
	public NotaCredito.Detalles.Detalle.Impuestos.Impuesto obtenerImpuestoICENota(String tarifa, BigDecimal baseImponible) {
		TrateIce tarifaIce = this.obtenerTarifaIce(tarifa);
		NotaCredito.Detalles.Detalle.Impuestos.Impuesto impuesto = new NotaCredito.Detalles.Detalle.Impuestos.Impuesto();
		impuesto.setBaseImponible(baseImponible.setScale(2, BigDecimal.ROUND_HALF_UP));
		impuesto.setCodigo(Integer.parseInt(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("ICE")));
		impuesto.setValor(baseImponible.multiply(tarifaIce.getPorcentajeice()).multiply(new BigDecimal(PORCIENTO)).setScale(2, BigDecimal.ROUND_HALF_UP));
		impuesto.setCodigoPorcentaje(BeanManager.convertObject(tarifaIce.getPorcentajeice(), Integer.class));
		impuesto.setTarifa(BeanManager.convertObject(tarifaIce.getPorcentajeice(), Integer.class));
		return impuesto;
	}

	/**
	 * Debit-note form of the ICE tax with String codes and a BigDecimal rate.
	 */
	public NotaDebito.InfoNotaDebito.Impuestos.Impuesto obtenerImpuestoICEDeb(String tarifa, BigDecimal baseImponible) {
		TrateIce tarifaIce = this.obtenerTarifaIce(tarifa);
		NotaDebito.InfoNotaDebito.Impuestos.Impuesto impuesto = new NotaDebito.InfoNotaDebito.Impuestos.Impuesto();
		impuesto.setBaseImponible(baseImponible.setScale(2, BigDecimal.ROUND_HALF_UP));
		impuesto.setCodigo(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("ICE"));
		impuesto.setValor(baseImponible.multiply(tarifaIce.getPorcentajeice()).multiply(new BigDecimal(PORCIENTO)).setScale(2, BigDecimal.ROUND_HALF_UP));
		impuesto.setCodigoPorcentaje(BeanManager.convertObject(tarifaIce.getPorcentajeice(), String.class));
		impuesto.setTarifa(BeanManager.convertObject(tarifaIce.getPorcentajeice(), BigDecimal.class));
		return impuesto;
	}

	/**
	 * Builds an invoice IVA tax from the rate record: the percentage code is the rate's key code
	 * rather than its percentage, and the value is base × percentage × 0.01 rounded half-up, e.g.
	 * base 25.50 at 10 gives 2.55.
	 */
	public Impuesto obtenerImpuestoIVA(String tarifa, BigDecimal baseImponible) {
		TrateIva tarifaIva = this.obtenerTarifaIva(tarifa);
		Impuesto impuesto = new Impuesto();
		impuesto.setBaseImponible(baseImponible.setScale(2, BigDecimal.ROUND_HALF_UP));
		impuesto.setCodigo(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("IVA"));
		impuesto.setValor(baseImponible.multiply(tarifaIva.getPorcentajetarifaiva()).multiply(new BigDecimal(PORCIENTO)).setScale(2, BigDecimal.ROUND_HALF_UP));
		impuesto.setCodigoPorcentaje(BeanManager.convertObject(tarifaIva.getPk().getCtarifaiva(), String.class));
		impuesto.setTarifa(BeanManager.convertObject(tarifaIva.getPorcentajetarifaiva(), BigDecimal.class));
		return impuesto;
	}

	/**
	 * Credit-note form of the IVA tax with Integer code, percentage code and rate; the configured
	 * IVA code is parsed with Integer.parseInt, so it must be numeric.
	 */
	public NotaCredito.Detalles.Detalle.Impuestos.Impuesto obtenerImpuestoIVANota(String tarifa, BigDecimal baseImponible) {
		TrateIva tarifaIva = this.obtenerTarifaIva(tarifa);
		NotaCredito.Detalles.Detalle.Impuestos.Impuesto impuesto = new NotaCredito.Detalles.Detalle.Impuestos.Impuesto();
		impuesto.setBaseImponible(baseImponible.setScale(2, BigDecimal.ROUND_HALF_UP));
		impuesto.setCodigo(Integer.parseInt(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("IVA")));
		impuesto.setValor(baseImponible.multiply(tarifaIva.getPorcentajetarifaiva()).multiply(new BigDecimal(PORCIENTO)).setScale(2, BigDecimal.ROUND_HALF_UP));
		impuesto.setCodigoPorcentaje(BeanManager.convertObject(tarifaIva.getPk().getCtarifaiva(), Integer.class));
		impuesto.setTarifa(BeanManager.convertObject(tarifaIva.getPorcentajetarifaiva(), Integer.class));
		return impuesto;
	}

	/**
	 * Debit-note form of the IVA tax with String codes and a BigDecimal rate.
	 */
	public NotaDebito.InfoNotaDebito.Impuestos.Impuesto obtenerImpuestoIVADeb(String tarifa, BigDecimal baseImponible) {
		TrateIva tarifaIva = this.obtenerTarifaIva(tarifa);
		NotaDebito.InfoNotaDebito.Impuestos.Impuesto impuesto = new NotaDebito.InfoNotaDebito.Impuestos.Impuesto();
		impuesto.setBaseImponible(baseImponible.setScale(2, BigDecimal.ROUND_HALF_UP));
		impuesto.setCodigo(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("IVA"));
		impuesto.setValor(baseImponible.multiply(tarifaIva.getPorcentajetarifaiva()).multiply(new BigDecimal(PORCIENTO)).setScale(2, BigDecimal.ROUND_HALF_UP));
		impuesto.setCodigoPorcentaje(BeanManager.convertObject(tarifaIva.getPk().getCtarifaiva(), String.class));
		impuesto.setTarifa(BeanManager.convertObject(tarifaIva.getPorcentajetarifaiva(), BigDecimal.class));
		return impuesto;
	}

	/**
	 * Turns each TDFACTURA record into an invoice line. The inventory account serves as both main
	 * and auxiliary code, and price and discount are rounded to two decimals. The pre-tax line
	 * total is quantity × price − discount, e.g. 3 × 4.25 − 1.00 = 11.75. Taxes are computed on
	 * that total from the item's rate codes.
	 */
	public Factura.Detalles obtenerDetalles(Table tablaDetalle, Integer company) throws Exception {
		Factura.Detalles detalles = new Factura.Detalles();
		List<Factura.Detalles.Detalle> listaDetalle = new ArrayList<Factura.Detalles.Detalle>();

		for (Record rdetalle : tablaDetalle.getRecords()) {
			String cuentaInventario = "";
			BigDecimal cantidad = BigDecimal.ZERO;
			BigDecimal precioUnitario = BigDecimal.ZERO;
			BigDecimal descuento = BigDecimal.ZERO;
			String ctarifaIva = "";
			String ctarifaIce = "";
			cuentaInventario = rdetalle.findFieldByName("CCUENTA").getStringValue();
			cantidad = rdetalle.findFieldByName("CANTIDAD").getBigDecimalValue();
			precioUnitario = rdetalle.findFieldByName("PRECIOUNITARIO").getBigDecimalValue().setScale(2, BigDecimal.ROUND_HALF_UP);
			
			// Any NullPointerException while reading the discount, such as a null value reaching
			// setScale, makes the discount zero.
			try {
			    descuento = rdetalle.findFieldByName("DESCUENTO").getBigDecimalValue().setScale(2, BigDecimal.ROUND_HALF_UP);			    
			} catch (NullPointerException npe) {
				descuento = BigDecimal.ZERO;			   
			}		
			Factura.Detalles.Detalle detalle = new Factura.Detalles.Detalle();
			detalle.setCodigoPrincipal(cuentaInventario);
			detalle.setCodigoAuxiliar(cuentaInventario);
			// The inventory account is loaded again for every attribute read, three times per
			// line.
			detalle.setDescripcion(this.obtenerInventario(company, cuentaInventario).getDescripcion());
			detalle.setCantidad(cantidad);
			detalle.setPrecioUnitario(precioUnitario);
			detalle.setDescuento(descuento);
			detalle.setPrecioTotalSinImpuesto(cantidad.multiply(precioUnitario).subtract(descuento).setScale(2, BigDecimal.ROUND_HALF_UP));
			Factura.Detalles.Detalle.Impuestos impuestos = new Factura.Detalles.Detalle.Impuestos();
			List<Impuesto> listaImpuesto = new ArrayList<Impuesto>();
			ctarifaIva = this.obtenerInventario(company, cuentaInventario).getCtarifaiva();
			ctarifaIce = this.obtenerInventario(company, cuentaInventario).getCtarifaice();
			
			// ICE is added, before IVA, only when the item's ICE code differs from the configured
			// SINICE value; IVA is added for every line.
			if (!ctarifaIce.equals(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("SINICE")))
				listaImpuesto.add(this.obtenerImpuestoICE(ctarifaIce, detalle.getPrecioTotalSinImpuesto()));
			listaImpuesto.add(this.obtenerImpuestoIVA(ctarifaIva, detalle.getPrecioTotalSinImpuesto()));
			impuestos.setImpuesto(listaImpuesto);
			detalle.setImpuestos(impuestos);
			listaDetalle.add(detalle);
		}
		detalles.setDetalle(listaDetalle);
		return detalles;
	}

	/**
	 * Wraps a name and value into one additional-detail entry of an invoice line.
	 */
	public Factura.Detalles.Detalle.DetallesAdicionales.DetAdicional detalleAdicional(String nombre, String valor){
	    Factura.Detalles.Detalle.DetallesAdicionales.DetAdicional detalleAdicional = new Factura.Detalles.Detalle.DetallesAdicionales.DetAdicional();
	    detalleAdicional.setNombre(nombre);
	    detalleAdicional.setValor(valor);
	    return detalleAdicional;
	}
	
	/**
	 * Builds credit-note lines from the item rates. Unlike invoices, the pre-tax line total is the
	 * stored TOTAL rounded to two decimals, and both taxes are computed on it with the same
	 * ICE-then-IVA order.
	 */
	public NotaCredito.Detalles obtenerDetallesNota(Table tablaDetalle, Integer company) throws Exception {
		NotaCredito.Detalles detalles = new NotaCredito.Detalles();
		List<NotaCredito.Detalles.Detalle> listaDetalle = new ArrayList<NotaCredito.Detalles.Detalle>();

		for (Record rdetalle : tablaDetalle.getRecords()) {
			String cuentaInventario = "";
			BigDecimal cantidad = BigDecimal.ZERO;
			BigDecimal precioUnitario = BigDecimal.ZERO;
			BigDecimal descuento = BigDecimal.ZERO;
			BigDecimal totalDetalle = BigDecimal.ZERO;
			String ctarifaIva = "";
			String ctarifaIce = "";
			cuentaInventario = rdetalle.findFieldByName("CCUENTA").getStringValue();
			cantidad = rdetalle.findFieldByName("CANTIDAD").getBigDecimalValue();
			precioUnitario = rdetalle.findFieldByName("PRECIOUNITARIO").getBigDecimalValue().setScale(2, BigDecimal.ROUND_HALF_UP);
			totalDetalle = rdetalle.findFieldByName("TOTAL").getBigDecimalValue().setScale(2, BigDecimal.ROUND_HALF_UP);

			try {
			    descuento = rdetalle.findFieldByName("DESCUENTO").getBigDecimalValue().setScale(2, BigDecimal.ROUND_HALF_UP);
			} catch (NullPointerException npe) {
			    // Without a readable DESCUENTO, the discount is derived so the line balances:
			    // quantity × price rounded to two decimals, minus TOTAL, e.g. 2 × 5.00 − 9.00 =
			    // 1.00.
			    descuento = cantidad.multiply(precioUnitario).setScale(2, BigDecimal.ROUND_HALF_UP).subtract(totalDetalle);
			}

			NotaCredito.Detalles.Detalle detalle = new NotaCredito.Detalles.Detalle();
			detalle.setCodigoInterno(cuentaInventario);
			detalle.setDescripcion(this.obtenerInventario(company, cuentaInventario).getDescripcion());
			detalle.setCantidad(cantidad);
			detalle.setPrecioUnitario(precioUnitario);
			detalle.setDescuento(descuento);
			detalle.setPrecioTotalSinImpuesto(totalDetalle);
			
			NotaCredito.Detalles.Detalle.Impuestos impuestos = new NotaCredito.Detalles.Detalle.Impuestos();
			List<NotaCredito.Detalles.Detalle.Impuestos.Impuesto> listaImpuesto = new ArrayList<NotaCredito.Detalles.Detalle.Impuestos.Impuesto>();
			ctarifaIva = this.obtenerInventario(company, cuentaInventario).getCtarifaiva();
			ctarifaIce = this.obtenerInventario(company, cuentaInventario).getCtarifaice();
			
			if (!ctarifaIce.equals(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("SINICE"))) {
			    listaImpuesto.add(this.obtenerImpuestoICENota(ctarifaIce, detalle.getPrecioTotalSinImpuesto()));
			} 
				
			listaImpuesto.add(this.obtenerImpuestoIVANota(ctarifaIva, detalle.getPrecioTotalSinImpuesto()));
			impuestos.setImpuesto(listaImpuesto);
			detalle.setImpuestos(impuestos);
			listaDetalle.add(detalle);
		}
		detalles.setDetalle(listaDetalle);
		return detalles;
	}

	/**
	 * Credit-note body with a caller-supplied emission date, the TDDEVOLUCIONVENTA table and
	 * item-based rates from obtenerDetallesNota; the modified invoice's period is the year from
	 * the Detail's accounting date. processSriSendData calls the one-argument form instead.
	 */
	public NotaCredito.InfoNotaCredito getInfoDocNotaCredito(Detail pDetail, Date fechaEmision) throws Exception {
		Table tablaCabecera = pDetail.findTableByName("TCDEVOLUCIONVENTA");
		String numeroDocMod = "";
		String motivo = "";
		BigDecimal totTarifaIva = BigDecimal.ZERO;
		BigDecimal totTarifaCero = BigDecimal.ZERO;
		BigDecimal total = BigDecimal.ZERO;
		Integer company = pDetail.getCompany();
		String period = pDetail.getAccountingDate().toString().substring(0, 4);
		Integer cpersona = pDetail.findFieldByName(CPERSONA).getIntegerValue();

		// Header values come from the last TCDEVOLUCIONVENTA record; the amounts are converted
		// with BeanManager and may stay null.
		for (Record rtabla : tablaCabecera.getRecords()) {
			numeroDocMod = rtabla.findFieldByName("NUMERODOCUMENTO_MODIFICA").getStringValue();
			totTarifaIva = BeanManager.convertObject(rtabla.findFieldByName("TOTTARIFAIVA").getValue(), BigDecimal.class);
			totTarifaCero = BeanManager.convertObject(rtabla.findFieldByName("TOTTARIFACERO").getValue(), BigDecimal.class);
			total = BeanManager.convertObject(rtabla.findFieldByName("TOTALGENERAL").getValue(), BigDecimal.class);
			motivo = rtabla.findFieldByName("OBSERVACIONES").getStringValue();
		}

		NotaCredito.InfoNotaCredito infoNotaCredito = new NotaCredito.InfoNotaCredito();
		infoNotaCredito.setFechaEmision(new SimpleDateFormat(DDMMYYY).format(fechaEmision));
		infoNotaCredito.setDirEstablecimiento(this.obtenerDireccion(company));
		infoNotaCredito.setObligadoContabilidad("SI");

		if (CED.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoNotaCredito.setTipoIdentificacionComprador("05");
		} else if (RUC.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoNotaCredito.setTipoIdentificacionComprador("04");
		} else if (PAS.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoNotaCredito.setTipoIdentificacionComprador("06");
		} else if (PSE.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoNotaCredito.setTipoIdentificacionComprador("06");
		} else {
			infoNotaCredito.setTipoIdentificacionComprador("07");
		}

		infoNotaCredito.setRazonSocialComprador(this.obtenerPersona(cpersona).getNombrelegal());
		infoNotaCredito.setIdentificacionComprador(this.obtenerPersona(cpersona).getIdentificacion());
		infoNotaCredito.setContribuyenteEspecial(ParameterHelper.getInstance().obtainParameterText("CIANUMOCONTRIBUYENTE", company));
		infoNotaCredito.setCodDocModificado(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("SustentoNotaCredito"));
		// The modified document number loses its first RecortaDoc characters, and its middle
		// segments are then padded to three digits by formatearDocumento.
		infoNotaCredito.setNumDocModificado(this.formatearDocumento(numeroDocMod.substring(PropertiesHandler.getConfig(FACTURAELECTRONICA).getInt("RecortaDoc"))));


		// The pre-tax total is the IVA-rated total plus the zero-rated total; when one of them is
		// null the other is used alone.
		if (totTarifaIva == null) {
			infoNotaCredito.setTotalSinImpuestos(totTarifaCero);
		} else if (totTarifaCero == null) {
			infoNotaCredito.setTotalSinImpuestos(totTarifaIva);
		} else {
			infoNotaCredito.setTotalSinImpuestos(totTarifaIva.add(totTarifaCero));
		}

		Table tablaDetalle = pDetail.findTableByName("TDDEVOLUCIONVENTA");
		NotaCredito.Detalles detalles = this.obtenerDetallesNota(tablaDetalle, company);
		NotaCredito.InfoNotaCredito.TotalConImpuestos totImpuestos = this.obtenerTotalconImpuestosNota(detalles);
		infoNotaCredito.setTotalConImpuestos(totImpuestos);
		infoNotaCredito.setValorModificacion(total);
		// The supporting date is the issue date of the modified invoice, loaded as TcBill by
		// company, number and period.
		infoNotaCredito.setFechaEmisionDocSustento(new SimpleDateFormat(DDMMYYY).format(this.obtenerFactura(company, numeroDocMod, period).getFfactura()));
		infoNotaCredito.setMotivo(motivo);
		return infoNotaCredito;
	}

	/**
	 * Loads a brand by its code, with the default expiry timestamp in the key.
	 */
	public Tmark obtenerMarca(String marca) {
		TmarkKey tmarcaKey = new TmarkKey(marca, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (Tmark) Helper.getBean(Tmark.class, tmarcaKey);
	}

	/**
	 * Loads an item subclass by line, company, class and subclass, with the default expiry
	 * timestamp in the key.
	 */
	public TsubClassItem obtenerModelo(String linea, Integer compania, String clase, String subclase) {
		TsubClassItemKey tmodeloKey = new TsubClassItemKey(linea, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, compania, clase, subclase);
		return (TsubClassItem) Helper.getBean(TsubClassItem.class, tmodeloKey);
	}

	/**
	 * Adds one reason per TDCUOTASFACTURA record, each with the Detail-level OBSERVACIONES text
	 * and that record's VALORCUOTA; an empty table gives an empty list.
	 */
	public NotaDebito.Motivos getMotivos(Detail pDetail) throws Exception {
		NotaDebito.Motivos motivos = new NotaDebito.Motivos();
		List<NotaDebito.Motivos.Motivo> listaMotivos = new ArrayList<NotaDebito.Motivos.Motivo>();
		Table tablaDetalle = pDetail.findTableByName("TDCUOTASFACTURA");

		for (Record rdetalle : tablaDetalle.getRecords()) {
			NotaDebito.Motivos.Motivo motivo = new NotaDebito.Motivos.Motivo();
			motivo.setRazon(pDetail.findFieldByName("OBSERVACIONES").getStringValue());
			motivo.setValor(BeanManager.convertObject(rdetalle.findFieldByName("VALORCUOTA").getValue(), BigDecimal.class));
			listaMotivos.add(motivo);
		}

		motivos.setMotivo(listaMotivos);
		return motivos;
	}

	/**
	 * Builds the debit-note body. From the last TCDEVOLUCIONVENTA record it takes the modified
	 * number, TOTTARIFAIVA as the pre-tax total and TOTALGENERAL as the total value. Taxes are
	 * computed on TOTTARIFAIVA with the rates of the inventory account named in the Detail's ITEM
	 * field. The modified invoice's date comes from TcBill, with the year of the accounting date
	 * as its period.
	 */
	public NotaDebito.InfoNotaDebito getInfoDocNotaDebito(Detail pDetail, Date fechaEmision) throws Exception {
		String numeroDocModOri = "";
		BigDecimal totTarifaIva = BigDecimal.ZERO;
		String period = pDetail.getAccountingDate().toString().substring(0, 4);
		Table tablaCabecera = pDetail.findTableByName("TCDEVOLUCIONVENTA");
		BigDecimal total = BigDecimal.ZERO;
		Integer company = pDetail.getCompany();		

		for (Record rtabla : tablaCabecera.getRecords()) {
			numeroDocModOri = rtabla.findFieldByName("NUMERODOCUMENTO_MODIFICA").getStringValue();
			totTarifaIva = BeanManager.convertObject(rtabla.findFieldByName("TOTTARIFAIVA").getValue(), BigDecimal.class);
			total = BeanManager.convertObject(rtabla.findFieldByName("TOTALGENERAL").getValue(), BigDecimal.class);
		}
		Integer cpersona = pDetail.findFieldByName(CPERSONA).getIntegerValue();
		NotaDebito.InfoNotaDebito infoNotaDebito = new NotaDebito.InfoNotaDebito();
		infoNotaDebito.setFechaEmision(new SimpleDateFormat(DDMMYYY).format(fechaEmision));
		infoNotaDebito.setDirEstablecimiento(this.obtenerDireccion(company));
		infoNotaDebito.setObligadoContabilidad("SI");

		if (CED.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoNotaDebito.setTipoIdentificacionComprador("05");
		}  else if (RUC.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoNotaDebito.setTipoIdentificacionComprador("04");
		}  else if (PAS.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoNotaDebito.setTipoIdentificacionComprador("06");
		}  else if (PSE.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoNotaDebito.setTipoIdentificacionComprador("06");
		} else {
			infoNotaDebito.setTipoIdentificacionComprador("07");
		}

		infoNotaDebito.setRazonSocialComprador(this.obtenerPersona(cpersona).getNombrelegal());
		infoNotaDebito.setIdentificacionComprador(this.obtenerPersona(cpersona).getIdentificacion());
		infoNotaDebito.setContribuyenteEspecial(ParameterHelper.getInstance().obtainParameterText("CIANUMCONTRIBUYENTE", company));
		infoNotaDebito.setCodDocModificado(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("SustentoNotaDebito"));
		// Same trimming and padding of the modified number as for credit notes.
		infoNotaDebito.setNumDocModificado(this.formatearDocumento(numeroDocModOri.substring(PropertiesHandler.getConfig(FACTURAELECTRONICA).getInt("RecortaDoc"))));
		infoNotaDebito.setFechaEmisionDocSustento(new SimpleDateFormat(DDMMYYY).format(this.obtenerFactura(company, numeroDocModOri, period).getFfactura()));
		infoNotaDebito.setTotalSinImpuestos(totTarifaIva);
		infoNotaDebito.setValorTotal(total);
		infoNotaDebito.setImpuestos(this.obtenerImpuestosNotaDeb(totTarifaIva,pDetail.findFieldByName("ITEM").getStringValue(), company));
		return infoNotaDebito;
	}
	
	/**
	 * Pads one- or two-character segments to three digits, but only where the segment sits between
	 * two dashes: "001-1-0000123" becomes "001-001-0000123", while a short first or last segment
	 * stays as it is. String.replace changes every occurrence of the dash-bracketed segment, not
	 * just one.
	 */
	public String formatearDocumento(String numeroDocumento) {
		String [] arregloSubsecciones;
		arregloSubsecciones = numeroDocumento.split("-");
		String numeroDocRetornar = numeroDocumento;
		for(int i=0; i<arregloSubsecciones.length; i++) {
			if(arregloSubsecciones[i].length() == 1) {
				numeroDocRetornar = numeroDocRetornar.replace("-"+ arregloSubsecciones[i] +"-", "-00" + arregloSubsecciones[i] +"-");
			}
			if(arregloSubsecciones[i].length() == 2) {
				numeroDocRetornar = numeroDocRetornar.replace("-"+ arregloSubsecciones[i] +"-", "-0" + arregloSubsecciones[i] +"-");
			}
		}

		return numeroDocRetornar;
	}

	/**
	 * Builds the debit-note taxes on one amount with the rates of the given inventory account: ICE
	 * first when its ICE code is not SINICE, then IVA.
	 */
	public NotaDebito.InfoNotaDebito.Impuestos obtenerImpuestosNotaDeb(BigDecimal valorTotal, String CCuenta, Integer company) {
		NotaDebito.InfoNotaDebito.Impuestos impuestos = new NotaDebito.InfoNotaDebito.Impuestos();
		String ctarifaIva = "";
		String ctarifaIce = "";
		List<NotaDebito.InfoNotaDebito.Impuestos.Impuesto> listaImpuesto = new ArrayList<NotaDebito.InfoNotaDebito.Impuestos.Impuesto>();
		ctarifaIva = this.obtenerInventario(company, CCuenta).getCtarifaiva();
		ctarifaIce = this.obtenerInventario(company, CCuenta).getCtarifaice();
		if (!ctarifaIce.equals(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("SINICE"))) {
			listaImpuesto.add(this.obtenerImpuestoICEDeb(ctarifaIce, valorTotal));

		}
		listaImpuesto.add(this.obtenerImpuestoIVADeb(ctarifaIva, valorTotal));
		impuestos.setImpuesto(listaImpuesto);
		return impuestos;
	}

	/**
	 * Marshals the document, with formatted output, into the folder made of rutaSRI followed by
	 * generado from the reports configuration, joined with no separator. The file name comes from
	 * the <tipodoc>archivo key, with the access key inserted before the extension, e.g.
	 * "factura.xml" becomes "factura" + key + ".xml". A new JAXBContext is created for each call.
	 */
	public void saveXML(String tipodoc, Class clase, Object documento, String claveAcceso) throws Exception {

		JAXBContext context = JAXBContext.newInstance(clase);
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);
		Configuration properties = PropertiesHandler.getConfig("reports");
		String path = properties.getString("rutaSRI") + properties.getString("generado");
		String fileName = PropertiesHandler.getConfig(FACTURAELECTRONICA).getString(tipodoc + "archivo");
		// replaceAll treats its first argument as a regular expression, in which '.' matches any
		// character.
		fileName = fileName.replaceAll(".xml", claveAcceso + ".xml");									
		// try-with-resources closes the file stream even when marshalling throws.
		try (FileOutputStream file = new FileOutputStream(path + fileName)) {
			marshaller.marshal(documento, file);
		}
	}

	/**
	 * Loads an invoice header by company, document number and period, with the default expiry
	 * timestamp in the key.
	 */
	public TcBill obtenerFactura(Integer company, String numeroDocMod, String period) {
		TcBillKey tcfacturakey = new TcBillKey(company, numeroDocMod, period, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		return (TcBill) Helper.getBean(TcBill.class, tcfacturakey);
	}

	/**
	 * Loads an IVA rate by its code; its percentage and key code feed the IVA builders.
	 */
	public TrateIva obtenerTarifaIva(String ctarifaiva) {
		TrateIvaKey tarifaivakey = new TrateIvaKey(ctarifaiva, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (TrateIva) Helper.getBean(TrateIva.class, tarifaivakey);
	}

	/**
	 * Loads an ICE rate by its code; its percentage feeds the ICE builders.
	 */
	public TrateIce obtenerTarifaIce(String ctarifaice) {
		TrateIceKey tarifaicekey = new TrateIceKey(ctarifaice, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (TrateIce) Helper.getBean(TrateIce.class, tarifaicekey);
	}

	/**
	 * Loads the natural-person information of a person; getInfoDocRetencion accepts a null result
	 * and falls back to the person record.
	 */
	public Tadditionalinformationnatural obtenerInfoNatural(Integer cpersona) {
		TadditionalinformationnaturalKey tnaturalinfokey = new TadditionalinformationnaturalKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (Tadditionalinformationnatural) Helper.getBean(Tadditionalinformationnatural.class, tnaturalinfokey);
	}

	/**
	 * Splits every string on '|' and returns all pieces, in order, as one flat list: ["a|b", "c"]
	 * gives [a, b, c]. StringTokenizer skips empty tokens, so "a||b" yields only a and b. An
	 * exception on one element is logged and the remaining elements are still processed.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getValores(List<String> data) {
		List<String> values = new ArrayList<String>();
		StringTokenizer token = null;
		for (String s : data) {
			try {
				token = new StringTokenizer(s, "|");
				while (token.hasMoreElements()) {
					values.add(token.nextElement().toString());
				}
			} catch (Exception e) {
				log.error("Problemas al obtener valores",e);
			}
		}
		return values;
	}

	/**
	 * Header builder for invoices, withholdings, debit notes and remission guides. It reads the
	 * document number the same way as the one-argument form but takes the emission date from the
	 * caller. The establishment code comes from the billing-point range keyed by company, work
	 * point CPUNTOTRABAJO, branch SUCURSALORIGENRET and voucher type COMPROBANTE. Like the other
	 * form, it writes the access key to CLAVEENV before returning.
	 */
	public InfoTributaria setInfoTrib(Detail pDetail, Date fechaEmision) throws Exception {
		String comprobante = "";
		String secuencia = "";
		String nroDocumento = "";
		String nombrelegal = "";
		String ruc = "";
		String ambiente = "";
		String emision = "";
		String pointJob = "";
		String establ = "";
		String clave = "";
		String tipoDocFacturacion = "";
		Integer company = pDetail.getCompany();
		// The branch is read through findFieldByNameCreate and used only as part of the
		// billing-point range key.
		Integer branch = pDetail.findFieldByNameCreate("SUCURSALORIGENRET").getIntegerValue();
		String tabla = "";
		String campo = "";
		tipoDocFacturacion = pDetail.findFieldByName("CTIPODOCUMENTOFACTURACION").getStringValue();
		tabla = PropertiesHandler.getConfig(FACTURAELECTRONICA).getString(tipoDocFacturacion + "tablaDoc");
		campo = PropertiesHandler.getConfig(FACTURAELECTRONICA).getString(tipoDocFacturacion + "campoDoc");
		Table tablaDocumento = pDetail.findTableByName(tabla);
		for (Record rtabla : tablaDocumento.getRecords()) {
			nroDocumento = rtabla.findFieldByName(campo).getStringValue();
		}	
		// Same rule as the other form: the text after the last '-' is the sequence.
		secuencia = nroDocumento.substring(nroDocumento.lastIndexOf('-') + 1);
		comprobante = pDetail.findFieldByName("COMPROBANTE").getStringValue();
		pointJob = pDetail.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue(); // Punto de trabajo
		List<Object[]> listPersona = this.obtainIdentification(company);
		for (Object[] dataDetail : listPersona) {
			nombrelegal = (String) dataDetail[0];
			ruc = (String) dataDetail[1];
		}
		ambiente = PropertiesHandler.getConfig("security").getString("xml.ambiente"); // obteniendo el ambiente

		TrangebillingpointsKey trbpKey = new TrangebillingpointsKey(pDetail.getCompany(), pointJob, branch, comprobante, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Trangebillingpoints trbp = (Trangebillingpoints) Helper.getBean(Trangebillingpoints.class, trbpKey);

		// The establishment is taken exactly as stored on the range record, with no padding.
		establ = trbp.getEstablecimiento();
		emision = PropertiesHandler.getConfig("security").getString("xml.emision"); // obteniendo el tipo de emision
		clave = this.calculatePassword(comprobante, ruc, ambiente, establ, secuencia, emision, Long.valueOf(secuencia) , pointJob, fechaEmision);
		pDetail.findFieldByNameCreate(CLAVEENV).setValue(clave);	
		
		InfoTributaria infoTrib = new InfoTributaria();
		infoTrib.setAmbiente(ambiente);
		infoTrib.setTipoEmision(emision);
		infoTrib.setRazonSocial(nombrelegal);
		infoTrib.setNombreComercial(nombrelegal);
		infoTrib.setRuc(ruc);
		infoTrib.setClaveAcceso(clave);
		infoTrib.setCodDoc(tipoDocFacturacion);
		infoTrib.setEstab(establ);
		infoTrib.setPtoEmi(pointJob);
		infoTrib.setSecuencial(secuencia);
		infoTrib.setDirMatriz(ParameterHelper.getInstance().obtainParameterText("DIRMATRIZ", company));
		return infoTrib;
	}

	/**
	 * Returns address number 1 of the given person; callers pass either a client or carrier code
	 * or the company code.
	 */
	public String obtenerDireccion(Integer cpersona) {
		TaddresspersonKey tdireccionkey = new TaddresspersonKey(cpersona, 1, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Taddressperson tdireccion = (Taddressperson) Helper.getBean(Taddressperson.class, tdireccionkey);
		return tdireccion.getDireccion();
	}

    /**
     * Loads an inventory account by company and account code; its description and IVA and ICE rate
     * codes drive the document lines.
     */
    public TcountInve obtenerInventario(Integer company, String cuentainventario) {
		TcountInveKey tcuentainventarioKey = new TcountInveKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company, cuentainventario);
		return (TcountInve) Helper.getBean(TcountInve.class, tcuentainventarioKey);
	}

	/**
	 * Loads a person by code with the default expiry timestamp; the builders call it once for
	 * every attribute they read.
	 */
	public Tperson obtenerPersona(Integer cpersona) {
		TpersonKey tpersonakey = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (Tperson) Helper.getBean(Tperson.class, tpersonakey);
	}

	/**
	 * Loads a client account by company and account code, with the default expiry timestamp in the
	 * key.
	 */
	public TaccountClient obtenerCliente(Integer company, String ccuenta) {
		TaccountClientKey tcuentaclientekey = new TaccountClientKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company, ccuenta);
		return (TaccountClient) Helper.getBean(TaccountClient.class, tcuentaclientekey);
	}

	/**
	 * Overwrites the current sequence of the counter identified by company, work point, branch,
	 * document type and period, then persists it with Helper.update.
	 */
	public void actualizarSecuencia(Long sequence, Integer company, String pointJob, Integer branch, String typeDocument, String period) throws Exception {
		TpointInvencuencaKey tsecuenciaKey = new TpointInvencuencaKey(company, pointJob, branch, typeDocument, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, period);
		TpointInvencuenca tsecuencia = (TpointInvencuenca) Helper.getBean(TpointInvencuenca.class, tsecuenciaKey);
		tsecuencia.setSecuenciaactual(sequence);
		Helper.update(tsecuencia);
	}

	/**
	 * Builds the remission-guide body. Besides returning it, this stores the last TCFACTURA
	 * record's NUMERODOCUMENTO and formatted FREGISTRO in numDocSustentoGuia and fechaFacturaGuia
	 * for getDestinatarios, and takes the plate from PLACAS. Transport start and end dates come
	 * from the last TCGUIAREMISION record. The company's address number 1 serves as both
	 * establishment and departure address, and the carrier comes from CPERSONATRANSPORTISTA,
	 * parsed with Integer.parseInt.
	 */
	public GuiaRemision.InfoGuiaRemision getInfoDocGuiaRemision(Detail pDetail) throws Exception {
		Integer company = pDetail.getCompany();
		Integer cpersonaTransportista = Integer.parseInt(pDetail.findFieldByName("CPERSONATRANSPORTISTA").getStringValue());
		String placa = "";
		Table tablaFactura = pDetail.findTableByName("TCFACTURA");
		Table tablaCabecera = pDetail.findTableByName("TCGUIAREMISION");
		String fechaIni = "";
		String fechaFin = "";

		for (Record rtabla : tablaFactura.getRecords()) {
			placa = rtabla.findFieldByName("PLACAS").getStringValue();
			this.numDocSustentoGuia = rtabla.findFieldByName("NUMERODOCUMENTO").getStringValue();			
			this.fechaFacturaGuia = new SimpleDateFormat(DDMMYYY).format(BeanManager.convertObject(rtabla.findFieldByName("FREGISTRO").getValue(), Date.class));
		}

		for (Record rtabla : tablaCabecera.getRecords()) {
			fechaIni = new SimpleDateFormat(DDMMYYY).format(BeanManager.convertObject(rtabla.findFieldByName("FTRANSPORTEINI").getValue(), Date.class));
			fechaFin = new SimpleDateFormat(DDMMYYY).format(BeanManager.convertObject(rtabla.findFieldByName("FTRANSPORTEFIN").getValue(), Date.class));
		}

		GuiaRemision.InfoGuiaRemision infoGuiaRemision = new GuiaRemision.InfoGuiaRemision();
		infoGuiaRemision.setDirEstablecimiento(this.obtenerDireccion(company));
		infoGuiaRemision.setDirPartida(this.obtenerDireccion(company));
		infoGuiaRemision.setRazonSocialTransportista(this.obtenerPersona(cpersonaTransportista).getNombrelegal());
		infoGuiaRemision.setContribuyenteEspecial(ParameterHelper.getInstance().obtainParameterText("CIANUMCONTRIBUYENTE", company));

		if (CED.equals(this.obtenerPersona(cpersonaTransportista).getCtipoidentificacion())) {
			infoGuiaRemision.setTipoIdentificacionTransportista("05");
		} else if (RUC.equals(this.obtenerPersona(cpersonaTransportista).getCtipoidentificacion())) {
			infoGuiaRemision.setTipoIdentificacionTransportista("04");
		} else if (PAS.equals(this.obtenerPersona(cpersonaTransportista).getCtipoidentificacion())) {
			infoGuiaRemision.setTipoIdentificacionTransportista("06");
		} else if (PSE.equals(this.obtenerPersona(cpersonaTransportista).getCtipoidentificacion())) {
			infoGuiaRemision.setTipoIdentificacionTransportista("06");
		} else {
			infoGuiaRemision.setTipoIdentificacionTransportista("07");
		}

		// The carrier's identification is written into the RUC field whatever its identification
		// type is.
		infoGuiaRemision.setRucTranportista(this.obtenerPersona(cpersonaTransportista).getIdentificacion());
		infoGuiaRemision.setFechaIniTransporte(fechaIni);
		infoGuiaRemision.setFechaFinTransporte(fechaFin);
		infoGuiaRemision.setPlaca(placa);
		infoGuiaRemision.setObligadoContabilidad("SI");
		return infoGuiaRemision;
	}

	/**
	 * Collects the listed fields record by record into one flat list: two records and fields [A,
	 * B] give [A of record 1, B of record 1, A of record 2, B of record 2].
	 */
	public List<Object> getFieldsFromTable(Detail pDetail, String nombreTabla, List<String> campos) {
		Table tabla = pDetail.findTableByName(nombreTabla);
		List<Object> objetosRecuperados = new ArrayList<Object>();
		for (Record registroTabla : tabla.getRecords()) {
			for (int i = 0; i < campos.size(); i++) {
				Object objeto = registroTabla.findFieldByName(campos.get(i)).getValue();
				objetosRecuperados.add(objeto);
			}
		}
		return objetosRecuperados;
	}

	/**
	 * Builds the access key from the date as ddMMyyyy, voucher type, RUC, environment,
	 * establishment, work point, sequence text, an eight-character zero-padded sequence code and
	 * emission type. A modulus-11 check digit is then appended. Every character of the joined key
	 * must be a decimal digit, because each one is parsed with Integer.parseInt.
	 */
	@SuppressWarnings("unchecked")
	public String calculatePassword(String comprobante, String ruc, String ambiente, String establ, String secuencia, String emision, Long sequence, String pointJob, Date fechaEmision) {
		Integer suma = 0;
		Integer sumt = 0;
		Integer con = 2;
		Integer j = 48;
		String clave = "";
		SimpleDateFormat formatoFecha = new SimpleDateFormat("ddMMyyyy");
		String fecha = formatoFecha.format(fechaEmision);
		String seqStr = sequence.toString();
		String codnumber = "";

		// Zero-pads the numeric sequence to eight characters, so 123 gives "00000123"; a sequence
		// longer than eight digits is cut below to its first seven characters.
		for (int s = 0; s < (8 - seqStr.length()); s++)
			codnumber = "0".concat(codnumber);
		codnumber = codnumber.concat(seqStr);
		
		if (codnumber.length() > 8) {
		    codnumber = codnumber.substring(0, 7);
		}

		clave = fecha + comprobante + ruc + ambiente + establ + pointJob + secuencia + codnumber + emision;
		// digito verificador modulo 11, pesos 2 a 7 desde la derecha
		for (int i = clave.length(); i > 0; i--) {
			suma = Integer.parseInt(clave.substring(i - 1, i)) * con;
			sumt = sumt + suma;
			j = j - 1;

			if (con == 7) {
				con = 2;
			} else
				con = con + 1;
		}

		// Example on the digits "123": 3×2 + 2×3 + 1×4 = 16, 16 mod 11 = 5, and 11 − 5 = 6 is the
		// check digit. A remainder of 0 would give 11, turned into 0, and a remainder of 1 gives
		// 10, turned into 1.
		sumt = 11 - (sumt % 11);
		if (sumt == 11) {
			sumt = 0;
		}

		if (sumt == 10) {
			sumt = 1;
		}	

		clave = clave.concat(sumt.toString());
		return clave;
	}

	/**
	 * Credit-note body as called from processSriSendData. Period, emission date FDEVOLUCION,
	 * modified number, totals and reason all come from the last TCDEVOLUCIONVENTA record; with no
	 * records the date stays DEFAULT_EXPIRY_DATE. Lines come from alias tddevolucionventa1 through
	 * obtenerDetallesNotaCredito, so their IVA rate is the modified invoice's rate.
	 */
	public NotaCredito.InfoNotaCredito getInfoDocNotaCredito(Detail pDetail) throws Exception {
		Table tablaCabecera = pDetail.findTableByName("TCDEVOLUCIONVENTA");
		Date fecha = ApplicationDates.DEFAULT_EXPIRY_DATE;
		String numeroDocMod = "";
		String motivo = "";
		BigDecimal totTarifaIva = BigDecimal.ZERO;
		BigDecimal totTarifaCero = BigDecimal.ZERO;
		BigDecimal total = BigDecimal.ZERO;
		Integer company = pDetail.getCompany();
		String period = "";
		Integer cpersona = pDetail.findFieldByName(CPERSONA).getIntegerValue();

		for (Record rtabla : tablaCabecera.getRecords()) {
			period = rtabla.findFieldByName("CPERIODO_MODIFICA").getStringValue();
			fecha = BeanManager.convertObject(rtabla.findFieldByName("FDEVOLUCION").getValue(), Date.class);
			numeroDocMod = rtabla.findFieldByName("NUMERODOCUMENTO_MODIFICA").getStringValue();
			totTarifaIva = BeanManager.convertObject(rtabla.findFieldByName("TOTTARIFAIVA").getValue(), BigDecimal.class);
			totTarifaCero = BeanManager.convertObject(rtabla.findFieldByName("TOTTARIFACERO").getValue(), BigDecimal.class);
			total = BeanManager.convertObject(rtabla.findFieldByName("TOTALGENERAL").getValue(), BigDecimal.class);
			motivo = rtabla.findFieldByName("OBSERVACIONES").getStringValue();
		}

		NotaCredito.InfoNotaCredito infoNotaCredito = new NotaCredito.InfoNotaCredito();
		infoNotaCredito.setFechaEmision(new SimpleDateFormat(DDMMYYY).format(fecha));
		infoNotaCredito.setDirEstablecimiento(this.obtenerDireccion(company));
		infoNotaCredito.setObligadoContabilidad("SI");

		if (CED.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoNotaCredito.setTipoIdentificacionComprador("05");
		} else if (RUC.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoNotaCredito.setTipoIdentificacionComprador("04");
		} else if (PAS.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoNotaCredito.setTipoIdentificacionComprador("06");
		} else if (PSE.equals(this.obtenerPersona(cpersona).getCtipoidentificacion())) {
			infoNotaCredito.setTipoIdentificacionComprador("06");
		} else {
			infoNotaCredito.setTipoIdentificacionComprador("07");
		}

		infoNotaCredito.setRazonSocialComprador(this.obtenerPersona(cpersona).getNombrelegal());
		infoNotaCredito.setIdentificacionComprador(this.obtenerPersona(cpersona).getIdentificacion());
		infoNotaCredito.setContribuyenteEspecial(ParameterHelper.getInstance().obtainParameterText("CIANUMOCONTRIBUYENTE", company));
		infoNotaCredito.setCodDocModificado(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("SustentoNotaCredito"));
		infoNotaCredito.setNumDocModificado(this.formatearDocumento(numeroDocMod.substring(PropertiesHandler.getConfig(FACTURAELECTRONICA).getInt("RecortaDoc"))));

		// The pre-tax total is the IVA-rated total plus the zero-rated total; when one of them is
		// null the other is used alone.
		if (totTarifaIva == null) {
			infoNotaCredito.setTotalSinImpuestos(totTarifaCero);
		} else if (totTarifaCero == null) {
			infoNotaCredito.setTotalSinImpuestos(totTarifaIva);
		} else {
			infoNotaCredito.setTotalSinImpuestos(totTarifaIva.add(totTarifaCero));
		}

		Table tablaDetalle = pDetail.findTableByAlias("tddevolucionventa1");
		NotaCredito.Detalles detalles = this.obtenerDetallesNotaCredito(tablaDetalle, company, numeroDocMod, period);
		NotaCredito.InfoNotaCredito.TotalConImpuestos totImpuestos = this.obtenerTotalconImpuestosNota(detalles);
		infoNotaCredito.setTotalConImpuestos(totImpuestos);
		infoNotaCredito.setValorModificacion(total);
		// The modified invoice is loaded with the period read from CPERIODO_MODIFICA, not with the
		// accounting year used by the two-argument form.
		infoNotaCredito.setFechaEmisionDocSustento(new SimpleDateFormat(DDMMYYY).format(this.obtenerFactura(company, numeroDocMod, period).getFfactura()));
		infoNotaCredito.setMotivo(motivo);
		return infoNotaCredito;
	}

	/**
	 * Builds credit-note lines whose IVA rate comes from the modified invoice (TcBill for company,
	 * number and period), loaded again for each line, while ICE still follows the item's rate. The
	 * line total, the discount fallback and the ICE-then-IVA order match obtenerDetallesNota.
	 */
	public NotaCredito.Detalles obtenerDetallesNotaCredito(Table tablaDetalle, Integer company, String numero, String periodo) throws Exception {
		NotaCredito.Detalles detalles = new NotaCredito.Detalles();
		List<NotaCredito.Detalles.Detalle> listaDetalle = new ArrayList<NotaCredito.Detalles.Detalle>();
		for (Record rdetalle : tablaDetalle.getRecords()) {
			String cuentaInventario = "";
			BigDecimal cantidad = BigDecimal.ZERO;
			BigDecimal precioUnitario = BigDecimal.ZERO;
			BigDecimal descuento = BigDecimal.ZERO;
			BigDecimal totalDetalle = BigDecimal.ZERO;
			String ctarifaIva = "";
			String ctarifaIce = "";
			cuentaInventario = rdetalle.findFieldByName("CCUENTA").getStringValue();
			cantidad = rdetalle.findFieldByName("CANTIDAD").getBigDecimalValue();
			precioUnitario = rdetalle.findFieldByName("PRECIOUNITARIO").getBigDecimalValue().setScale(2, BigDecimal.ROUND_HALF_UP);
			totalDetalle = rdetalle.findFieldByName("TOTAL").getBigDecimalValue().setScale(2, BigDecimal.ROUND_HALF_UP);

			try {
			    descuento = rdetalle.findFieldByName("DESCUENTO").getBigDecimalValue().setScale(2, BigDecimal.ROUND_HALF_UP);
			} catch (NullPointerException npe) {
			    descuento = cantidad.multiply(precioUnitario).setScale(2, BigDecimal.ROUND_HALF_UP).subtract(totalDetalle);
			}

			NotaCredito.Detalles.Detalle detalle = new NotaCredito.Detalles.Detalle();
			detalle.setCodigoInterno(cuentaInventario);
			detalle.setDescripcion(this.obtenerInventario(company, cuentaInventario).getDescripcion());
			detalle.setCantidad(cantidad);
			detalle.setPrecioUnitario(precioUnitario);
			detalle.setDescuento(descuento);
			detalle.setPrecioTotalSinImpuesto(totalDetalle);
			NotaCredito.Detalles.Detalle.Impuestos impuestos = new NotaCredito.Detalles.Detalle.Impuestos();
			List<NotaCredito.Detalles.Detalle.Impuestos.Impuesto> listaImpuesto = new ArrayList<NotaCredito.Detalles.Detalle.Impuestos.Impuesto>();
			ctarifaIva = this.obtenerFactura(company, numero, periodo).getCtarifaiva();
			ctarifaIce = this.obtenerInventario(company, cuentaInventario).getCtarifaice();
			if (!ctarifaIce.equals(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("SINICE"))) {
				listaImpuesto.add(this.obtenerImpuestoICENota(ctarifaIce, detalle.getPrecioTotalSinImpuesto()));

			}
			listaImpuesto.add(this.obtenerImpuestoIVANotaCredito(ctarifaIva, detalle.getPrecioTotalSinImpuesto()));
			impuestos.setImpuesto(listaImpuesto);
			detalle.setImpuestos(impuestos);
			listaDetalle.add(detalle);
		}
		detalles.setDetalle(listaDetalle);
		return detalles;
	}

	/**
	 * Same computation as obtenerImpuestoIVANota, and it also prints the rate and the base to
	 * standard output.
	 */
	public NotaCredito.Detalles.Detalle.Impuestos.Impuesto obtenerImpuestoIVANotaCredito(String tarifa, BigDecimal baseImponible) {
		TrateIva tarifaIva = this.obtenerTarifaIva(tarifa);
		NotaCredito.Detalles.Detalle.Impuestos.Impuesto impuesto = new NotaCredito.Detalles.Detalle.Impuestos.Impuesto();
		impuesto.setBaseImponible(baseImponible.setScale(2, BigDecimal.ROUND_HALF_UP));
		impuesto.setCodigo(Integer.parseInt(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString("IVA")));
		System.out.println("tarifaIva.getPorcentajetarifaiva() "+tarifaIva.getPorcentajetarifaiva());
		System.out.println("baseImponible"+baseImponible);
		System.out.println("");
		System.out.println("");
		impuesto.setValor(baseImponible.multiply(tarifaIva.getPorcentajetarifaiva()).multiply(new BigDecimal(PORCIENTO)).setScale(2, BigDecimal.ROUND_HALF_UP));
		impuesto.setCodigoPorcentaje(BeanManager.convertObject(tarifaIva.getPk().getCtarifaiva(), Integer.class));
		impuesto.setTarifa(BeanManager.convertObject(tarifaIva.getPorcentajetarifaiva(), Integer.class));
		return impuesto;
	}

	/**
	 * Reversal changes nothing and returns the Detail as received.
	 */
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
	
	/**
	 * Llena la tabla de informacion adicional con la direccion, telefono y correo
	 * de la persona y los codigos de retencion indicados.
	 */
	private Table completeInfoAddTable(Table infoAdicional, Integer cpersona_cliente, String codRetencion) {
		// Native SQL union sorted by its first column: 1 the principal DO or MA address, 2 the
		// first phone with location 002, 3 the first CE address, 4 each matching retention concept
		// as code, " - " and description. codRetencion is bound as a single string, so the IN list
		// holds that one value.
		String query = "select 1 as prioridad, 'Direccion ' AS concepto "
		             + ", DIRECCION as valor from tpersonadirecciones "
		             + " where fhasta =  :fhasta "
		             + " and CTIPODIRECCION in ('DO', 'MA')"
		             + " and DIRECCIONPRINCIPAL = '1' "
		             + " and cpersona =   :cpersona  "
		             + "union "
		             + "select 2, 'Telefono ', NUMEROTELEFONO from TPERSONATELEFONOS "
		             + " where fhasta =  :fhasta"
		             + " and CTIPOUBICACION = '002'"
		             + " and cpersona =   :cpersona  and rownum = 1 "
		             + "union "
		             + "select 3, 'E-mail ',   DIRECCION from tpersonadirecciones "
		             + "where fhasta =  :fhasta  "
		             + "and CTIPODIRECCION = 'CE'  "
		             + "and cpersona =  :cpersona and rownum  = 1 "
		             + "union select 4,'Codigo Retencion ', CCONCEPTORF || ' - '||  descripcion from TCONCEPTORETENCIONFUENTE where fhasta =  :fhasta  and cconceptorf in (:codRetencion ) order by 1";
		// Existing records are dropped first, so the table ends up holding only the query results;
		// each new record's index is the current count, starting at 0.
		infoAdicional.clearRecords();
		SQLQuery infoAdicionalQuery = Helper.createSQLQuery(query);
		infoAdicionalQuery.setInteger("cpersona", cpersona_cliente);
		infoAdicionalQuery.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		infoAdicionalQuery.setString("codRetencion", codRetencion);
		ScrollableResults rSet = infoAdicionalQuery.scroll();

		while (rSet.next()) {
			Object[] obj = rSet.get();
			// The second column becomes NOMBRE and the third VALOR; the priority column only sets
			// the order of the rows.
			String nombre = obj[1].toString();
			String valor = obj[2].toString();
			Record rec = new Record(infoAdicional.getRecordCount());
			rec.findFieldByNameCreate("NOMBRE").setValue(nombre);
			rec.findFieldByNameCreate("VALOR").setValue(valor);
			infoAdicional.addRecord(rec);
		}
		return infoAdicional;
	}
}
