/*
 * Posts annulment entries for an invoice. For each row of TDFACTURA_ESPECIAL, the one
 * FinancialRequest built from the detail is cleared and refilled with four items in the local
 * currency from the financial configuration. Items 1 and 2 carry the row subtotal, on the client
 * account and the row's CCUENTA. Items 3 and 4 carry the row's VALORIVA, both on the client
 * account. Each request is tagged with the invoice number as document and the annulment number as
 * accounting number, then handed to a new FinancialTransaction, so one transaction is created per
 * row.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

public class FinancialAnnulationBilling extends MaintenanceCommand {
		public Detail executeNormal(Detail pDetail) throws Exception {
			// Fixed item numbers 1 to 4 and subaccount 0 are reused for every row.
			Integer numRubroA =1;
			Integer numRubroA1=2;
			Integer numRubroB =3;
			Integer numRubroB1=4;
			Integer subCuenta = 0;
			
			String numeroDocumento = pDetail.findFieldByName("NUMERODOCUMENTO").getStringValue();
			String numeroDocumentoAnulacion = pDetail.findFieldByName("NUMERODOCUMENTO_ANULACION").getStringValue();
	
			FinancialRequest finacialrq= pDetail.toFinancialRequest();
			
	        String moneda= PropertiesHandler.getConfig("financial").getString("localCurrency");
			
	        Table table = pDetail.findTableByName("TDFACTURA_ESPECIAL");
			
	        
	        
//			OBTIENE LOS DATOS DE ANULACION DE VALORES DE LA FACTURA Y REALIZA 
//			REVERSO DE DICHOS VALORES MEDIANTE LAS CUENTAS ASOCIADAS
			for (Record registro: table.getRecords()){
			
				// Clearing first is needed because the same request object is reused, otherwise
				// earlier rows' items would be posted again.
				finacialrq.cleanItems();
				
				BigDecimal valorivaitem = registro.findFieldByName("VALORIVA").getBigDecimalValue();
				BigDecimal tsubtotalitem = registro.findFieldByName("SUBTOTAL").getBigDecimalValue();
				
				ItemRequest rubro1 = new ItemRequest(numRubroA,pDetail.getCompany(),pDetail.findFieldByName("CCUENTA_CLIENTE").getStringValue(),subCuenta,tsubtotalitem,moneda);
				finacialrq.addItem(rubro1);
				ItemRequest rubro2 = new ItemRequest(numRubroA1,pDetail.getCompany(),registro.findFieldByName("CCUENTA").getStringValue(),subCuenta,tsubtotalitem,moneda);
				finacialrq.addItem(rubro2);
		        ItemRequest rubro3 = new ItemRequest(numRubroB,pDetail.getCompany(),pDetail.findFieldByName("CCUENTA_CLIENTE").getStringValue(),subCuenta,valorivaitem,moneda);
		        finacialrq.addItem(rubro3);
		        ItemRequest rubro4 = new ItemRequest(numRubroB1,pDetail.getCompany(),pDetail.findFieldByName("CCUENTA_CLIENTE").getStringValue(),subCuenta,valorivaitem,moneda);   
		        finacialrq.addItem(rubro4);
				finacialrq.setDocument(numeroDocumento);
				finacialrq.setAccountinNumber(numeroDocumentoAnulacion);
				// The FinancialTransaction instance is not kept; the result of the constructor
				// call is discarded.
				new FinancialTransaction(finacialrq);
				}
			return pDetail;
	}
		
	/**
	 * Reversal makes no entries and returns the detail unchanged.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	 }
}
