package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Trangebillingpoints;
import com.torravio.hb.persistence.gene.TrangebillingpointsKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

/**
 * Encabezado de Retención de Proveedores
 */
public class RetentionSuppliers extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		
		
		//Obtenemos la secuencia en el campo NEXTSEQUENCE
		Long serieActual = pDetail.findFieldByNameCreate("NEXTSEQUENCE").getLongValue();
		// The text form gives the digit count used for zero padding below.
		String serieActualString =  serieActual.toString();
		//Obtenemos tipo de documento
		String  typeDocument = (String) pDetail.findFieldByName("CTIPODOCUMENTOINVENTARIO").getValue();
		//Obtenemos punto de trabajo
		String pointJob = (String) pDetail.findFieldByName("CPUNTOTRABAJO").getValue();
		//Obtenemos sucursal
		String sucnumb =  (String) pDetail.findFieldByName("SUCURSALSERIE").getValue();
		
		String estabDoc = null;
		//Obtenemps la sicursal actual
		Integer sucursal = pDetail.findFieldByNameCreate("SUCURSALORIGENRET").getIntegerValue();
		//Consultamos el conjunto de llaves 
		TrangebillingpointsKey trbpKey = new TrangebillingpointsKey(pDetail.getCompany(),pointJob,sucursal,typeDocument,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		//Obtenemos el conjunto de datos 
		Trangebillingpoints trbp = (Trangebillingpoints) Helper.getBean(Trangebillingpoints.class,trbpKey);

		// The range row is looked up by company, work point, origin branch and inventory document
		// type.
		if(trbp!=null){//Si existe el punto de trabajo

			// Padding uses StringUtils.repeat, which returns "" for a negative count, so values
			// longer than the width are kept unchanged. For example, sequence 42 becomes
			// "000000042", and establishment "7" becomes "007". The document number has the form
			// type-establishment-point-sequence.
			estabDoc = trbp.getEstablecimiento();
			
			//Generamos el numero secuencial de nueve digitos completado con ceros
			String sequenceDocument = 	StringUtils.repeat("0", (9-serieActualString.length())).concat(serieActualString);
			sucnumb = StringUtils.repeat("0", (3-sucnumb.length())).concat(sucnumb);
			estabDoc = StringUtils.repeat("0", (3-estabDoc.length())).concat(estabDoc);
			//Formamos la variable que tendra el numero de documento
        	String numberDocument =  MessageFormat.format("{0}-{1}-{2}-{3}", typeDocument,estabDoc,pointJob,sequenceDocument);
			//Obtenemos el periodo contable
        	String period = pDetail.getAccountingDate().toString().substring(0,4);
        	
        	 //Seteamos el campo con el numero de documento formado
        	pDetail.findFieldByNameCreate("NUMERODOCUMENTO").setValue(numberDocument);
        	
        	// The header tables are filled before the detail tables. Both receive the same number
        	// and period.
        	processCRetention(pDetail, numberDocument, period, serieActual);
        	
        	processDRetention(pDetail, numberDocument, period, serieActual);
        	
			return pDetail;
        
        } else{
        	   // When no range row exists, nothing is set on the detail and FAC001 is raised.
        	   throw new TorravioException("FAC001", "No se ha definido secuencial para el Establecimiento y Punto de Emision", null);
        }   
	}
	
	public void processCRetention(Detail pDetail,String numberDocument,String period,Long serieActual){
		
		// TABLACABECERA is a comma-separated list of table names. Names are not trimmed, so a
		// space becomes part of the name.
		String tablasCabecera = (String)pDetail.findFieldByName("TABLACABECERA").getValue();
        String[] tokens = tablasCabecera.split(",");
        
        for ( int i = 0; i < tokens.length; i++ ) {
                 
            String nombreTablaCabecera =  tokens[i];                
            
            //Obtenemos la tabla detalle parametrizada 
            Table tablaDetalleTransaccion = pDetail.findTableByName(nombreTablaCabecera);
            //Extraemos el primer item de la tabla.
            Record registroCabecera = tablaDetalleTransaccion.findRecordByNumber(0);
            
        	//Seteamos el periodo contable en el campo Payment Period
        	registroCabecera.findFieldByName("CPERIODO").setValue(period);
        	//Seteamos el campo con el numero de documento formado
        	registroCabecera.findFieldByNameCreate("NUMERODOCUMENTO").setValue(numberDocument);
        	//Seteamos la serie actual en el campo sequence.
        	registroCabecera.findFieldByNameCreate("SECUENCIA").setValue(serieActual);
        }
	}
	
	/**
	 * Every record of every table listed in TABLADETALLE gets the document number and period. No
	 * sequence is set here, unlike the header tables.
	 */
	public void processDRetention(Detail pDetail,String numberDocument,String period,Long serieActual){
		String tablasDetalle = (String)pDetail.findFieldByName("TABLADETALLE").getValue();
        String[] tokens = tablasDetalle.split(",");
        
        for ( int i = 0; i < tokens.length; i++ ) {
                 
            String nombreTablaDetalle =  tokens[i];                
            
            //Obtenemos la tabla detalle parametrizada 
            Table tablaDetalleTransaccion = pDetail.findTableByName(nombreTablaDetalle);
            //Recorremos todos los registros de la tabla.
            for(Record registroDetalle:tablaDetalleTransaccion.getRecords()){
        	  //Y seteamos el numero de documento.
            	registroDetalle.findFieldByNameCreate("NUMERODOCUMENTO").setValue(numberDocument);
                // This overwrites any period already present in the detail record.
                registroDetalle.findFieldByNameCreate("CPERIODO").setValue(period);
            }
        }
	}
	
	
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		
		// Reversal changes nothing.
		return pDetail;
     
	}
	
}
