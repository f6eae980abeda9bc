/*
 * Builds an electronic withholding voucher for a posted withholding and writes it to disk as XML.
 * The maintenance entry point runs the build only when the detail's SRI flag is "1". The build
 * reads header values from the TCRETENCION table and tax lines from TDRETENCION, and draws the
 * next document sequence, which it saves back to the work-point sequence row. It then assembles a
 * check-digited access key, stores it in the CLAVEENV field, loads person, address and
 * payment-request rows, fills the comprobanteRetencion JAXB tree and marshals it to a configured
 * folder.
 */
package com.torravio.billing.electronic.maintenance;

import com.torravio.billing.electronic.schema.InfoTributaria;
import com.torravio.billing.electronic.schema.comprobanteRetencion;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.acco.person.TpersonaccountKey;
import com.torravio.hb.persistence.inventory.accPr.TaccountProv;
import com.torravio.hb.persistence.inventory.accPr.TaccountProvKey;
import com.torravio.hb.persistence.inventory.csPRe.TcsolPayReq;
import com.torravio.hb.persistence.inventory.csPRe.TcsolPayReqKey;
import com.torravio.hb.persistence.inventory.pInCu.TpointInvencuenca;
import com.torravio.hb.persistence.inventory.pInCu.TpointInvencuencaKey;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.TaddresspersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.hb.persistence.person.natural.TadditionalinformationnaturalKey;
import com.torravio.inventory.helper.ItemsHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.configuration.Configuration;

/**
 * Maintenance command that adds a withholding XML and access key to the detail during normal
 * processing and does nothing on reverse.
 */
public class SriSendDataRet extends MaintenanceCommand
{

