/*
 * Saves the next document sequence on a billing point and writes the identifiers built from it
 * into the transaction detail. executeNormal reads the document type, point, new sequence and
 * several target-parameter fields from the detail. It stores the sequence on the matching
 * Trangebillingpoints row when one exists. It then hands a dash-separated document number, the
 * authorization number and an establishment-plus-point serial to
 * InventoryHelper.processRecordValues, each paired with its parameter field. A second
 * Trangebillingpoints row, returned by BillingHelper.obtainAuthorization, must exist or the
 * command fails, and executeReverse leaves the detail unchanged.
 */
package com.torravio.billing.maintenance;

import com.torravio.billing.helper.BillingHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Trangebillingpoints;
import com.torravio.hb.persistence.gene.TrangebillingpointsKey;
import com.torravio.inventory.common.InventoryHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Incremento la secuencia de un documento al tiempo de ser almacenado
 */
public class SequenceModification extends MaintenanceCommand
{
	private static final Logger log = LoggerFactory.getLogger(SequenceModification.class);

	/* (non-Javadoc)
     * @see com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio.dto.management.Detail)
     */
    public Detail executeNormal(Detail detail) throws Exception
    {
    	
    	String vTipDoc = InventoryHelper.getDetailField(detail, "CTIPODOC");
    	String vTipTra = InventoryHelper.getDetailField(detail, "CPUNTOTRA");
    	// NEXTSEQUENCE must hold a decimal integer string when a billing-point row is found, since
    	// Long.valueOf throws NumberFormatException otherwise; it is also padded and appended
    	// below.
    	String vNuevaSer = InventoryHelper.getDetailField(detail, "NEXTSEQUENCE");
    	String numfact = InventoryHelper.getDetailField(detail, "NUMFACTURACION");
    	String estabDoc = null;
    	Integer vSucursalRet = detail.findFieldByNameCreate("SUCURSALORIGENRET").getIntegerValue();
    	Integer vsucursal = BeanManager.convertObject(detail.findFieldByNameCreate("SUCURSALSERIE").getValue(), Integer.class);
    	// The SUCURSALSERIE value read just above is replaced here, so the billing-point key and
    	// the authorization lookup both use the SUCURSALORIGENRET branch.
    	vsucursal = vSucursalRet;
    	String vpuntotraserie = BeanManager.convertObject(detail.findFieldByNameCreate("PUNTOTRASERIE").getValue(), String.class);
    	String vtipodocfac = BeanManager.convertObject( detail.findFieldByNameCreate("TIPODOCSERIE").getValue(), String.class);
    	Integer vcompaniaserie = BeanManager.convertObject( detail.findFieldByNameCreate("COMPANIASERIE").getValue(), Integer.class);
    	
    	// The key takes the company from the detail and DEFAULT_EXPIRY_TIMESTAMP as expiry, so
    	// only the row carrying that expiry value matches.
    	TrangebillingpointsKey trbpKey = new TrangebillingpointsKey(detail.getCompany(), vTipTra, vSucursalRet, vTipDoc, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Trangebillingpoints trbp = (Trangebillingpoints) Helper.getBean(Trangebillingpoints.class, trbpKey);
		// When no row matches, no sequence is stored and estabDoc stays null, which MessageFormat
		// renders as the text null inside the document number; the command still continues.
		if(trbp!=null) {
			
			estabDoc = trbp.getEstablecimiento();
	    	trbp.setSerieactual(Long.valueOf(vNuevaSer));
	    	try {
				Helper.update(trbp);
			} catch (Exception e) {
				log.error("NO SE PUDO GUARDAR EL BEAN TPUNTOSFACTURACIONSERIE", e);
				throw e;
			}
		}
    	
    	// Pads to nine digits, so 123 becomes 000000123; values of nine or more digits are kept as
    	// they are.
    	String numDoc = StringUtils.leftPad(String.valueOf(vNuevaSer), 9, "0");
		
		// Example: type FA, establishment 001, point 002 and sequence 123 give
		// FA-001-002-000000123.
		String documento = MessageFormat.format("{0}-{1}-{2}-{3}", vTipDoc, estabDoc, vTipTra, 
				numDoc);
    	
    	// The accounting number joins the type to the unpadded sequence, so FA and 123 give FA123.
    	detail.setAccountinNumber((vTipDoc.concat(String.valueOf(vNuevaSer))));
    	InventoryHelper.processRecordValues(detail, documento, numfact); 
    	
    	Trangebillingpoints trangebillingpoints= BillingHelper.getInstance().obtainAuthorization(vsucursal, vpuntotraserie, vtipodocfac, vcompaniaserie);
		
	
		// A missing authorization row is an error, unlike the first lookup, but by now the
		// sequence update and the document number above have already been applied.
		if (trangebillingpoints == null) {
		    throw new TorravioException("BIL002", "NO EXISTEN SERIES DIFINIDAS PARA ESTE PUNTO DE TRABAJO",
		    		new Object[] { vcompaniaserie, vpuntotraserie, vsucursal, vtipodocfac });
		}
			
		 //numero autorizacion
		String numaut=BeanManager.convertObject(trangebillingpoints.getNumeroautorizacion(), String.class);
		 //establecimiento
		String establecimiento = trangebillingpoints.getEstablecimiento();
		String parametros=BeanManager.convertObject( detail.findFieldByNameCreate("TABLASERIE").getValue(), String.class);
		
		InventoryHelper.processRecordValues(detail, numaut, parametros);
			//Numero de serie
		String numserie = MessageFormat.format("{0}{1}", establecimiento, vpuntotraserie);
		String parametrosserie=BeanManager.convertObject( detail.findFieldByNameCreate("TABLASNUMSERIE").getValue(), String.class);
		InventoryHelper.processRecordValues(detail, numserie, parametrosserie);
		

	    return detail;
    }

    /* (non-Javadoc)
     * @see com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com.torravio.dto.management.Detail)
     */
    public Detail executeReverse(Detail detail) throws Exception
    {
        return detail;
    }
}
