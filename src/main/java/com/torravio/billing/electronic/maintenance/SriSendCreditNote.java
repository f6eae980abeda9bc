/*
 * Builds a credit-note XML document from a sales-return Detail and writes it to a file, but only
 * when the Detail's SRI field is "1". executeNormal checks that field; processSriSendData then
 * reads the header table TCDEVOLUCIONVENTA and the detail table TDDEVOLUCIONVENTA. It loads
 * related person, address, invoice, inventory and tax-rate rows, advances the stored document
 * sequence, and derives an access key ending in a modulo 11 check digit. The key is stored back on
 * the Detail as CLAVEENV and placed in the NotaCredito tree, which JAXB writes to NotaCredito.xml
 * under a path taken from the reports configuration. executeReverse leaves the Detail untouched.
 */
package com.torravio.billing.electronic.maintenance;

import com.torravio.billing.electronic.schema.InfoTributaria;
import com.torravio.billing.electronic.schema.NotaCredito;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.acco.person.TpersonaccountKey;
import com.torravio.hb.persistence.billing.accCli.TaccountClient;
import com.torravio.hb.persistence.billing.accCli.TaccountClientKey;
import com.torravio.hb.persistence.billing.cBill.TcBill;
import com.torravio.hb.persistence.billing.cBill.TcBillKey;
import com.torravio.hb.persistence.inventory.couIn.TcountInve;
import com.torravio.hb.persistence.inventory.couIn.TcountInveKey;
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
import com.torravio.inventory.helper.ItemsHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.configuration.Configuration;

/**
 * Maintenance command whose normal execution may produce the credit-note XML and whose reverse
 * execution does nothing.
 */
public class SriSendCreditNote extends MaintenanceCommand {

	/**
	 * Selects the legal name and the identification, in that order, of the person whose code
	 * equals the company number and whose validity end is the default expiry timestamp; the caller
	 * reads column 0 as the name and column 1 as the identification.
	 */
	private static final String HQL_IDENTIFICACION = "select p.nombrelegal,p.identificacion from com.torravio.hb.persistence.person.Tperson p " +
	"where p.pk.cpersona= :vcpersona and p.pk.fhasta= :vfncfhasta";
	
	/**
	 * Runs the whole build only when the SRI field holds the string "1"; any other value,
	 * including null, returns the Detail as given. On success the same Detail comes back carrying
	 * the access key in CLAVEENV.
	 */
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		String sri = (String) pDetail.findFieldByNameCreate("SRI").getValue();
		
		if("1".equals(sri)){
			processSriSendData(pDetail);
		}
		