	/**
	 * Returns the same detail it receives; the only visible change is the CLAVEENV field that the
	 * build sets.
	 */
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		String sri = (String) pDetail.findFieldByNameCreate("SRI").getValue();
		// A missing or null SRI value does not equal "1", so the detail passes through untouched.
		if("1".equals(sri))
			processSriSendData(pDetail);
		return pDetail;
	}

	/**
	 * Order matters here: the sequence must be drawn and saved before the key is built, and the
	 * key must exist before it goes into the XML header.
	 */
	private void processSriSendData(Detail pDetail) throws Exception
	{
		Integer company = pDetail.getCompany();
		Integer suma = 0;
		Integer sumt = 0;
		Integer con = 2;
		Integer j = 48;
		SimpleDateFormat sm = new SimpleDateFormat("ddMMyyyy");
		java.sql.Date fecha = ApplicationDates.DEFAULT_EXPIRY_DATE;
		String strDate = "";
		String ctipodocf = "";
		String ptotrab = "";
		String numDocSolPag = "";
		String secuencia = "";
		String cuentaProveedor = "";
		Table tabla = pDetail.findTableByName("TCRETENCION");
		// Each record overwrites the previous values, so only the last TCRETENCION row is used.
		// With no rows, fecha keeps its default date and secuencia stays empty.
		for (Record rtabla : tabla.getRecords())
		{
			numDocSolPag = rtabla.findFieldByName("NUMERODOCUMENTO_SOLPAG").getStringValue();
			ctipodocf = rtabla.findFieldByName("CTIPODOCUMENTOFACTURACION").getStringValue();
			fecha = BeanManager.convertObject(rtabla.findFieldByName("FREGISTRO").getValue(), java.sql.Date.class);
			ptotrab = rtabla.findFieldByName("CPUNTOTRABAJO").getStringValue();
			secuencia = BeanManager.convertObject(rtabla.findFieldByName("NUMERODOCUMENTO").getValue(),String.class);
			cuentaProveedor = rtabla.findFieldByName("CCUENTA_PROVEEDOR").getStringValue();
		}
		
		// ddMMyyyy gives the eight-digit date that opens the access key.
		strDate = sm.format(fecha);

		String typeDocument = "ER";
		// The sequence is drawn with the detail's CPUNTOTRABAJO, while the key and the XML use
		// ptotrab from the table record.
		String pointJob = pDetail.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue();
		Integer branch = pDetail.getOriginBranch();
		String period =  pDetail.getAccountingDate().toString().substring(0, 4);
		String user =  pDetail.getUser();
		String comprobante ="07";
        String ruc = "0190379035001";
        String ambiente ="1"; 
        // Keeps the last nine characters of the document number. A value shorter than nine
        // characters makes substring throw StringIndexOutOfBoundsException.
        secuencia = secuencia.substring(secuencia.length()-9, secuencia.length());
		
		Long sequence = ItemsHelper.getInstance().obtainSequenceDocument(company, pointJob, branch, typeDocument, period, user);

		TpointInvencuencaKey tsecuenciaKey = new TpointInvencuencaKey(company,
				pointJob, branch,typeDocument,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, period);

		// Writes the freshly obtained number into the sequence row for this company, point,
		// branch, type "ER" and year, so the next call continues from it.
		TpointInvencuenca tsecuencia = (TpointInvencuenca)com.torravio.common.Helper.getBean(TpointInvencuenca.class, tsecuenciaKey);
		tsecuencia.setSecuenciaactual(sequence);
		com.torravio.common.Helper.update(tsecuencia);
		String clave = "";
		String seqStr = sequence.toString();
        String establ = "001";
        String codnumber ="";
        // Left-pads the sequence to eight digits; for 42 the loop adds six zeros, giving
        // "00000042". A sequence of eight or more digits gets no padding, which lengthens the key.
        for (int s = 0 ;s < 8-seqStr.length();s++)
        {
        	codnumber = "0"+codnumber;
        }
        codnumber = codnumber +sequence;
        String emision = "1";
        // With a three-character work point the key is 8+2+13+1+3+3+9+8+1 = 48 characters before
        // the check digit. Every character must be a digit, or the parseInt below throws
        // NumberFormatException.
        clave = strDate+comprobante+ruc+ambiente+establ+ptotrab+secuencia+codnumber+emision;
        
		// Modulo 11 check digit, weights 2..7 from the rightmost digit
		for ( int i = clave.length();i>0;i--)
        {
        	// Weights run 2,3,4,5,6,7 from the right and then restart at 2. For "123": 3×2 + 2×3 +
        	// 1×4 = 16.
        	suma = Integer.parseInt(clave.substring(i-1,i))* con;
        	sumt = sumt + suma;
        	j--;
        	if ( con == 7)
        	{
        		con = 2;
        	}
        	else
        	{
		    	con=con+1;
        	}
        }
        // For the sum 16: 16 mod 11 = 5, and 11 − 5 = 6. A remainder of 0 would give 11 and a
        // remainder of 1 would give 10; the two checks below turn these into 0 and 1, so the digit
        // is always a single digit.
        sumt = 11-(sumt%11);
         if(sumt ==11)
     	{
     		sumt = 0;
     	}
     	if(sumt ==10)
     	{
     		sumt = 1;
     	}	

     	clave = clave+sumt.toString();
     	
		// The finished key, including its check digit, is put on the detail and also used as
		// claveAcceso in the XML.
		pDetail.findFieldByNameCreate("CLAVEENV").setValue(clave);
		
		//DEFINIR DIRECCIONES
		Integer numerodir = 1;
		Integer cpersona = pDetail.findFieldByName("CPERSONA").getIntegerValue();
		
		// The address row is looked up with the company code in the person position and address
		// number 1. It supplies both dirMatriz and dirEstablecimiento.
		TaddresspersonKey tpdireccionkey = new TaddresspersonKey(company,numerodir,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Taddressperson tpdireccion = (Taddressperson) com.torravio.common.Helper.getBean(Taddressperson.class, tpdireccionkey);
		
		TadditionalinformationnaturalKey tnaturalinfokey = new TadditionalinformationnaturalKey(company,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Tadditionalinformationnatural tnaturalinfo = (Tadditionalinformationnatural) com.torravio.common.Helper.getBean(Tadditionalinformationnatural.class, tnaturalinfokey);

		TpersonKey tpersonakey = new TpersonKey(cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Tperson tpersona= (Tperson) com.torravio.common.Helper.getBean(Tperson.class, tpersonakey);

		// The person row keyed by the company code supplies the trade name.
		TpersonKey tpersonackey = new TpersonKey(company,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Tperson tpersonac = (Tperson) com.torravio.common.Helper.getBean(Tperson.class, tpersonackey);

		TaccountProvKey tcuentaproveedorkey = new TaccountProvKey(
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company, cuentaProveedor);
		TaccountProv tcuentaproveedor = (TaccountProv) com.torravio.common.Helper.getBean(TaccountProv.class, tcuentaproveedorkey);

		TpersonaccountKey tcuentaspersonaKey = new TpersonaccountKey(cpersona,cuentaProveedor,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,company);
		Tpersonaccount tpersonacuentas = (Tpersonaccount) com.torravio.common.Helper.getBean(Tpersonaccount.class, tcuentaspersonaKey);
		// The person code for the second address comes from the account row. If no row exists for
		// this person and supplier account, getPk throws NullPointerException.
		Integer cper = tpersonacuentas.getPk().getCpersona();

		TaddresspersonKey tdireccion2key = new TaddresspersonKey(cper,numerodir,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Taddressperson tdireccion2 = (Taddressperson) com.torravio.common.Helper.getBean(Taddressperson.class, tdireccion2key);

		
		BigDecimal base = new BigDecimal(100);
		Configuration properties = PropertiesHandler.getConfig("financial");

		//generacion data XML
		
		comprobanteRetencion retencion = new comprobanteRetencion();
		retencion.setId("comprobante");
		retencion.setVersion("1.0.0");
		
		InfoTributaria infoTrib = new InfoTributaria();
		
		infoTrib.setAmbiente("1");
		infoTrib.setTipoEmision("1");
		infoTrib.setRazonSocial("PRUEBAS SERVICIO DE RENTAS INTERNAS");
		infoTrib.setNombreComercial(tpersonac.getNombrepreferido());
		infoTrib.setRuc("0190379035001");
		infoTrib.setClaveAcceso(clave);
		infoTrib.setCodDoc(ctipodocf);
		infoTrib.setEstab(establ);
		infoTrib.setPtoEmi(ptotrab);
		infoTrib.setSecuencial(secuencia);
		infoTrib.setDirMatriz(tpdireccion.getDireccion());
		retencion.setInfoTributaria(infoTrib);
		
		comprobanteRetencion.InfoCompRetencion infoRetencion = new comprobanteRetencion.InfoCompRetencion();
		infoRetencion.setFechaEmision(new SimpleDateFormat("dd/MM/yyyy").format(fecha));
		infoRetencion.setDirEstablecimiento(tpdireccion.getDireccion());
		
		// A missing natural-person row, or any flag other than "0", yields "SI".
		if(tnaturalinfo != null && "0".equals(tnaturalinfo.getObligadocontabilidad()))
			infoRetencion.setObligadoContabilidad("NO");
		else
			infoRetencion.setObligadoContabilidad("SI");
		
		
		// Maps the identification type: CED to "05", RUC to "04", PAS and PSE both to "06", and
		// anything else, including null, to "07".
		if( "CED".equals(tpersona.getCtipoidentificacion()))
		{
			infoRetencion.setTipoIdentificacionsujetoRetenido("05");
		}
		else if ("RUC".equals(tpersona.getCtipoidentificacion()))
		{
			infoRetencion.setTipoIdentificacionsujetoRetenido("04");
		}
		else if ("PAS".equals(tpersona.getCtipoidentificacion()))
		{
			infoRetencion.setTipoIdentificacionsujetoRetenido("06");
		}
		else if ("PSE".equals(tpersona.getCtipoidentificacion()))
		{
			infoRetencion.setTipoIdentificacionsujetoRetenido("06");
		}
		else
		{
			infoRetencion.setTipoIdentificacionsujetoRetenido("07");
		}
		
		infoRetencion.setRazonSocialSujetoRetenido(tpersona.getNombrelegal());
		infoRetencion.setIdentificacionSujetoRetenido(tpersona.getIdentificacion());
		
		
		infoRetencion.setContribuyenteEspecial("5368");
		// The fiscal period is MM/yyyy, taken from the same registration date as the emission
		// date.
		infoRetencion.setPeriodoFiscal(new SimpleDateFormat("MM/yyyy").format(fecha));
		retencion.setInfoCompRetencion(infoRetencion);
		
		// The payment request is looked up by company, document number and the accounting-date
		// year. Its invoice type, number and date are copied into every tax line.
		TcsolPayReqKey tcsolpagoKey = new TcsolPayReqKey(company,numDocSolPag,period,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		TcsolPayReq tcsolpago = (TcsolPayReq) com.torravio.common.Helper.getBean(TcsolPayReq.class, tcsolpagoKey);
		
		comprobanteRetencion.Impuestos impuestos = new comprobanteRetencion.Impuestos();
		List<comprobanteRetencion.Impuestos.Impuesto> listaImpuestos = new ArrayList<comprobanteRetencion.Impuestos.Impuesto>();	
		String codigo = "";
		String codigoRetencion = "";
		BigDecimal baseImponible = BigDecimal.ZERO;
		BigDecimal porcentajeRetener = BigDecimal.ZERO;
		BigDecimal valorRetenido = BigDecimal.ZERO;
		String codDocSustento = tcsolpago.getCtipodocumentofacturacion();
		// The support document number joins establishment, emission point and document number with
		// no separator.
		String numDocSustento = tcsolpago.getNumeroestablecimiento()+tcsolpago.getNumeropuntoemision()+tcsolpago.getNumerodocumentofacturacion();
		String fechaEmisionDocSustento = new SimpleDateFormat("dd/MM/yyyy").format(BeanManager.convertObject(tcsolpago.getFechadocumentofacturacion(), java.sql.Date.class));
		Table detal = pDetail.findTableByName("TDRETENCION");
		// Each TDRETENCION record becomes one Impuesto in table order. With no records the list is
		// empty.
		for (Record rdetal : detal.getRecords())
		{
				codigoRetencion = rdetal.findFieldByName("CCONCEPTORF").getStringValue();
				baseImponible = rdetal.findFieldByName("VALORBASE").getBigDecimalValue();
				porcentajeRetener = rdetal.findFieldByName("PORCENTAJE").getBigDecimalValue();
				valorRetenido = rdetal.findFieldByName("VALORRETENCION").getBigDecimalValue();				
				comprobanteRetencion.Impuestos.Impuesto impuesto = new comprobanteRetencion.Impuestos.Impuesto();
				codigo = rdetal.findFieldByName("CTIPORETENCION").getStringValue();
				// A null concept code is replaced with "1" only for type RI. For other types it
				// stays null.
				if (codigoRetencion == null)
				{
					if ("RI".equals(codigo))
					{
						codigoRetencion = "1";
					}
				}
				
				impuesto.setCodigoRetencion(codigoRetencion);
				impuesto.setBaseImponible(baseImponible);
				impuesto.setPorcentajeRetener(porcentajeRetener);
				impuesto.setValorRetenido(valorRetenido);

				// Type RI sets tax code "2"; every other type, including null, sets "1".
				if ("RI".equals(codigo))
				{
					impuesto.setCodigo("2");
				}
				else
				{
					impuesto.setCodigo("1");
				}
				impuesto.setCodDocSustento(codDocSustento);
				impuesto.setNumDocSustento(numDocSustento);
				impuesto.setFechaEmisionDocSustento(fechaEmisionDocSustento);
			    listaImpuestos.add(impuesto);
		}	
		impuestos.setImpuesto(listaImpuestos);
		
		retencion.setImpuestos(impuestos);
		
		// Three fixed additional fields are attached, the same on every voucher.
		List<comprobanteRetencion.InfoAdicional.CampoAdicional> listaCampoAdicional = new ArrayList<comprobanteRetencion.InfoAdicional.CampoAdicional>();
		comprobanteRetencion.InfoAdicional infoadicional = new comprobanteRetencion.InfoAdicional();
		comprobanteRetencion.InfoAdicional.CampoAdicional campoAdicional = new comprobanteRetencion.InfoAdicional.CampoAdicional();
		comprobanteRetencion.InfoAdicional.CampoAdicional campoAdicional1 = new comprobanteRetencion.InfoAdicional.CampoAdicional();
		comprobanteRetencion.InfoAdicional.CampoAdicional campoAdicional2 = new comprobanteRetencion.InfoAdicional.CampoAdicional();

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

		retencion.setInfoAdicional(infoadicional);
		
		// Building the JAXB context here means it is rebuilt on each call.
		JAXBContext context = JAXBContext.newInstance(comprobanteRetencion.class);
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		
		Marshaller marshaller = context.createMarshaller();
		// Formatted output only adds indentation and line breaks; it does not change the content.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		
		Configuration propertiesgen = PropertiesHandler.getConfig("reports");
		// The target folder is the "reports" configuration's rutaSRI joined directly to generado,
		// so any separator must already be in those values.
		String path = propertiesgen.getString("rutaSRI") 
				+ propertiesgen.getString("generado");

		// The file name is fixed, so each run overwrites the previous Retencion.xml. The
		// try-with-resources block closes the stream even if marshalling fails.
		try (FileOutputStream file = new FileOutputStream(path+
				"Retencion.xml")) {

			marshaller.marshal(retencion, file);
		}
		
	}

	/**
	 * Reverse processing leaves the detail as it is; the sequence update and the file written in
	 * normal processing stay in place.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception
	{

		return pDetail;
	}

}
