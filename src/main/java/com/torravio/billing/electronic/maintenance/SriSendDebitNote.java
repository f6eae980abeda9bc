/*
 * Builds an electronic debit note from the request's TCDEVOLUCIONVENTA and TCNOTACREDITODEBITO
 * tables and writes it as XML to a configured folder. The build runs only when the request field
 * SRI is "1". It reads the company's legal name and identification, then takes header values from
 * the return records. It then draws a new document sequence and stores it on the sequence row, and
 * composes an access key with a modulo 11 check digit, which it also writes to CLAVEENV. Finally
 * it loads the related invoice, person, address and account beans, fills the NotaDebito schema
 * objects and marshals them with JAXB.
 */
package com.torravio.billing.electronic.maintenance;

import com.torravio.billing.electronic.schema.InfoTributaria;
import com.torravio.billing.electronic.schema.NotaDebito;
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
import java.math.RoundingMode;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.configuration.Configuration;

/**
 * Maintenance command whose normal step generates the debit note file and whose reverse step
 * leaves everything untouched.
 */
public class SriSendDebitNote extends MaintenanceCommand {

	/**
	 * Query identification
	 */

	private static final String HQL_IDENTIFICACION = "select p.nombrelegal,p.identificacion from com.torravio.hb.persistence.person.Tperson p where p.pk.cpersona= :vcpersona and p.pk.fhasta= :vfncfhasta";
	
