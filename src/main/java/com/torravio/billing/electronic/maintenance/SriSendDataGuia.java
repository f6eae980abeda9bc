/*
 * Turns a transaction detail into a remission guide XML file, but only when the detail's SRI field
 * is "1". It takes header values from the TCGUIAREMISION table, the supporting invoice from
 * TCFACTURA and the item lines from TDGUIAREMISION, each read from the same Detail. It then
 * reserves a document sequence, builds an access key ending in a modulo 11 check digit and writes
 * that key back into the detail's CLAVEENV field. Finally it loads the issuer, carrier and client
 * persons and addresses, fills a JAXB GuiaRemision tree and marshals it to a configured folder;
 * reversal makes no changes.
 */
package com.torravio.billing.electronic.maintenance;

import com.torravio.billing.electronic.schema.GuiaRemision;
import com.torravio.billing.electronic.schema.GuiaRemision.Destinatarios;
import com.torravio.billing.electronic.schema.GuiaRemision.Destinatarios.Destinatario;
import com.torravio.billing.electronic.schema.GuiaRemision.InfoGuiaRemision;
import com.torravio.billing.electronic.schema.InfoTributaria;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.billing.accCarr.TaccCarr;
import com.torravio.hb.persistence.billing.accCarr.TaccCarrKey;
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
import com.torravio.inventory.helper.ItemsHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.configuration.Configuration;

public class SriSendDataGuia extends MaintenanceCommand {
	
