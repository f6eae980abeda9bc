/*
 * Builds an electronic invoice XML from a maintenance request and writes it to a configured
 * folder, only when the request's SRI flag is "1". The invoice header comes from the TCFACTURA
 * table, the lines from TDFACTURA, and the parties, addresses, tax rates and item descriptions are
 * loaded as beans by keys taken from the request. Along the way it takes the next document
 * sequence, saves it back to the point-of-sale sequence row, builds a mod-11 access key and stores
 * it in the request's CLAVEENV field. The Factura tree is filled header first, then totals, then
 * lines, then extra fields, and finally marshalled with JAXB.
 */
package com.torravio.billing.electronic.maintenance;

import com.torravio.billing.electronic.schema.Factura;
import com.torravio.billing.electronic.schema.Impuesto;
import com.torravio.billing.electronic.schema.InfoTributaria;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.billing.accCli.TaccountClient;
import com.torravio.hb.persistence.billing.accCli.TaccountClientKey;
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

public class SriSendData extends MaintenanceCommand {
	
	private static final String HQL_MAIL = "select d.direccion "
			+ "com.torravio.common.hb.AbstractId.Taddressperson d "
			+ "where d.ctipodireccion='CE' "
			+ "and d.pk.cpersona= :cpersona";
	
	/**
	 * Returns the same Detail it receives; the only visible effects of a run are the CLAVEENV
	 * field, the updated sequence row and the written XML file.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		String sri=(String)pDetail.findFieldByNameCreate("SRI").getValue();
        if("1".equals(sri)) {
        	processSriSendData(pDetail);
        } 
		return pDetail;
	}

	/**
	 * Runs top to bottom with no early exits: the access key must exist before the header is
	 * filled, and the header totals are computed before the lines, which reuse the same rate
	 * beans.
	 */
	private void processSriSendData(Detail pDetail) throws Exception{
				
		Integer company = pDetail.getCompany();
		Integer suma =0;
		Integer sumt =0;
		// Weight for the check-digit loop; it cycles 2, 3, 4, 5, 6, 7 and then back to 2.
		Integer con=2;
		Integer j =48;
		Date fecha = BeanManager.convertObject(pDetail.findFieldByName("FECHA").getValue(), Date.class);
        SimpleDateFormat sm = new SimpleDateFormat("ddMMyyyy");
        String strDate= sm.format(fecha);
        String numerofactura = "";
        String ctipodocf = "";
        String ptotrab = ""; 
        BigDecimal tottaricero = BigDecimal.ZERO;
        BigDecimal valoriva = BigDecimal.ZERO;
		BigDecimal valordescuento = BigDecimal.ZERO;
		BigDecimal totalSinDesc = BigDecimal.ZERO;
		Table tabla = pDetail.findTableByName("TCFACTURA");
		// Every record overwrites the same variables, so with several header records only the last
		// one's values are used; with none, numerofactura stays empty and the substring for
		// secuencia throws.
		for(Record rtabla:tabla.getRecords()){			
			numerofactura = rtabla.findFieldByName("NUMERODOCUMENTO").getStringValue();
			ctipodocf = rtabla.findFieldByName("CTIPODOCUMENTOFACTURACION").getStringValue();
			ptotrab = rtabla.findFieldByName("CPUNTOTRABAJO").getStringValue();
			tottaricero = rtabla.findFieldByNameCreate("TOTTARIFACERO").getBigDecimalValue();
			valordescuento = rtabla.findFieldByName("VALORDESCUENTO").getBigDecimalValue();
			valoriva = rtabla.findFieldByName("VALORIVA").getBigDecimalValue();
		}

		String typeDocument = pDetail.findFieldByNameCreate("TIPODOC").getStringValue();
		totalSinDesc = pDetail.findFieldByName("TOTALSINDESC").getBigDecimalValue();
		String pointJob = pDetail.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue();
		Integer branch = pDetail.getOriginBranch();
		// Period is the first four characters of the accounting date's string form, and it is part
		// of both the sequence call and the sequence row key below.
		String period = pDetail.getAccountingDate().toString().substring(0, 4);
		String user = pDetail.getUser();
		String comprobante ="01"; //codigo del comprobante 01-> factura
		String ruc = "0190379035001"; //ruc del emisor
		String ambiente = "1"; //1-> pruebas 2-> produccion
		// Keeps the last nine characters of the document number, so NUMERODOCUMENTO must be at
		// least nine characters long or substring throws.
		String secuencia = numerofactura.substring(numerofactura.length()-9, numerofactura.length());
		
		Long sequence = ItemsHelper.getInstance()
				.obtainSequenceDocument(company, pointJob, branch, typeDocument,period,user);
		
		// The key is built from the same company, point, branch, document type and period passed
		// to obtainSequenceDocument, so the row written back is the one the sequence came from.
		TpointInvencuencaKey tsecuenciaKey = new TpointInvencuencaKey(company,pointJob, branch, typeDocument,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, period);
		
		TpointInvencuenca tsecuencia =(TpointInvencuenca)Helper.getBean(TpointInvencuenca.class, tsecuenciaKey);
		
		// Stores the value just obtained as the row's current sequence before it is used in the
		// key.
		tsecuencia.setSecuenciaactual(sequence);
	    Helper.update(tsecuencia);
		
		String clave ="";
		String seqStr = sequence.toString();
		String establ = "001";//esto hay que especificarn para cada compa√±ia??
		String codnumber="";
		// Left-pads the sequence with zeros to eight digits, e.g. 57 gives "00000057"; a sequence
		// of eight or more digits is appended unpadded, which lengthens the key.
		for(int s=0;s<(8-seqStr.length());s++) {
			codnumber="0"+codnumber;
		}
		codnumber = codnumber + sequence;	
		String emision ="1";//1->NORMAL 2->POR INDISPONIBILIDAD DEL SISTEMA	
		// Key parts in order: date ddMMyyyy (8), document code (2), issuer id (13), environment
		// (1), establishment (3), point of sale, last nine digits of the number, padded sequence
		// (8) and emission type (1); with a three-character point that is 48 digits before the
		// check digit.
		clave = strDate+comprobante+ruc+ambiente+establ+ptotrab+secuencia+codnumber+emision;
		//obtener digito verificador de la clave de acceso
		for(int i=clave.length(); i > 0; i--) {
			 // Walks the key from its rightmost digit, multiplying each by the current weight;
			 // every character must be a decimal digit or parseInt throws. Example: a key ending
			 // in 1,2,3 contributes 3*2 + 2*3 + 1*4 = 16.
			 suma = Integer.parseInt(clave.substring(i-1, i))*con;
			 sumt = sumt + suma;
		     j = j -1;
		    
		     if (con==7) {
		    	 con=2;
		     }else {
		    	con= con +1; 
		    }
		}
		// Check digit is 11 minus the remainder, e.g. a sum of 16 gives 16 % 11 = 5 and digit 6;
		// remainders 0 and 1 would give 11 and 10, which the next two checks turn into 0 and 1 so
		// the result is always one digit.
		sumt = 11 - (sumt%11);
		if(sumt==11) {
			sumt=0;
		}
		if(sumt==10) {
			sumt=1;
		}
		clave = clave+sumt.toString();
				
		// Returns the finished key to the caller through the request, besides using it in the XML
		// header.
		pDetail.findFieldByNameCreate("CLAVEENV").setValue(clave);
			
		String ccuenta = pDetail.findFieldByName("CCUENTA").getStringValue();
		String ctarifaice = pDetail.findFieldByName("CTARIFAICE").getStringValue();
		String ctarifaiva = pDetail.findFieldByName("CTARIFAIVA").getStringValue();
		// Address number 1 is read both for the buyer (cpersona) and for the issuer, whose person
		// code is the company number.
		Integer numerodir = 1;
		pDetail.findFieldByName("CPERIODO").getStringValue();
		Integer cpersona = pDetail.findFieldByName("CPERSONA").getIntegerValue();
		
		TaddresspersonKey tdireccionkey =new TaddresspersonKey(cpersona,numerodir,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		Taddressperson tdireccion = (Taddressperson)Helper.getBean(Taddressperson.class, tdireccionkey);
		
		TaddresspersonKey tpdireccionkey =new TaddresspersonKey(company,numerodir,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		Taddressperson tpdireccion = (Taddressperson)Helper.getBean(Taddressperson.class, tpdireccionkey);
		
		// Keyed by company, so the accounting obligation flag below is the issuer's, not the
		// buyer's.
		TadditionalinformationnaturalKey tnaturalinfokey =new TadditionalinformationnaturalKey(company,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		Tadditionalinformationnatural tnaturalinfo =(Tadditionalinformationnatural)Helper.getBean(Tadditionalinformationnatural.class, tnaturalinfokey);
		
		TpersonKey tpersonakey = new TpersonKey(cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		Tperson tpersona =(Tperson)Helper.getBean(Tperson.class, tpersonakey);
		
		TpersonKey tpersonackey = new TpersonKey(company,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		Tperson tpersonac =(Tperson)Helper.getBean(Tperson.class, tpersonackey);
		
		TrateIceKey tarifaicekey = new TrateIceKey(ctarifaice,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		TrateIce tarifaice=(TrateIce)Helper.getBean(TrateIce.class, tarifaicekey);	
		
		TrateIvaKey tarifaivakey = new TrateIvaKey(ctarifaiva,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		TrateIva tarifaiva = (TrateIva)Helper.getBean(TrateIva.class, tarifaivakey);	
		
		TaccountClientKey tcuentaclientekey = new TaccountClientKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,company,ccuenta);
		
		TaccountClient tcuentacliente = (TaccountClient)Helper.getBean(TaccountClient.class, tcuentaclientekey);
		
        // Rates are stored as percentages; dividing by 100 always gives an exact decimal, so
        // divide needs no scale or rounding mode.
        BigDecimal cien = new BigDecimal(100);
		
        Configuration moneda = PropertiesHandler.getConfig("financial");

		Factura factura = new Factura();
		factura.setId("comprobante");
		factura.setVersion("1.0.0");
		//Para datos del  encabezado

		InfoTributaria infoTrib = new InfoTributaria();
		infoTrib.setAmbiente("1");
		infoTrib.setTipoEmision("1");
		infoTrib.setRazonSocial("PRUEBAS SERVICIO DE RENTAS INTERNAS");
		// Trade name comes from the company's own person record, while the legal name is fixed
		// text.
		infoTrib.setNombreComercial(tpersonac.getNombrepreferido());
		infoTrib.setRuc("0190379035001");
		infoTrib.setClaveAcceso(clave);
		infoTrib.setCodDoc(ctipodocf);
        infoTrib.setEstab(establ);
		infoTrib.setPtoEmi(ptotrab);
		infoTrib.setSecuencial(secuencia);
		infoTrib.setDirMatriz(tpdireccion.getDireccion());
		factura.setInfoTributaria(infoTrib);

		// Para los Datos del Comprobante
		Factura.InfoFactura infoFactura = new Factura.InfoFactura();
		infoFactura.setFechaEmision(new SimpleDateFormat("dd/MM/yyyy").format(fecha));
		infoFactura.setDirEstablecimiento(tpdireccion.getDireccion());
		infoFactura.setContribuyenteEspecial(tcuentacliente.getNumeroresolucion().toString());
		
		// "NO" is written only when the record exists and its flag is "0"; a missing record or any
		// other flag gives "SI".
		if (tnaturalinfo != null && "0".equals(tnaturalinfo.getObligadocontabilidad())) {
			infoFactura.setObligadoContabilidad("NO");
			}
		else{
			infoFactura.setObligadoContabilidad("SI");		
			}
		
		// Buyer id type is "04" for an identification type of RUC and "05" for every other type.
		if ("RUC".equals(tpersona.getCtipoidentificacion())) {
			infoFactura.setTipoIdentificacionComprador("04");
			}
		else {
			infoFactura.setTipoIdentificacionComprador("05");					
			}
		infoFactura.setRazonSocialComprador(tpersona.getNombrelegal());
		infoFactura.setIdentificacionComprador(tpersona.getIdentificacion());
        
		infoFactura.setTotalSinImpuestos(totalSinDesc);
		infoFactura.setTotalDescuento(valordescuento);
                      
		// Para los datos del Impuesto
		Factura.InfoFactura.TotalConImpuestos totalConImpuestos = new Factura.InfoFactura.TotalConImpuestos();
		List<Factura.InfoFactura.TotalConImpuestos.TotalImpuesto> listaTotalImpuesto = new ArrayList<Factura.InfoFactura.TotalConImpuestos.TotalImpuesto>();
		Factura.InfoFactura.TotalConImpuestos.TotalImpuesto totalImpuesto2 = new Factura.InfoFactura.TotalConImpuestos.TotalImpuesto();
		BigDecimal valorice = BigDecimal.ZERO;
		BigDecimal valorivaxml = BigDecimal.ZERO;
		
		// ICE code "0001" means no ICE total; any other code adds a tax entry with code 3 on the
		// undiscounted-total base. Example: base 100 at 10 percent gives 10.
		if(!"0001".equals(ctarifaice)) {			
			Factura.InfoFactura.TotalConImpuestos.TotalImpuesto totalImpuesto= new Factura.InfoFactura.TotalConImpuestos.TotalImpuesto();
			totalImpuesto.setCodigo("3");
			totalImpuesto.setCodigoPorcentaje(tarifaice.getPk().getCtarifaice());
			totalImpuesto.setBaseImponible(totalSinDesc);
			valorice = totalSinDesc.multiply(tarifaice.getPorcentajeice()).divide(cien);
			totalImpuesto.setValor(valorice);
			listaTotalImpuesto.add(totalImpuesto);
		}
			
		totalImpuesto2.setCodigo("2");
		totalImpuesto2.setCodigoPorcentaje(tarifaiva.getPk().getCtarifaiva());
		// The IVA base includes the ICE amount, so with base 100, ICE 10 and a 12 percent rate the
		// IVA line shows base 110 and value 13.2.
		BigDecimal baseiva = totalSinDesc.add(valorice);
		totalImpuesto2.setBaseImponible(baseiva);
		valorivaxml = tarifaiva.getPorcentajetarifaiva().multiply(baseiva).divide(cien);
		totalImpuesto2.setValor(valorivaxml);               
		listaTotalImpuesto.add(totalImpuesto2);
                
        totalConImpuestos.setTotalImpuesto(listaTotalImpuesto);               
        infoFactura.setTotalConImpuestos(totalConImpuestos);
        infoFactura.setPropina(BigDecimal.ZERO);
        // The grand total adds the IVA amount read from the header record (VALORIVA), not the
        // valorivaxml computed above, to the base that already includes ICE.
        infoFactura.setImporteTotal(baseiva.add(valoriva));        
        infoFactura.setMoneda(moneda.getString("localCurrency"));
                
		factura.setInfoFactura(infoFactura);

		// Para los datos del detalle
		Factura.Detalles detalles = new Factura.Detalles();
        List<Factura.Detalles.Detalle> listaDetalle = new ArrayList<Factura.Detalles.Detalle>();
        String cuenta="";
        BigDecimal Cantidad = BigDecimal.ZERO;
        BigDecimal punitario = BigDecimal.ZERO;
        BigDecimal descuento = BigDecimal.ZERO;
        BigDecimal totd = BigDecimal.ZERO;
 
		Table detal = pDetail.findTableByName("TDFACTURA");
		// One Detalle per TDFACTURA record; the account code is used both as main and auxiliary
		// code, and its description is read from the inventory account bean.
		for(Record rdetal:detal.getRecords()){			
			cuenta = rdetal.findFieldByName("CCUENTA").getStringValue();
			Cantidad = rdetal.findFieldByName("CANTIDAD").getBigDecimalValue();
			punitario = rdetal.findFieldByName("PRECIOUNITARIO").getBigDecimalValue();
			descuento = rdetal.findFieldByName("DESCUENTO").getBigDecimalValue();
			totd = rdetal.findFieldByName("TOTAL").getBigDecimalValue();
			
			Factura.Detalles.Detalle detalle = new Factura.Detalles.Detalle();
			detalle.setCodigoPrincipal(cuenta);
			detalle.setCodigoAuxiliar(cuenta);
			
			TcountInveKey tcuentainvkey = new TcountInveKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,company,cuenta);
			
			TcountInve tcuentainv = (TcountInve)Helper.getBean(TcountInve.class, tcuentainvkey);				
			
			detalle.setDescripcion(tcuentainv.getDescripcion());
			detalle.setCantidad(Cantidad);
			detalle.setPrecioUnitario(punitario);
			detalle.setDescuento(descuento);
			// Line amount before tax is quantity times unit price minus the discount, e.g. 3 *
			// 2.50 - 0.50 = 7.00.
			detalle.setPrecioTotalSinImpuesto(Cantidad.multiply(punitario).subtract(descuento));
	                
	        Factura.Detalles.Detalle.Impuestos impuestos = new Factura.Detalles.Detalle.Impuestos();
	        List<Impuesto> listaImpuesto = new ArrayList<Impuesto>();
	        Impuesto impuesto2 = new Impuesto();
	                
	                // Per-line taxes use the line amount as base for both ICE and IVA; unlike the
	                // header totals, the ICE amount is not added to the IVA base here.
	                if(!"0001".equals(ctarifaice)) {
	                	Impuesto impuesto= new Impuesto();
		        		impuesto.setCodigo("3");
		        		impuesto.setCodigoPorcentaje(tarifaice.getPk().getCtarifaice());
		        		impuesto.setTarifa(tarifaice.getPorcentajeice());
		        		impuesto.setBaseImponible(detalle.getPrecioTotalSinImpuesto());
		        		impuesto.setValor(impuesto.getBaseImponible().multiply(tarifaice.getPorcentajeice()).divide(cien));
		        		listaImpuesto.add(impuesto);
	                }
	        		impuesto2.setCodigo("2");
	        		impuesto2.setCodigoPorcentaje(tarifaiva.getPk().getCtarifaiva());
	        		impuesto2.setTarifa(tarifaiva.getPorcentajetarifaiva());
	        		impuesto2.setBaseImponible(detalle.getPrecioTotalSinImpuesto());
	        		impuesto2.setValor(impuesto2.getBaseImponible().multiply(tarifaiva.getPorcentajetarifaiva()).divide(cien));
	        		listaImpuesto.add(impuesto2);	        		
	             		        		
	             impuestos.setImpuesto(listaImpuesto);
	             detalle.setImpuestos(impuestos);
	             listaDetalle.add(detalle);
	             // The same list is set again on each pass, so after the loop it holds every line;
	             // with no detail records, detalles is attached without a list.
	             detalles.setDetalle(listaDetalle);
		}	        
        factura.setDetalles(detalles);

		//Aqui especificar los datos adicionales como el email, la direccion, etc
		
		List<Factura.InfoAdicional.CampoAdicional> listaCampoAdicional = new ArrayList<Factura.InfoAdicional.CampoAdicional>();
        Factura.InfoAdicional infoadicional = new Factura.InfoAdicional();
        Factura.InfoAdicional.CampoAdicional campoAdicional = new Factura.InfoAdicional.CampoAdicional();
        Factura.InfoAdicional.CampoAdicional campoAdicional1 = new Factura.InfoAdicional.CampoAdicional();
        // The address shown is the buyer's address number 1, and the email entry always carries
        // the same fixed value.
        campoAdicional.setNombre("Direccion");
        campoAdicional.setValue(tdireccion.getDireccion());
        listaCampoAdicional.add(campoAdicional);
        campoAdicional1.setNombre("Email");
        campoAdicional1.setValue("cliente@correo.example");
        listaCampoAdicional.add(campoAdicional1);
        infoadicional.setCampoAdicional(listaCampoAdicional);
        factura.setInfoAdicional(infoadicional);             
	
		JAXBContext context = 	JAXBContext.newInstance(Factura.class);
	    SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
	    Marshaller marshaller = context.createMarshaller();
	    // Formatted output only adds indentation and line breaks to the XML; the content is the
	    // same.
	    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	    
	    Configuration properties = PropertiesHandler.getConfig("reports");
	    String path = properties.getString("rutaSRI")+ properties.getString("generado");
	    // The file name is fixed, so each run replaces the previous Factura.xml in that folder,
	    // and try-with-resources closes the stream even if marshalling fails.
	    try (FileOutputStream file = new FileOutputStream(path+"Factura.xml")) {
        	marshaller.marshal(factura, file);
	    }
	}

	/**
	 * Nothing is undone on reverse: the saved sequence, the written file and CLAVEENV stay as they
	 * are.
	 */
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}	

}