    /**
     * Runs the HQL with the company code as the person code, filtered to the row whose fhasta
     * equals the default expiry timestamp, giving rows of [nombrelegal, identificacion].
     */
    private List<Object[]> obtainIdentification (Integer company) {  
        UtilHB utilhb = new UtilHB();  
        
        utilhb.setSentence(SriSendDebitNote.HQL_IDENTIFICACION);  
        utilhb.setInteger("vcpersona", company);  
        utilhb.setTimestamp("vfncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);  
        return  utilhb.getList(false);  
}
	/**
	 * Sri Send Debit Note
	 */
    public Detail executeNormal(Detail pDetail) throws Exception {
    	
    	// Comparing from the literal side means a missing or null SRI value just skips generation
    	// instead of failing.
    	String sri = (String) pDetail.findFieldByNameCreate("SRI").getValue();
		if ("1".equals(sri)) {
			processSriSendData(pDetail);
		}
		return pDetail;
    }
    
	private void processSriSendData(Detail pDetail) throws Exception {
		
		//definicion de variables
		Integer company = pDetail.getCompany();
		// suma holds one weighted digit, sumt the running total, and con the weight that cycles 2
		// to 7 during the check digit loop.
		Integer suma=0,sumt=0,con=2,j=48;
		String nombrelegal = "",ruc = "";
		List<Object[]> listPersona = obtainIdentification( company ); 
		// If several rows come back the last one wins; with none, nombrelegal and ruc stay empty
		// strings and the access key lacks the identification part.
		for (Object[] reg : listPersona) {   
			nombrelegal = (String) reg[0];  
			ruc = (String) reg[1];  
		} 
		SimpleDateFormat Sm = new SimpleDateFormat("ddMMyyyy"); 
		SimpleDateFormat Sm1 = new SimpleDateFormat("dd/MM/yyyy"); 
		// Stays at the default expiry date if the return table has no records.
		Date fecha = ApplicationDates.DEFAULT_EXPIRY_DATE;
		String strDate = "",ctipodocf = "",ptotrab = "",numDoc = "",secuencia = "",cuentaComprador = "",numeroDocMod = "",motivo="" ;
		BigDecimal valorDebito = BigDecimal.ZERO , totalsinImpuestos= BigDecimal.ZERO;
		//tcdevolucionventa
		Table tabla = pDetail.findTableByName("TCDEVOLUCIONVENTA");
		String numeroDocModOri = "";			
		// Every record overwrites the same header variables, so only the last record's values
		// reach the document.
		for ( Record rtabla : tabla.getRecords() ) {
			numDoc = rtabla.findFieldByName("NUMERODOCUMENTO").getStringValue();
			ctipodocf = rtabla.findFieldByName("CTIPODOCUMENTOFACTURACION").getStringValue();
			fecha = BeanManager.convertObject(rtabla.findFieldByName("FDEVOLUCION").getValue(),Date.class);
			ptotrab = rtabla.findFieldByName("CPUNTOTRABAJO").getStringValue();
			secuencia = BeanManager.convertObject(rtabla.findFieldByName("NUMERODOCUMENTO").getValue(),String.class); 
			cuentaComprador = rtabla.findFieldByName("CCUENTA_CLIENTE").getStringValue();
			numeroDocModOri = rtabla.findFieldByName("NUMERODOCUMENTO_MODIFICA").getStringValue();
			// Drops the first three characters, then widens the middle part, e.g.
			// "FAC001-1-000000045" becomes "001-1-000000045" and then "001-001-000000045"; the
			// untrimmed value is still needed for the invoice lookup.
			numeroDocMod = numeroDocModOri.substring(3);
			numeroDocMod = numeroDocMod.replaceAll("-1-", "-001-");
			motivo  =  rtabla.findFieldByName("OBSERVACIONES").getStringValue(); 
    
		}
		//variables internas
		strDate = Sm.format(fecha);
		String typeDocument = "NC";
		String pointJob = pDetail.findFieldByNameCreate("CPUNTOTRA").getStringValue();
		Integer branch = pDetail.getOriginBranch();
		// Takes the leading four characters of the accounting date's string form as the period
		// used for the sequence and invoice keys.
		String period = pDetail.getAccountingDate().toString().substring(0, 4);
		String user   = pDetail.getUser();
		String comprobante = "05";
		String ambiente = "1";
		// Keeps the last nine characters, so the document number must have at least nine
		// characters or substring throws.
		secuencia = secuencia.substring(secuencia.length()-9);
		//codigo numerico de 8 digitos
		Long sequence = ItemsHelper.getInstance().obtainSequenceDocument(company, pointJob, branch, typeDocument, period, user);
		// The sequence row is keyed exactly like the obtainSequenceDocument call, so the value
		// just drawn is stored as its current sequence.
		TpointInvencuencaKey tsecuenciaKey = new TpointInvencuencaKey(company, pointJob, branch, typeDocument, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, period);
		TpointInvencuenca tsecuencia = (TpointInvencuenca) Helper.getBean(TpointInvencuenca.class, tsecuenciaKey);
		tsecuencia.setSecuenciaactual(sequence);     
		Helper.update(tsecuencia);      
		String clave = "";
		String seqStr = sequence.toString();
		String establ = "001";
		String codnumber = "";
		// Left-pads the sequence to eight digits, e.g. 42 gives six zeros and then "00000042"; a
		// longer sequence is not cut.
		for (int s = 0; s < (8-seqStr.length()) ; s++){
			codnumber = "0"+codnumber;
		}
		codnumber = codnumber + sequence;
		String emision = "1";
		// The key is plain concatenation in this fixed order: date, voucher code, identification,
		// environment, establishment, work point, nine-digit sequential, numeric code and emission
		// type.
		clave = strDate + comprobante + ruc +	ambiente + establ + ptotrab + secuencia + codnumber + emision; 
		//iteracion clave acceso (digito verificador modulo 11)
		for (int i = clave.length(); i > 0; i--) {	
			suma = Integer.parseInt(clave.substring(i-1,i))*con;
			sumt = sumt + suma;
			j = j - 1;
			if (con == 7){
				con = 2;
			}
			else{
				con = con + 1;
			}
		}
		// Converts the sum to the check digit, mapping 11 to 0 and 10 to 1: a sum of 100 leaves
		// remainder 1, giving 10 and so 1; a sum of 99 leaves 0, giving 11 and so 0.
		sumt = 11 - (sumt % 11);
		if (sumt == 11){
			sumt = 0;
		}
		if (sumt == 10){
			sumt = 1;
		}
		clave = clave + sumt.toString();
		// Returns the finished access key to the caller through the CLAVEENV field.
		pDetail.findFieldByNameCreate("CLAVEENV").setValue(clave);   
		Integer numerodir = 1;
		Integer cpersona = pDetail.findFieldByName("CPERSONA").getIntegerValue();
		//numero de factura de referencia
		TcBillKey tcfacturakey = new TcBillKey(company,numeroDocModOri, period,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		TcBill tcfactura = (TcBill) Helper.getBean(TcBill.class, tcfacturakey);
		// Address number 1 of the company's person record serves as both the head office and
		// establishment address.
		TaddresspersonKey tpdireccionkey = new TaddresspersonKey(company,numerodir, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Taddressperson tpdireccion = (Taddressperson) Helper.getBean(Taddressperson.class, tpdireccionkey);
		TadditionalinformationnaturalKey tnaturalinfokey = new TadditionalinformationnaturalKey (company,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tadditionalinformationnatural tnaturalinfo = (Tadditionalinformationnatural) Helper.getBean(Tadditionalinformationnatural.class,tnaturalinfokey);
		TpersonKey tpersonakey = new TpersonKey(cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tperson tpersona = (Tperson) Helper.getBean(Tperson.class, tpersonakey);
		TaccountClientKey tcuentacompradorkey = new TaccountClientKey (ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,company,cuentaComprador); 
		TaccountClient tcuentacomprador = (TaccountClient) Helper.getBean(TaccountClient.class, tcuentacompradorkey);
		// The person account ties the buyer person to the buyer account, and its key supplies the
		// person code for the second address lookup.
		TpersonaccountKey tcuentaspersonaKey = new TpersonaccountKey(cpersona,cuentaComprador,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,company);
		Tpersonaccount tpersonacuentas = (Tpersonaccount) Helper.getBean(Tpersonaccount.class, tcuentaspersonaKey);
		Integer cper = tpersonacuentas.getPk().getCpersona();
		TaddresspersonKey tdireccion2key = new TaddresspersonKey(cper,numerodir, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Taddressperson tdireccion2 = (Taddressperson) Helper.getBean(Taddressperson.class, tdireccion2key);
		PropertiesHandler.getConfig("financial");
		//definicion
		NotaDebito notaDebito = new NotaDebito();  
		InfoTributaria infoTrib = new InfoTributaria();
		NotaDebito.InfoNotaDebito infoNotaDebito = new NotaDebito.InfoNotaDebito();
		
		notaDebito.setId("comprobante");   
		notaDebito.setVersion("1.0.0");
		infoTrib.setAmbiente("1");
		infoTrib.setTipoEmision("1");
		infoTrib.setRazonSocial("PRUEBAS SERVICIO DE RENTAS INTERNAS");
		infoTrib.setNombreComercial(nombrelegal);
		infoTrib.setRuc(ruc);
		infoTrib.setClaveAcceso(clave);
		infoTrib.setCodDoc(ctipodocf);
		infoTrib.setEstab(establ);
		infoTrib.setPtoEmi(ptotrab);
		infoTrib.setSecuencial(secuencia);
		infoTrib.setDirMatriz(tpdireccion.getDireccion());
		
		notaDebito.setInfoTributaria(infoTrib);
        
		
		infoNotaDebito.setFechaEmision(new SimpleDateFormat("dd/MM/yyyy").format(fecha));
		infoNotaDebito.setDirEstablecimiento(tpdireccion.getDireccion());
		// Only a present record whose flag is "0" yields "NO"; a missing record falls through to
		// "SI".
		if(tnaturalinfo != null && "0".equals(tnaturalinfo.getObligadocontabilidad())){
			infoNotaDebito.setObligadoContabilidad("NO");
		} else{
			infoNotaDebito.setObligadoContabilidad("SI");
		}
	    // Maps the buyer's identification type to the document code; PAS and PSE share "06", and
	    // any other type, including null, gets "07".
	    if("CED".equals( tpersona.getCtipoidentificacion())){
		   infoNotaDebito.setTipoIdentificacionComprador("05");	
	    }
	    else if("RUC".equals( tpersona.getCtipoidentificacion())){
	    	infoNotaDebito.setTipoIdentificacionComprador("04");
		} 
	    else if("PAS".equals( tpersona.getCtipoidentificacion())){
	    	infoNotaDebito.setTipoIdentificacionComprador("06");
		}
	    else if("PSE".equals( tpersona.getCtipoidentificacion())){
	    	infoNotaDebito.setTipoIdentificacionComprador("06");
		}
	    else{
	    	infoNotaDebito.setTipoIdentificacionComprador("07");	
	    }
	    infoNotaDebito.setRazonSocialComprador(tpersona.getNombrelegal());
	    infoNotaDebito.setIdentificacionComprador(tpersona.getIdentificacion());
	    infoNotaDebito.setContribuyenteEspecial("5368");
	    infoNotaDebito.setCodDocModificado("01");
	    infoNotaDebito.setNumDocModificado(numeroDocMod);
	    // Formats the referenced invoice date as dd/MM/yyyy.
	    infoNotaDebito.setFechaEmisionDocSustento(Sm1.format(tcfactura.getFfactura()));
		//detalle de la nota de debito
		Table detalle = pDetail.findTableByName("TCNOTACREDITODEBITO"); 
		List<NotaDebito.InfoNotaDebito.Impuestos.Impuesto> listaImpuestos = new ArrayList<NotaDebito.InfoNotaDebito.Impuestos.Impuesto>();
		List<NotaDebito.Motivos.Motivo> listaMotivos = new ArrayList<NotaDebito.Motivos.Motivo>();
		BigDecimal valorTotal= BigDecimal.ZERO;  
		// Each detail record yields one tax line and one reason, and all reasons share the
		// header's OBSERVACIONES text.
		for ( Record rdetal : detalle.getRecords() ) {
 		//propiedades para cada elemento de la tabla de detalle
			NotaDebito.InfoNotaDebito.Impuestos.Impuesto impuesto = new NotaDebito.InfoNotaDebito.Impuestos.Impuesto();
			NotaDebito.Motivos.Motivo motiv = new NotaDebito.Motivos.Motivo();
			valorDebito = BeanManager.convertObject(rdetal.findFieldByName("VALOR").getValue(),BigDecimal.class);
			impuesto.setCodigo("2");
			impuesto.setCodigoPorcentaje("2");
			impuesto.setTarifa(new BigDecimal(12));
			// Tax is VALOR times 12 times 0.01, rounded up to two decimals, e.g. 10.05 gives
			// 1.2060 and then 1.21.
			impuesto.setValor(valorDebito.multiply(new BigDecimal(12)).multiply(new BigDecimal("0.01")));
			impuesto.setValor(impuesto.getValor().setScale(2,RoundingMode.CEILING));
			impuesto.setBaseImponible(valorDebito);
			motiv.setRazon(motivo);
			motiv.setValor(valorDebito);
			listaImpuestos.add(impuesto);
			listaMotivos.add(motiv);
			// Adds base plus tax and re-rounds the running total to two decimals after each
			// record, e.g. 10.05 + 1.21 adds 11.26.
			valorTotal = valorTotal.add(impuesto.getValor().add(impuesto.getBaseImponible()));
			valorTotal = valorTotal.setScale(2,RoundingMode.CEILING);
			// The total without taxes sums the raw bases and is never rounded.
			totalsinImpuestos = totalsinImpuestos.add(impuesto.getBaseImponible());
		}	
		NotaDebito.InfoNotaDebito.Impuestos impuestos = new NotaDebito.InfoNotaDebito.Impuestos();
		impuestos.setImpuesto(listaImpuestos);
		NotaDebito.Motivos motivos = new NotaDebito.Motivos();
		motivos.setMotivo(listaMotivos);
		notaDebito.setMotivos(motivos); 
		infoNotaDebito.setImpuestos(impuestos);
		infoNotaDebito.setTotalSinImpuestos(totalsinImpuestos);
		infoNotaDebito.setValorTotal(valorTotal);
		notaDebito.setInfoNotaDebito(infoNotaDebito);
		///agregar campo adicional
		List<NotaDebito.InfoAdicional.CampoAdicional>  listaCampoAdicional = new ArrayList<NotaDebito.InfoAdicional.CampoAdicional>();
		NotaDebito.InfoAdicional infoadicional = new NotaDebito.InfoAdicional();
		NotaDebito.InfoAdicional.CampoAdicional campoAdicional = new NotaDebito.InfoAdicional.CampoAdicional();
		NotaDebito.InfoAdicional.CampoAdicional campoAdicional1 = new NotaDebito.InfoAdicional.CampoAdicional();
		NotaDebito.InfoAdicional.CampoAdicional campoAdicional2 = new NotaDebito.InfoAdicional.CampoAdicional();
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
		notaDebito.setInfoAdicional(infoadicional);
		// XML Transformation
		JAXBContext context = JAXBContext.newInstance(NotaDebito.class);  
		SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		Marshaller marshaller = context.createMarshaller();
		// Formatted output makes the marshaller indent the XML.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);   
		Configuration properties = PropertiesHandler.getConfig("reports");
		// The folder is the two configured strings joined directly, so any separator must come
		// from the configuration.
		String path = properties.getString("rutaSRI") + properties.getString("generado");
		// The file name is fixed, so each run overwrites the previous note, and try-with-resources
		// closes the stream even when marshalling fails.
		try (FileOutputStream file = new FileOutputStream( path + "NotaDebito.xml")) {
			marshaller.marshal(notaDebito, file);
		}
		
	}
	/**
	 * Reversal returns the detail as is, so neither the stored sequence nor the written file is
	 * undone.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		
		return pDetail;
	}
}