		return pDetail;
	}
	
	/**
	 * Runs the identification query with the company bound as the person code and the default
	 * expiry timestamp as the validity end, returning one Object[] per matching row.
	 */
	@SuppressWarnings("unchecked")
	private List<Object[]> obtainIdentification(Integer company){
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_IDENTIFICACION);
		utilhb.setInteger("vcpersona",company);
		utilhb.setTimestamp("vfncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return utilhb.getList(false); 
	}
	
	/**
	 * Order matters: header fields are read first, then the stored sequence is advanced and saved,
	 * then the access key and its check digit are built from both. Only after that are the lookups
	 * and XML objects assembled. Lookup results from Helper.getBean are used without null checks,
	 * except tnaturalinfo.
	 */
	private void processSriSendData(Detail pDetail) throws Exception {
		 
		    Integer company = pDetail.getCompany();

		    /*CALCULO DIGITO MODULO 11*/
		    Integer suma = 0;/*suma de dos digitos para modulo 11*/
		    Integer sumt = 0;/*suma total para modulo 11*/
		    // Weights for the check digit run 2,3,4,5,6,7 and then start again at 2, applied from
		    // the rightmost digit of the key leftward.
		    Integer con = 2;/*contador para modulo 11 va aumentando hasta llegar a 7 y regresa a 2*/
		    Integer j = 48;/*Mayor de todos los digitos anteriores hasta llegar a 1*/
		    String nombrelegal = "";
		    String ruc = "";

			// If the query returns several rows, the last one wins; with no rows, nombrelegal and
			// ruc stay empty strings, so the key is built without the identification.
			List<Object[]> listPersona = obtainIdentification(company);
			for (Object[] dataDetail : listPersona) {
				nombrelegal = (String) dataDetail[0];
				/**
				 * Identificacion*
				 */
				ruc = (String) dataDetail[1];
			}
		    
		    /*Definicion de campos*/
		    SimpleDateFormat sm = new SimpleDateFormat("ddMMyyyy");
		    SimpleDateFormat sm1 = new SimpleDateFormat("dd/MM/yyyy");
		    /*Definir Variables para el Xml */
		    Date fecha = ApplicationDates.DEFAULT_EXPIRY_DATE;
		    String strDate = "";
		    String ctipodocf = "";
		    String ptotrab ="";
		    String numDoc ="";
		    String secuencia = "";
		    String cuentaComprador = "";
		    String numeroDocMod = "";
		    String motivo = "";
		    // Header amounts stay at zero, and the date at the default expiry date, when the
		    // header table has no records.
		    BigDecimal totTarifaIva = BigDecimal.ZERO;
		    BigDecimal valorIva = BigDecimal.ZERO;
		    BigDecimal total = BigDecimal.ZERO;
		    String numeroDocModOri = "";
		    String periodoDocMod = "";
		    
		    /*Obtencion de datos principales del Xml*/
		    Table tabla = pDetail.findTableByName("TCDEVOLUCIONVENTA");
		    // Each header record overwrites all of these values, so only the last record counts.
		    // With no records the empty secuencia makes the nine-character substring further down
		    // throw.
		    for (Record rtabla : tabla.getRecords())
		    {
		    	numDoc = rtabla.findFieldByName("NUMERODOCUMENTO").getStringValue();
		    	/*TIPO DE DOCUMENTO DE FACTURACION*/
		   	 	ctipodocf =  rtabla.findFieldByName("CTIPODOCUMENTOFACTURACION").getStringValue();
	    		
		   	 	/*FECHA DE EMISION*/
	    		fecha = BeanManager.convertObject(rtabla.findFieldByName("FDEVOLUCION").getValue(), Date.class);
	    	    
	    		/*CODIGO PUNTO TRABAJO*/
	    		ptotrab =  rtabla.findFieldByName("CPUNTOTRABAJO").getStringValue();
	    		/*NUMERO DE DOCUMENTO*/
	    		secuencia = BeanManager.convertObject(rtabla.findFieldByName("NUMERODOCUMENTO").getValue(), String.class);
	    		/*CUENTA DEL COMPRADOR*/
	    		cuentaComprador = rtabla.findFieldByName("CCUENTA_CLIENTE").getStringValue();
	    		/*NUMERO DE DOCUMENTO MODIFICADO*/
	    		numeroDocModOri = rtabla.findFieldByName("NUMERODOCUMENTO_MODIFICA").getStringValue();
	    	    // Drops the first three characters and widens a "-1-" segment to "-001-"; for
	    	    // example "ABC7-1-55" becomes "7-1-55" and then "7-001-55". A value shorter than
	    	    // three characters throws. The untrimmed value stays in numeroDocModOri because
	    	    // the invoice lookup needs it unchanged.
	    	    numeroDocMod = numeroDocModOri.substring(3);
	    	    numeroDocMod = numeroDocMod.replaceAll("-1-", "-001-");
	    	    /*PERIODO DEL DOCUMENTO MODIFICADO*/
	    	    periodoDocMod = rtabla.findFieldByName("CPERIODO_MODIFICA").getStringValue();
	    	    
	    		/*TOTAL TARIFA IVA*/
	    	    totTarifaIva = BeanManager.convertObject(rtabla.findFieldByName("TOTTARIFAIVA").getValue(),BigDecimal.class);
	    	    
	    	    /*VALOR IVA*/
	    	    valorIva = BeanManager.convertObject(rtabla.findFieldByName("VALORIVA").getValue(),BigDecimal.class);
	    	    
	    	    /*TOTAL GENERAL*/
	    	    total = BeanManager.convertObject(rtabla.findFieldByName("TOTALGENERAL").getValue(),BigDecimal.class);
	    	    
	    	    /*OBSERVACION*/
	    	    motivo = rtabla.findFieldByName("OBSERVACIONES").getStringValue();
		    }
		    
		    /*Obtengo el formato del campo Fecha*/
		    strDate = sm.format(fecha);
		    
		   /*Me envian por parametros la información relacionada con la secuencia*/
		    String typeDocument ="NC";
		    // The sequence lookup uses the CPUNTOTRA field of the Detail, while the key and the
		    // XML use ptotrab from the header record; these are two separate sources.
		    String pointJob =pDetail.findFieldByNameCreate("CPUNTOTRA").getStringValue();
		    Integer branch = pDetail.getOriginBranch();
		    // The period is the first four characters of the accounting date's string form, which
		    // for a date printed as year-month-day is the year.
		    String period = pDetail.getAccountingDate().toString().substring(0, 4);
		    String user = pDetail.getUser();
		    
		    /*Códigos de los documentos*/
		    String comprobante ="04";
		    String ambiente ="1";/*Ambiente pruebas*/
		    
		    // Keeps the last nine characters of the document number; for a 12-character value that
		    // is characters 4 to 12. Values shorter than nine characters make substring throw.
		    secuencia = secuencia.substring(secuencia.length() - 9, secuencia.length());
		    /*Invocar al método que me obtines la secuencia*/
		    Long sequence = ItemsHelper.getInstance().obtainSequenceDocument(company, pointJob, branch, typeDocument, period, user);
		    /*Acutalizar la secuencia mando la secuencia actual ya aumentada*/
		    TpointInvencuencaKey tsecuenciaKey = new TpointInvencuencaKey(company, pointJob, branch,typeDocument, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,period);
		    // Reads the row for the same company, point, branch, type "NC" and period, sets it to
		    // the sequence just obtained and saves it, so the stored current sequence matches the
		    // number placed in the key.
		    TpointInvencuenca tsecuencia = (TpointInvencuenca) Helper.getBean(TpointInvencuenca.class, tsecuenciaKey);
		    tsecuencia.setSecuenciaactual(sequence);
		    Helper.update(tsecuencia);
		    
		    /*Obtencion de la clave del documento Hasta llegar al campo de clave*/
		    String clave = "";
		    String seqStr = sequence.toString();
		    String establ = "001";
		    String codnumber = "";
		    /*Relleno de ceros*/
		    for(int s = 0;s<8-seqStr.length();s++){
		    	codnumber = "0"+codnumber;
		    }
		    codnumber = codnumber + sequence;
		    String emision = "1";/*NORMAL*/
		    // The key joins the date as ddMMyyyy, document code, identification, environment,
		    // establishment, point, the nine-character number, the padded sequence and the
		    // emission type. Every character must be a digit, since the check-digit loop parses
		    // each one with Integer.parseInt and throws on anything else.
		    clave = strDate + comprobante + ruc + ambiente + establ + ptotrab + secuencia+ codnumber + emision;

	    	/*Algoritmo para el digito verificador*/
		    for( int i=clave.length(); i>0;i--){
		    	// Walks the key from its last character to its first, multiplying each digit by
		    	// the current weight and adding it to sumt. For "123" this gives 3*2 + 2*3 + 1*4 =
		    	// 16.
		    	suma = Integer.parseInt(clave.substring(i-1,i)) * con;
		    	sumt = sumt + suma;
		    	j= j-1;
		    	if (con==7){
		    		con =2;
		    	}
		    	else {
		    		con =con+1;
		    	}
		    }
		    
		    // Turns the weighted sum into the check digit: 11 minus the remainder mod 11, with 11
		    // mapped to 0 and 10 mapped to 1. For sum 16: 16 % 11 = 5 and 11 - 5 = 6, so the digit
		    // is 6. A sum of 22 gives 11 and thus 0.
		    sumt =  11-sumt%11;
		    if (sumt==11){
		    	sumt=0;
		    }
		    if (sumt==10){
		    	sumt=1;
		    }
		    
		    clave = clave +sumt.toString();
		    // The finished key, check digit included, is written to the Detail before any lookup
		    // or file work, so it is already set if a later step throws.
		    pDetail.findFieldByNameCreate("CLAVEENV").setValue(clave);
		    
		    /*Identificacion de la empresa*/
		    /*TABLA DE PERSONA*/
	    	/*Obtencion de las caracteristicas de la tabla (Se saca el numero de factura)*/
		    Integer numerodir = 1;
		    Integer cpersona = pDetail.findFieldByName("CPERSONA").getIntegerValue();
	    	// The modified invoice is looked up with the untrimmed document number and its period;
	    	// its invoice date later becomes the support-document emission date.
	    	TcBillKey tcfacturakey = new TcBillKey(company,numeroDocModOri,periodoDocMod,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		    TcBill tcfactura = (TcBill) Helper.getBean(TcBill.class,tcfacturakey );
	    	
	    	/*Obtencion de las caracteristicas de la tabla (Se saca el numero de direc principal matriz)*/
	    	TaddresspersonKey tpdireccionkey = new TaddresspersonKey(company,numerodir,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	    	Taddressperson tpdireccion = (Taddressperson) Helper.getBean(Taddressperson.class, tpdireccionkey);
		    	
	    	/*Obtencion de las caracteristicas de la tabla de informacion adicional*/
	    	TadditionalinformationnaturalKey tnaturalinfokey = new TadditionalinformationnaturalKey(company, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	    	Tadditionalinformationnatural tnaturalinfo = (Tadditionalinformationnatural) Helper.getBean(Tadditionalinformationnatural.class, tnaturalinfokey);
	    	
	    	/*Obtencion del nombre y identificacion del proveedor*/
	    	TpersonKey tpersonakey = new TpersonKey(cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	    	Tperson tpersona = (Tperson) Helper.getBean(Tperson.class, tpersonakey);
	    	
	    	/*TABLA DE CUENTAS DE PROVEEDOR/CLIENTE*/
	    	TaccountClientKey tcuentacompradorkey = new TaccountClientKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,company,cuentaComprador);
	    	TaccountClient tcuentacomprador = (TaccountClient) Helper.getBean(TaccountClient.class, tcuentacompradorkey); 
	    	
	    	/*TABLA DE PERSONA/CUENTASP*/
	    	TpersonaccountKey tcuentaspersonaKey = new TpersonaccountKey(cpersona,cuentaComprador,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,company);
	    	Tpersonaccount tpersonacuentas = (Tpersonaccount) Helper.getBean(Tpersonaccount.class, tcuentaspersonaKey);
	    	Integer cper = tpersonacuentas.getPk().getCpersona();
	    	
	    	/*Obtencion de las caracteristicas de la tabla (Se saca la direccion del cliente)*/
	    	TaddresspersonKey tdireccion2key = new TaddresspersonKey(cper,numerodir,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	    	Taddressperson tdireccion2 = (Taddressperson) Helper.getBean(Taddressperson.class, tdireccion2key);
	        
	        // Divisor that turns stored tax percentages into fractions; dividing by 100 always
	        // gives a terminating decimal, so BigDecimal.divide without a scale does not throw
	        // here.
	        BigDecimal cien = new BigDecimal(100);
	        
	    	Configuration financial = PropertiesHandler.getConfig("financial");

			// Cabecera del objeto Notadecredito.xml
	    	NotaCredito notaCredito = new NotaCredito();
			notaCredito.setId("comprobante");
			notaCredito.setVersion("1.0.0");
			
			// Objeto de informacionTributaria
			InfoTributaria infoTrib = new InfoTributaria();
			infoTrib.setAmbiente("1");
			infoTrib.setTipoEmision("1");
			infoTrib.setRazonSocial("PRUEBAS SERVICIO DE RENTAS INTERNAS");
			infoTrib.setNombreComercial(nombrelegal);
			infoTrib.setRuc(ruc);
			// The key set here already ends with the check digit computed above.
			infoTrib.setClaveAcceso(clave);
			infoTrib.setCodDoc(ctipodocf);
			// The establishment is the same fixed "001" used inside the key, so the XML and the
			// key agree.
			infoTrib.setEstab(establ);
			infoTrib.setPtoEmi(ptotrab);
			infoTrib.setSecuencial(secuencia);
			infoTrib.setDirMatriz(tpdireccion.getDireccion());
			
			notaCredito.setInfoTributaria(infoTrib);

			// Objeto de informacionNotaCredito
			NotaCredito.InfoNotaCredito infoNotaCredito = new NotaCredito.InfoNotaCredito();
			// Same dd/MM/yyyy pattern as sm1, applied to the return date read from FDEVOLUCION.
			infoNotaCredito.setFechaEmision(new SimpleDateFormat("dd/MM/yyyy").format(fecha));
			infoNotaCredito.setDirEstablecimiento(tpdireccion.getDireccion());
			/**INFORMACION DINAMICA**/
			if (tnaturalinfo != null && "0".equals(tnaturalinfo.getObligadocontabilidad())){/**Información necesaria para obligadocontabilidad**/
				infoNotaCredito.setObligadoContabilidad("NO");
			}
			else {
				infoNotaCredito.setObligadoContabilidad("SI");
			}
			/*Obtencion del tipo de identifiacion del proveedor*/
			if("CED".equals(tpersona.getCtipoidentificacion())){/**PERSONA NATURAL**/
				infoNotaCredito.setTipoIdentificacionComprador("05");
			}else if("RUC".equals(tpersona.getCtipoidentificacion())){/**PERSONA JURIDICA**/
				infoNotaCredito.setTipoIdentificacionComprador("04");
			}else if("PAS".equals(tpersona.getCtipoidentificacion())){/**PASAPORTE**/
				infoNotaCredito.setTipoIdentificacionComprador("06");
			}else if("PSE".equals(tpersona.getCtipoidentificacion())){/**PASAPORTE**/
				infoNotaCredito.setTipoIdentificacionComprador("06");
			}else{/**CONSUMIDOR FINAL**/
				infoNotaCredito.setTipoIdentificacionComprador("07");
			}
			infoNotaCredito.setRazonSocialComprador(tpersona.getNombrelegal());
			infoNotaCredito.setIdentificacionComprador(tpersona.getIdentificacion());
			infoNotaCredito.setContribuyenteEspecial("5368");

			infoNotaCredito.setCodDocModificado("01");/**01 es el codigo para factura**/
			infoNotaCredito.setNumDocModificado(numeroDocMod);
			// Header totals come straight from the return record rather than being summed from the
			// detail lines built below.
			infoNotaCredito.setTotalSinImpuestos(totTarifaIva);			
			infoNotaCredito.setValorModificacion(total);
			infoNotaCredito.setFechaEmisionDocSustento(sm1.format(tcfactura.getFfactura()));
			
			// Objeto de totalconImpuesto
			NotaCredito.InfoNotaCredito.TotalConImpuestos totalconImp = new NotaCredito.InfoNotaCredito.TotalConImpuestos();
			
			// Objeto de totalImpuesto
			List<NotaCredito.InfoNotaCredito.TotalConImpuestos.TotalImpuesto> listaImpuesto = new ArrayList<NotaCredito.InfoNotaCredito.TotalConImpuestos.TotalImpuesto>();
			NotaCredito.Detalles detalles = new NotaCredito.Detalles();
			List<NotaCredito.Detalles.Detalle> listadetalles = new ArrayList<NotaCredito.Detalles.Detalle>();

			new NotaCredito.InfoNotaCredito.TotalConImpuestos.TotalImpuesto();
			// The header carries a single tax total, built from the header's taxable base and tax
			// value, whatever rates the detail lines use.
			NotaCredito.InfoNotaCredito.TotalConImpuestos.TotalImpuesto totImpuestoIva = new NotaCredito.InfoNotaCredito.TotalConImpuestos.TotalImpuesto();
			totImpuestoIva.setBaseImponible(totTarifaIva);
			totImpuestoIva.setCodigo("2");/**IVA**/
			totImpuestoIva.setCodigoPorcentaje("2");
			totImpuestoIva.setValor(valorIva);
			listaImpuesto.add(totImpuestoIva);

			totalconImp.setTotalImpuesto(listaImpuesto);

			infoNotaCredito.setTotalConImpuestos(totalconImp);
            		    
		    /*Obtención del Detalle de la Tabla de Devolucion*/
		    Table detal = pDetail.findTableByName("TDDEVOLUCIONVENTA");
		    
		    /*Inicio del ciclo*/
		    for (Record rdetal : detal.getRecords()) {
		    	// Each return line becomes one Detalle; its inventory account code is both the
		    	// internal code and the key for the inventory row that supplies the description
		    	// and the tax-rate codes.
		    	String cuentainventario ="";
		    	cuentainventario = rdetal.findFieldByName("CCUENTA").getStringValue();
		    	TcountInveKey tcuentainventarioKey = new TcountInveKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company, cuentainventario);
		    	TcountInve tcuentainventario = (TcountInve) Helper.getBean(TcountInve.class,tcuentainventarioKey);
		    
		    NotaCredito.Detalles.Detalle detalle = new NotaCredito.Detalles.Detalle();
		    detalle.setCodigoInterno(cuentainventario);
		    detalle.setDescripcion(tcuentainventario.getDescripcion());
		    detalle.setCantidad(BeanManager.convertObject(rdetal.findFieldByName("CANTIDAD").getValue(),BigDecimal.class));
		    // These two values feed the untaxed line total, computed next as unit price times
		    // quantity without rounding; for example 2.50 * 3 = 7.50.
		    detalle.setPrecioUnitario(BeanManager.convertObject(rdetal.findFieldByName("PRECIOUNITARIO").getValue(),BigDecimal.class));
		    /* Calculo del precio total sin impuesto*/
		    detalle.setPrecioTotalSinImpuesto(detalle.getPrecioUnitario().multiply(detalle.getCantidad()));


			// Objeto de detalleImpuesto
			NotaCredito.Detalles.Detalle.Impuestos detalleImp = new NotaCredito.Detalles.Detalle.Impuestos();
			// Lista de Impuestos
			List<NotaCredito.Detalles.Detalle.Impuestos.Impuesto> listadetalleImp = new ArrayList<NotaCredito.Detalles.Detalle.Impuestos.Impuesto>();
			// Objeto de impuesto
			NotaCredito.Detalles.Detalle.Impuestos.Impuesto impuesto = new NotaCredito.Detalles.Detalle.Impuestos.Impuesto();

		    /***Obtencion del valor del ice***/
		    if(!tcuentainventario.getCtarifaice().equals("0001")){
	    		// An ICE entry is added only when the inventory's ICE rate code is not "0001", and
	    		// that code must be non-null because equals is called on it. Its value is base
	    		// times percentage divided by 100 and is not rounded; for example 7.50 * 15 / 100
	    		// = 1.1250.
	    		TrateIceKey ttarifaicekey = new TrateIceKey(tcuentainventario.getCtarifaice(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		    	TrateIce  ttarifaice=  (TrateIce)Helper.getBean(TrateIce.class,ttarifaicekey);
		    	
		    	impuesto.setCodigo(3);/**cod-3 Ice **/
		    	impuesto.setCodigoPorcentaje(BeanManager.convertObject(tcuentainventario.getCtarifaice(),Integer.class));
		    	impuesto.setBaseImponible(detalle.getPrecioTotalSinImpuesto());
		    	
		    	impuesto.setValor(impuesto.getBaseImponible().multiply(ttarifaice.getPorcentajeice().divide(cien)));
		    	
		    	// After this add, impuesto is replaced, so the IVA setters below do not change the
		    	// ICE entry already in the list, which would otherwise hold the same object twice.
		    	listadetalleImp.add(impuesto);
		    	// El IVA se registra en un impuesto aparte
		    	impuesto = new NotaCredito.Detalles.Detalle.Impuestos.Impuesto();
		    }
		    
		    /***Obtencion del valor del iva***/
		    TrateIvaKey ttarifaivakey = new TrateIvaKey(tcuentainventario.getCtarifaiva(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	    	TrateIva ttarifaiva=  (TrateIva)Helper.getBean(TrateIva.class,ttarifaivakey);
		    	
	    	// The IVA entry is added for every line, after any ICE entry, with its base equal to
	    	// the untaxed line total.
	    	impuesto.setCodigo(2);/**cod-2 IVA **/
	    	impuesto.setCodigoPorcentaje(BeanManager.convertObject(tcuentainventario.getCtarifaiva(),Integer.class));
	    	impuesto.setBaseImponible(detalle.getPrecioTotalSinImpuesto());
	    	impuesto.setValor(impuesto.getBaseImponible().multiply(ttarifaiva.getPorcentajetarifaiva().divide(cien)));
	        
	    	// Only the IVA value is rounded, to two places half up; for a base of 7.45 at 12
	    	// percent, 7.45 * 0.12 = 0.8940 becomes 0.89.
	    	impuesto.setValor(impuesto.getValor().setScale(2, BigDecimal.ROUND_HALF_UP));
	    	
		     // The tarifa field depends only on whether the rate code is "0"; every other code
		     // writes 12, whatever percentage the rate row holds.
		     if(ttarifaiva.getPk().getCtarifaiva().equals("0")){/**** 0 significa Tarifa IVA 0%****/
		    	 impuesto.setTarifa(0);
		     }
		     else{
		    	 impuesto.setTarifa(12);
		     }
		    	
	    	listadetalleImp.add(impuesto);  

			detalleImp.setImpuesto(listadetalleImp);
			detalle.setImpuestos(detalleImp);
				
			// Lista de detalles
			listadetalles.add(detalle);
		   }
			// The detail list is empty when TDDEVOLUCIONVENTA has no records, and the XML is still
			// written.
			detalles.setDetalle(listadetalles);
			
			infoNotaCredito.setMotivo(motivo);/**Motivo de devolucion**/ 
			
			notaCredito.setDetalles(detalles);
			
			notaCredito.setInfoNotaCredito(infoNotaCredito);
			
			// Lista de CampoAdicional
			List<NotaCredito.InfoAdicional.CampoAdicional> listaCampoAdicional = new ArrayList<NotaCredito.InfoAdicional.CampoAdicional>();
			// Objeto de InfoAdicional
			NotaCredito.InfoAdicional infoadicional = new NotaCredito.InfoAdicional();
			
			// Campos adicionales como ejemplo
			NotaCredito.InfoAdicional.CampoAdicional campoAdicional = new NotaCredito.InfoAdicional.CampoAdicional();
			NotaCredito.InfoAdicional.CampoAdicional campoAdicional1 = new NotaCredito.InfoAdicional.CampoAdicional();
			NotaCredito.InfoAdicional.CampoAdicional campoAdicional2 = new NotaCredito.InfoAdicional.CampoAdicional();
			
			// Three fixed name/value pairs are written into the additional-information section on
			// every run, independent of the return data.
			campoAdicional.setNombre("ConvenioDobleTributacion");
			campoAdicional.setValue("MA123456");
			listaCampoAdicional.add(campoAdicional);
			
			campoAdicional1.setNombre("documentoIFIS");
			campoAdicional1.setValue("BP2010-01-0014");
			listaCampoAdicional.add(campoAdicional1);
			
			campoAdicional2.setNombre("valorpagadoIRsociedaddividendos ");
			campoAdicional2.setValue("20000 ");
			listaCampoAdicional.add(campoAdicional2);
			
			infoadicional.setCampoAdicional(listaCampoAdicional);
			
			notaCredito.setInfoAdicional(infoadicional);

			// JAXB binds the whole NotaCredito tree, and the marshaller is set to indented output.
			JAXBContext context = JAXBContext.newInstance(NotaCredito.class);
			SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

	    	Configuration properties = PropertiesHandler.getConfig("reports");
			// The two properties are joined as they are, so any path separator must be part of
			// their values. Every run writes the same NotaCredito.xml name there, replacing the
			// previous file.
			String path = properties.getString("rutaSRI")+properties.getString("generado");
			// try-with-resources closes the stream even when marshalling throws.
			try (FileOutputStream file = new FileOutputStream(path+"NotaCredito.xml")) {
				marshaller.marshal(notaCredito, file);
			}

	}

	/**
	 * Reversal does nothing here: it neither restores the sequence nor removes the written file,
	 * and it returns the Detail unchanged.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
