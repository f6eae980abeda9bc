/*
 * Reverses an invoice, and refuses if the invoice still has fees in NORMAL status. For each
 * inventory movement of the invoice, it returns the quantity to warehouse stock, stamps the
 * movement with a reversal number and saves an opposite income movement under that number. The
 * number is obtained once, on the first movement, by running SolicitudDocumentTypeVirtualWinery on
 * the same detail; the bill is annulled only on that pass too. With no movements, nothing is
 * written after the fee check.
 */
package com.torravio.billing.maintenance;

import com.torravio.billing.BillingTypes;
import com.torravio.billing.helper.BillingHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.billing.cBill.TcBill;
import com.torravio.hb.persistence.billing.cChar.TcCharge;
import com.torravio.hb.persistence.inventory.movIn.TmoveInve;
import com.torravio.hb.persistence.inventory.salIn.TsaldInve;
import com.torravio.hb.persistence.inventory.salIn.TsaldInveKey;
import com.torravio.inventory.AbstractReverse;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.inventory.helper.ItemsHelper;

import java.math.BigDecimal;
import java.util.List;

public class ReverseBillCredit implements AbstractReverse {

 	
	/**
	 * Obtiene numero de secuencia reversa
	 * @param detail
	 * @return
	 * @throws Exception
	 */
	private String obtainDocument(Detail detail) throws Exception {
		// The document-type command runs on this detail, so the CTIPOVIRTUAL,
		// ISPROCESSTYPEDOCUMENT and CPUNTOVIRTUAL values set in reverse are in place; its
		// NUMERODOCUMENTO output becomes the reversal number.
		SolicitudDocumentTypeVirtualWinery solicitudDocumento = new SolicitudDocumentTypeVirtualWinery();
		detail = solicitudDocumento.executeNormal(detail);
		String numerodoc = detail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
		return numerodoc;
	}

	/**
	 * Cambia el estado de la tabla Tcbill
	 * @param strnewnumdocument
	 * @return
	 * @throws Exception
	 */
	private String changeStatus(String strnewnumdocument) throws Exception {
		TcBill tcbill = BillingHelper.getInstance().registrationgetsbill(strnewnumdocument);
		// Marks the bill found for the given number as ANNULLED and returns the number unchanged,
		// so the caller's variable keeps its value.
		tcbill.setCestatusdocumento(InventoryStatusType.ANNULLED.getStatus());
		Helper.update(tcbill);
		return strnewnumdocument;
	}
	/**
	 * Cambia el estado de la tabla TcCharge
	 * @param strnewnumdocument
	 * @return
	 * @throws Exception
	 */
	private String changeStatusCharge(String strnewnumdocument) throws Exception {
		TcCharge tccharge = BillingHelper.getInstance().registrationgetscharge(strnewnumdocument);
		tccharge.setCestatusdocumento(InventoryStatusType.ANNULLED.getStatus());
		Helper.update(tccharge);
		return strnewnumdocument;
	}

	/**
	 * Actualiza Items Reversa de la tabla Tsaldinve
	 * @param company
	 * @param bodega
	 * @param codigo
	 * @param cantidad
	 * @throws Exception
	 */

	public void updateItemsReverse(Integer company, String bodega,String codigo, BigDecimal cantidad) throws Exception {
		TsaldInveKey titbodKey = new TsaldInveKey(company, codigo, bodega,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		TsaldInve titbod = (TsaldInve) Helper.getBean(TsaldInve.class,titbodKey);
		// Stock goes back up by the movement quantity: a current balance of 10 with a movement of
		// 4 becomes 14.
		BigDecimal resultado = titbod.getCantidadactual();
		resultado = resultado.add(cantidad);
		titbod.setCantidadactual(resultado);
		Helper.update(titbod);
		TorravioLogger.getLogger().info(titbod);
	}

	@Override
	public Detail reverse(Detail detail) throws Exception {
		String numeromsj = (String) detail.findFieldByNameCreate("MENSAJE_RVS").getValue();
		detail.findFieldByNameCreate("CTIPOVIRTUAL").setValue(BillingTypes.ANULACIONFACTURA.getType());
		detail.findFieldByNameCreate("ISPROCESSTYPEDOCUMENT").setValue("0");
		Integer company = detail.getCompany();
		String estatus = InventoryStatusType.NORMAL.getStatus();
		Long	 Cobros =BillingHelper.getInstance().feesAssociated(numeromsj, estatus);
		// Any fee still in NORMAL status for this document stops the reversal before stock or
		// movements change.
		if(Cobros>0){
			   throw new TorravioException("FAC001", "NO ES POSIBLE REVERSAR LA FACTURA PORQUE TIENE COBROS ASOCIADOS", new Object[]{});
		}
    	//mov inventario
    	List<TmoveInve> lstItems = ItemsHelper.getInstance().obtainCellar(numeromsj);
    	
    	String strnewnumdocument = "";
		boolean isfirst = true;
    	for(TmoveInve tmoveinve :lstItems){
    		String bodega = tmoveinve.getCbodega();
    		String codigo = tmoveinve.getPk().getCcuenta();
    		BigDecimal cantidad =  tmoveinve.getCantidad();
			// This is set before obtainDocument, so the first movement's work point is in the
			// detail when the reversal number is generated.
			detail.findFieldByNameCreate("CPUNTOVIRTUAL").setValue(tmoveinve.getCpuntotrabajo());
    		
    		//archivo bodegas ibodegas
    		strnewnumdocument = isfirst ? obtainDocument(detail) : strnewnumdocument;
    		updateItemsReverse(company, bodega,codigo, cantidad);

    		// The copy is taken before the reversal number is set on the original movement.
    		TmoveInve newtmoveinven = (TmoveInve) tmoveinve.cloneMe();
			tmoveinve.setNumerodocumentoreversa(strnewnumdocument);
			Helper.update(tmoveinve);
			newtmoveinven.setCtipodocumentoinventario(BillingTypes.ANULACIONFACTURA.getType());//Entrada
			newtmoveinven.setTipo(BillingTypes.INGRESO.getType());//Ingreso
			// The new movement is keyed by the reversal number, typed as a bill annulment and
			// recorded as income.
			newtmoveinven.getPk().setNumerodocumento(strnewnumdocument);
			Helper.save(newtmoveinven);
			// Flushes after each movement pair, before the bill is annulled on the first pass.
			Helper.flushTransaction();
    		
			//Cambi estatus tcbill
			strnewnumdocument = isfirst ? changeStatus(strnewnumdocument) : strnewnumdocument;
			isfirst = false;
    	}
		
		return detail;
	}
	
	
	

}