	/**
	 * Returns the same Detail it receives; when SRI is "1", CLAVEENV has been set on it and the
	 * XML file written as side effects.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		String sri=(String) pDetail.findFieldByNameCreate("SRI").getValue();
		if("1".equals(sri)){
			processSriSendData(pDetail);
		}
		return pDetail;
	}
	
	/**
	 * Whole generation runs in one pass, and any failed lookup or string cut throws out of it, so
	 * no file is written in that case.
	 */
	private void processSriSendData(Detail pDetail) throws Exception {
		Integer company=pDetail.getCompany();		
		Integer suma=0;
		Integer sumt=0;
		Integer con=2;
		Integer j=48;
		Table tabla;
		tabla=pDetail.findTableByName("TCGUIAREMISION");
		Table tablafactura;
		tablafactura=pDetail.findTableByName("TCFACTURA");
		SimpleDateFormat fecha=new SimpleDateFormat("ddMMyyyy");	
		String strDate="";
		String fechaini="";
		String fechafin="";
		String ctipodocf="";
		String ptotrab="";
		String secuencia="";
		String cuentacliente="";
		String motivo="";
		String numdocSustento="";
		String numAutorizacion="";
		String fechaFactura="";
		String cuentaTransportista="";
		// Carrier and client person codes come from detail fields and must parse as integers, or a
		// NumberFormatException stops the run.
		Integer cpersonaTransportista=Integer.parseInt(pDetail.findFieldByName("CPERSONATRANSPORTISTA").getStringValue());
		String placa="";
        Integer cpersonaCliente=Integer.parseInt(pDetail.findFieldByName("CPERSONACLIENTE").getStringValue());
        
        // Each record overwrites the same variables, so with several invoice records only the last
        // one supplies carrier account, plate, supporting document number and date.
        for(Record rtabla:tablafactura.getRecords()){
        	cuentaTransportista=rtabla.findFieldByName("CCUENTA_TRANSPORTISTA").getStringValue();
        	placa=rtabla.findFieldByName("PLACAS").getStringValue();
        	numdocSustento=rtabla.findFieldByName("NUMERODOCUMENTO").getStringValue();
        	fechaFactura=(new SimpleDateFormat("dd/MM/yyyy")).format(BeanManager.convertObject(rtabla.findFieldByName("FREGISTRO").getValue(),java.sql.Date.class));
        }
		
		// As with the invoice table, the last guide header record wins; if the table has no
		// records the strings stay empty and the later substring on secuencia throws.
		for(Record rtabla:tabla.getRecords()){
			ctipodocf=rtabla.findFieldByName("CTIPODOCUMENTOFACTURACION").getStringValue();
			ptotrab=rtabla.findFieldByName("CPUNTOTRABAJO").getStringValue();
			secuencia=BeanManager.convertObject(rtabla.findFieldByName("NUMERODOCUMENTO").getValue() ,String.class);
			cuentacliente=rtabla.findFieldByName("CCUENTA_CLIENTE").getStringValue();
			fechaini=(new SimpleDateFormat("dd/MM/yyyy")).format(BeanManager.convertObject(rtabla.findFieldByName("FTRANSPORTEINI").getValue(),java.sql.Date.class));
			fechafin=(new SimpleDateFormat("dd/MM/yyyy")).format(BeanManager.convertObject(rtabla.findFieldByName("FTRANSPORTEFIN").getValue(),java.sql.Date.class));
			motivo=rtabla.findFieldByName("MOTIVO").getStringValue();
			numAutorizacion=rtabla.findFieldByName("NUMEROAUTORIZACION").getStringValue();
			// strDate uses ddMMyyyy with no separators because it forms the first eight digits of
			// the access key, unlike the dd/MM/yyyy dates sent in the XML body.
			strDate=(new SimpleDateFormat("ddMMyyyy")).format(BeanManager.convertObject(rtabla.findFieldByName("FREGISTRO").getValue(),java.sql.Date.class));
		}			
		
	
		
		String typeDocument ="GR" ;
		String pointJob =   pDetail.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue();
		Integer branch = pDetail.getOriginBranch();
		// Period is the first four characters of the accounting date's string form and keys the
		// sequence record below.
		String period=pDetail.getAccountingDate().toString().substring(0,4); 
		String user = pDetail.getUser();
		String comprobante="06";
		String ruc=  "0999999999001";
		String ambiente=  "1";
		// Keeps only the last nine characters of the header's document number; a value shorter
		// than nine characters throws StringIndexOutOfBoundsException.
		secuencia=secuencia.substring(secuencia.length()-9,secuencia.length());
		
		// The sequence obtained for type GR is saved back as the current value of the matching
		// point record, so that record must exist for this company, point, branch and period or
		// the setter call fails on null.
		Long sequence=ItemsHelper.getInstance().obtainSequenceDocument(company,pointJob,branch,typeDocument,period,user);		
		TpointInvencuencaKey tsecuenciaKey=new TpointInvencuencaKey(company,pointJob,branch,typeDocument,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,period);		
		TpointInvencuenca tsecuencia=(TpointInvencuenca) Helper.getBean(TpointInvencuenca.class,tsecuenciaKey);		
		tsecuencia.setSecuenciaactual(sequence);
		Helper.update(tsecuencia);
		
		
		
		String clave="";
		String seqStr=sequence.toString();
		String establ="001";
		String codnumber="";
		String emision="1";
		
		// Left-pads the sequence with zeros to eight digits, e.g. 42 becomes 00000042; a sequence
		// of eight or more digits is used as is, which lengthens the key.
		for(int s=0;s<8-seqStr.length();s++){
			codnumber="0"+codnumber;
		}
		codnumber=codnumber+sequence;
		// Key parts in order: issue date, document code 06, issuer id, environment, establishment,
		// work point, nine-digit series, padded sequence, emission type.
		clave=strDate+comprobante+ruc+ambiente+establ+ptotrab+secuencia+codnumber+emision;
		
		//DIGITO VERIFICADOR MODULO 11 DE LA CLAVE DE ACCESO
		for(int i=clave.length();i>0;i--){
			suma=Integer.parseInt(clave.substring(i-1,i))*con;		
			sumt=sumt+suma;
			j=j-1;
			if(con==7){
				con=2;
			}else{
				con=con+1;
			}					
		}
	    // Check digit is 11 minus the remainder, e.g. a total of 16 gives 16 % 11 = 5 and digit 6;
	    // remainder 0 gives 11, mapped to 0, and remainder 1 gives 10, mapped to 1, so the result
	    // is always one digit.
	    sumt=11-(sumt%11);
	    if(sumt==11){
	    	sumt=0;
	    }
	    if(sumt==10){
	    	sumt=1;
	    }
	     
	    clave=clave+sumt.toString();
	    
	    // Storing the finished key on the detail lets later steps read the key sent in the XML.
	    pDetail.findFieldByNameCreate("CLAVEENV").setValue(clave);
		Integer numerodir=1;	
    	// Issuer data is looked up with the company code used as the person code, and address
    	// number 1 is used for both issuer and client.
    	Integer cpersona=pDetail.getCompany();       	
    	TaddresspersonKey tpdireccionkey=new TaddresspersonKey(company,numerodir,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Taddressperson tpdireccion=(Taddressperson)Helper.getBean(Taddressperson.class,tpdireccionkey);
        TadditionalinformationnaturalKey tnaturalinfokey=new TadditionalinformationnaturalKey(cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tadditionalinformationnatural tnaturalinfo=(Tadditionalinformationnatural)Helper.getBean(Tadditionalinformationnatural.class,tnaturalinfokey);
        TpersonKey tpersonakey=new TpersonKey(cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson tpersona=(Tperson)Helper.getBean(Tperson.class,tpersonakey);
        TpersonKey tpersonaTransportistakey=new TpersonKey(cpersonaTransportista,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson tpersonaTransportista=(Tperson)Helper.getBean(Tperson.class,tpersonaTransportistakey);
        TaccCarrKey ttransportistakey=new TaccCarrKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,pDetail.getCompany(),cuentaTransportista);
        TaccCarr ttransportista=(TaccCarr)Helper.getBean(TaccCarr.class,ttransportistakey);
        
        TpersonKey tpersonaClienteKey=new TpersonKey(cpersonaCliente,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson tpersonaCliente=(Tperson)Helper.getBean(Tperson.class,tpersonaClienteKey);
        
        // Client address key takes the person code from the loaded client entity, so a missing
        // client person fails here with a null reference.
        TaddresspersonKey tpdireccionClienteKey=new TaddresspersonKey(tpersonaCliente.getPk().getCpersona(),numerodir,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Taddressperson tpdireccionCliente=(Taddressperson)Helper.getBean(Taddressperson.class,tpdireccionClienteKey);
        
        
        GuiaRemision guia=new GuiaRemision();
        
        //GENERACION DEL XML

        guia.setId("comprobante");
        guia.setVersion("1.0.0");        

		InfoTributaria infoTrib = new InfoTributaria();	
		infoTrib.setAmbiente("1");
		infoTrib.setTipoEmision("1");
		infoTrib.setRazonSocial("PRUEBAS SERVICIO DE RENTAS INTERNAS");
		infoTrib.setNombreComercial(tpersona.getNombrepreferido());
		infoTrib.setRuc("0999999999001");		
		infoTrib.setClaveAcceso(clave);
		infoTrib.setCodDoc("06");
		infoTrib.setEstab(establ);
		infoTrib.setDirMatriz(tpdireccion.getDireccion());
		infoTrib.setPtoEmi(ptotrab);
		infoTrib.setSecuencial(secuencia);
		guia.setInfoTributaria(infoTrib);		
		
		InfoGuiaRemision infoGuiaRemision=new InfoGuiaRemision();
		infoGuiaRemision.setDirEstablecimiento(tpdireccion.getDireccion());
		infoGuiaRemision.setDirPartida(tpdireccion.getDireccion());
		infoGuiaRemision.setRazonSocialTransportista(tpersonaTransportista.getNombrelegal());
        // Maps the carrier's identification type: CED to 05, RUC to 04, PAS and PSE both to 06,
        // anything else including null to 07.
        if("CED".equals(tpersonaTransportista.getCtipoidentificacion())){
        	infoGuiaRemision.setTipoIdentificacionTransportista("05");
        }else if("RUC".equals(tpersonaTransportista.getCtipoidentificacion())){
        	infoGuiaRemision.setTipoIdentificacionTransportista("04");
        }else if("PAS".equals(tpersonaTransportista.getCtipoidentificacion())){
        	infoGuiaRemision.setTipoIdentificacionTransportista("06");
        }else if("PSE".equals(tpersonaTransportista.getCtipoidentificacion())){
        	infoGuiaRemision.setTipoIdentificacionTransportista("06");
        }else{
        	infoGuiaRemision.setTipoIdentificacionTransportista("07");
        }		
		// A RUC identification is sent as stored; every other type gets "001" appended, e.g. a
		// ten-digit id becomes thirteen characters.
		infoGuiaRemision.setRucTranportista("RUC".equals(tpersonaTransportista.getCtipoidentificacion()) ? tpersonaTransportista.getIdentificacion() : tpersonaTransportista.getIdentificacion()+"001");
		infoGuiaRemision.setFechaIniTransporte(fechaini);
		infoGuiaRemision.setFechaFinTransporte(fechafin);
		infoGuiaRemision.setPlaca(placa);      		
		
		
        infoGuiaRemision.setContribuyenteEspecial("5368");      
        // Reports NO only when the natural person record exists and its flag is "0"; a missing
        // record or any other flag gives SI.
        if(tnaturalinfo != null && "0".equals(tnaturalinfo.getObligadocontabilidad())) {
        	infoGuiaRemision.setObligadoContabilidad("NO");
		}
		else {
			infoGuiaRemision.setObligadoContabilidad("SI");
		}
	    guia.setInfoGuiaRemision(infoGuiaRemision);
		
		
		Destinatarios destinatarios=new Destinatarios();
		Destinatario destinatario=new Destinatario();
		// Only one recipient, the client, is built; all detail lines go under it.
		List<Destinatario> ListaDestinatario=new ArrayList<Destinatario>();
		destinatario.setIdentificacionDestinatario(tpersonaCliente.getIdentificacion());
		destinatario.setRazonSocialDestinatario(tpersonaCliente.getNombrelegal());
		destinatario.setMotivoTraslado(motivo);
		destinatario.setDirDestinatario(tpdireccionCliente.getDireccion());
		destinatario.setCodDocSustento("01");
		// Drops the first three characters of the invoice number; a number shorter than three
		// characters throws.
		destinatario.setNumDocSustento(numdocSustento.substring(3));
		destinatario.setNumAutdocSustento(numAutorizacion);
		destinatario.setFechaEmisionDocSustento(fechaFactura);
		
		
		
		
		Table detal;
		detal=pDetail.findTableByName("TDGUIAREMISION");
		com.torravio.billing.electronic.schema.GuiaRemision.Destinatarios.Destinatario.Detalles detalles = new com.torravio.billing.electronic.schema.GuiaRemision.Destinatarios.Destinatario.Detalles();
		List<com.torravio.billing.electronic.schema.GuiaRemision.Destinatarios.Destinatario.Detalles.Detalle> listaDetalles = new ArrayList<com.torravio.billing.electronic.schema.GuiaRemision.Destinatarios.Destinatario.Detalles.Detalle>();
		
		// Each guide line uses its CCUENTA both as internal code and as the inventory account key
		// for the description, so an account with no inventory record stops the run with a null
		// reference.
		for(Record rtabla:detal.getRecords()){
			com.torravio.billing.electronic.schema.GuiaRemision.Destinatarios.Destinatario.Detalles.Detalle detalle= new com.torravio.billing.electronic.schema.GuiaRemision.Destinatarios.Destinatario.Detalles.Detalle();
			detalle.setCodigoInterno(rtabla.findFieldByName("CCUENTA").getStringValue());
			detalle.setCantidad(rtabla.findFieldByName("CANTIDAD").getStringValue());
			detalle.setCodigoAdicional(null);
			TcountInveKey tcuentainventarioKey=new TcountInveKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,company,detalle.getCodigoInterno());
			TcountInve tcuentainventario=(TcountInve)Helper.getBean(TcountInve.class,tcuentainventarioKey);
			detalle.setDescripcion(tcuentainventario.getDescripcion());
			listaDetalles.add(detalle);						
		}
		detalles.setDetalles(listaDetalles);
        destinatario.setDetalles(detalles);
        ListaDestinatario.add(destinatario);
        destinatarios.setDestinatario(ListaDestinatario);        
        guia.setDestinatarios(destinatarios);
        
        
        // Output is indented and written under the rutaSRI plus generado folders from the reports
        // configuration; the file name is fixed, so each run replaces the previous
        // GuiaRemision.xml.
        JAXBContext context = JAXBContext.newInstance(GuiaRemision.class);
	    SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);        
	    Marshaller marshaller = context.createMarshaller();
	    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);        
	    Configuration properties =  PropertiesHandler.getConfig("reports");
	    String path=properties.getString("rutaSRI")+properties.getString("generado");	        
	    try (FileOutputStream file = new FileOutputStream(path+"GuiaRemision.xml")) {
		marshaller.marshal(guia, file);
	    }
	}
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
