/*
 * Records a quotation request. For each TSOL1 table, it adds up the quoted quantity of each
 * selected request item and marks the source purchase request as quoted. It then inserts one quote
 * row per supplier listed in TDPEDIDOCOTIZACIONPROVEEDOR. Item lines are handled first, so a TSOL1
 * table with nothing selected throws COM001 before any supplier row is stored. Reversal returns
 * the detail unchanged.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.inventory.csoCo.TcreqPurchase;
import com.torravio.hb.persistence.inventory.csoCo.TcreqPurchaseKey;
import com.torravio.hb.persistence.inventory.dorQu.TdorderQuote;
import com.torravio.hb.persistence.inventory.dorQu.TdorderQuoteKey;
import com.torravio.hb.persistence.inventory.pVeQu.Tvendorquote;
import com.torravio.hb.persistence.inventory.pVeQu.TvendorquoteKey;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.util.Clonador;

import java.math.BigDecimal;

/**
 * Solicitud de cotizacion del Pedido a Cotizar
 */
public class RequestQuotation extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		Helper.flushTransaction();
		Integer compania = detail.getCompany();
		String numdocumento = (String) detail.findFieldByNameCreate("NUMERODOCUMENTO").getValue();
		// The period is the first four characters of the accounting date's string form, and it is
		// part of every key written below.
		String periodo = detail.getAccountingDate().toString().substring(0,4);
		Table proveedor = detail.findTableByName("TDPEDIDOCOTIZACIONPROVEEDOR");
		
		byEachTSOL(detail, compania, numdocumento, periodo);
		saveProveedor(proveedor, numdocumento, periodo, compania);
		
		return detail;
	}
	
	/**
	 * proveedor
	 * @param tproveedor
	 * @param numdocumento
	 * @param periodo
	 * @param compania
	 * @throws Exception
	 */
	private void saveProveedor(Table tproveedor, String numdocumento, String periodo, Integer compania) throws Exception{
		for( Record rpedido : tproveedor.getRecords()  ){
			String cpersona = rpedido.findFieldByName("CCUENTA_PROVEEDOR").getStringValue();
			// Each supplier row is keyed by company, document number, supplier account, period and
			// the default expiry timestamp, and it is inserted with save, not saveOrUpdate.
			TvendorquoteKey tpedidokey = new TvendorquoteKey(compania, numdocumento, cpersona, periodo, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP); 
			Tvendorquote tpedido= new Tvendorquote(tpedidokey, ApplicationDates.getDBTimestamp());
			Helper.save(tpedido);
		}
	}

	/**
	 * TABLAS TSOL
	 * @param detail
	 * @param compania
	 * @param numdocumento
	 * @param periodo
	 * @throws Exception
	 */
	private void byEachTSOL(Detail detail, Integer compania, String numdocumento, String periodo) throws Exception{
		for( Table tpedido : detail.getTables()){
			if( tpedido.getName().compareTo("TSOL1") == 0 ){
				// The filtered copy replaces only the loop variable, so later records handle just
				// the lines that have both SELECCIONADO and CCUENTA values.
				tpedido = removeEmptyData(tpedido);
				records(tpedido, compania, numdocumento, periodo);
			}
		}
	}
	
	/**
	 * elimner datos vacios
	 * @param tsolicitud
	 * @return
	 */
	private Table removeEmptyData(Table tsolicitud){
		// Records are removed from a clone while the original's records are iterated, so the list
		// being looped over never changes.
		Table tpedidoauxiliar = (Table) Clonador.clonar(tsolicitud);
		for( Record rpedido : tsolicitud.getRecords() ){
			String seleccionado = (String) rpedido.findFieldByName("SELECCIONADO").getValue();
			String ccuenta = (String) rpedido.findFieldByName("CCUENTA").getValue();
			// A record stays only if both values are non-null; a line with CCUENTA set but
			// SELECCIONADO null is removed.
			if ( seleccionado == null || ccuenta == null ){
				tpedidoauxiliar.removeRecordByNumber(rpedido.getNumber());
			}
		}
		return tpedidoauxiliar;
	}
	
	
	/**
	 * Tabla TSOL Normal
	 * @param tpedido
	 * @param compania
	 * @param numdocumento
	 * @param periodo
	 * @throws Exception
	 */
	private void records(Table tpedido, Integer compania, String numdocumento, String periodo) throws Exception{
		boolean seleccionado = false;
		String numsolicitud = "";
		// The selected flag is passed through each call, so one selected line is enough to pass
		// the check after the loop.
		for( Record rpedido : tpedido.getRecords() ){
			seleccionado = validateSelected(rpedido, compania,numdocumento, periodo, seleccionado);
			// This keeps the request number of the last record, used only in the error message;
			// with no records it stays empty and the exception is thrown.
			numsolicitud = rpedido.findFieldByName("NUMERODOCUMENTO_SOLICITUD").getStringValue();
		}
		if ( !seleccionado ){
			throw new TorravioException("COM001","NO EXISTEN DATOS O NO EXISTEN ÍTEMS SELECCIONADOS EN EL DETALLE CON NÚMERO DE SOLICITUD {0}",new Object[]{numsolicitud});	
		}
	}


	/**
	 * validar seleccionado
	 * @param rpedido
	 * @param compania
	 * @param numdocumento
	 * @param periodo
	 * @param seleccionado
	 * @return
	 * @throws Exception
	 */
	private boolean validateSelected(Record rpedido, Integer compania, String numdocumento, String periodo,
			boolean seleccionado) throws Exception {
		// It starts from the caller's flag, so a true result from an earlier line is never reset
		// to false.
		boolean selec= seleccionado;
		if( rpedido.findFieldByName("SELECCIONADO") != null && "1".equals( rpedido.findFieldByName("SELECCIONADO").getValue() ) ) { 
			selec=true;
			
			String persolicitud = rpedido.findFieldByName("CPERIODO_SOLICITUD").getStringValue();
			String numsolicitud = rpedido.findFieldByName("NUMERODOCUMENTO_SOLICITUD").getStringValue();
			String ccuenta = rpedido.findFieldByName("CCUENTA").getStringValue();
			
			TdorderQuoteKey tpedidokey = new TdorderQuoteKey(compania, numdocumento, periodo, numsolicitud, persolicitud, ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			// The quote row is looked up by company, document, period, request number, request
			// period, item account and default expiry timestamp; if none is found, a new one is
			// created.
			TdorderQuote tpedido = (TdorderQuote) Helper.getBean(TdorderQuote.class, tpedidokey);
			BigDecimal cantidad = new BigDecimal( rpedido.findFieldByName("CANTIDAD").getStringValue() );
			if ( tpedido == null ){ 
				tpedido = new TdorderQuote(tpedidokey, ApplicationDates.getDBTimestamp());
			}
			// Quantities add up when the same item is selected again for this document: an
			// existing 5 plus a line CANTIDAD of 3 stores 8.
			tpedido.setCantidad(( tpedido.getCantidad() != null ) ? tpedido.getCantidad().add(cantidad) : cantidad);
			Helper.saveOrUpdate(tpedido);
			
			TcreqPurchaseKey tcompkey = new TcreqPurchaseKey(compania, numsolicitud, persolicitud, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			TcreqPurchase tcomp = (TcreqPurchase) Helper.getBean(TcreqPurchase.class, tcompkey);
			// The purchase request keyed by request number and request period is set to QUOTED for
			// each selected line.
			tcomp.setCestatusdocumento(InventoryStatusType.QUOTED.getStatus());
			Helper.update(tcomp);
		}
		
		return selec;
	}	

	
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
