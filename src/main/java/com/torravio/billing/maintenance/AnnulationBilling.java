/*
 * Annuls a billed invoice: it checks that the invoice can be annulled, marks its header annulled,
 * books an inventory entry that returns each billed item to a warehouse at the cost recorded on
 * the invoice's inventory movement, and sets the invoice's quota amounts to zero. When the invoice
 * traces back through a delivery note and a shipment to an order, a new order is numbered and
 * built by copying the original order's header and re-adding the annulled lines as pending
 * quantities. executeNormal drives every step in a fixed order and writes the new document numbers
 * and a reversal note back into the Detail. executeReverse leaves the Detail untouched.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.billing.cBill.TcBill;
import com.torravio.hb.persistence.billing.cBill.TcBillKey;
import com.torravio.hb.persistence.billing.cOrd.TcOrder;
import com.torravio.hb.persistence.billing.cOrd.TcOrderKey;
import com.torravio.hb.persistence.billing.cOrd.TcOrderid;
import com.torravio.hb.persistence.billing.cOrd.TcOrderidKey;
import com.torravio.hb.persistence.billing.dOrd.TdOrder;
import com.torravio.hb.persistence.billing.dOrd.TdOrderKey;
import com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill;
import com.torravio.hb.persistence.billing.dQuBill.TdQuotaBillKey;
import com.torravio.hb.persistence.inventory.couIn.TcountInve;
import com.torravio.hb.persistence.inventory.couIn.TcountInveKey;
import com.torravio.hb.persistence.inventory.ctrBo.TctransactBo;
import com.torravio.hb.persistence.inventory.ctrBo.TctransactBoKey;
import com.torravio.hb.persistence.inventory.ctrBo.TctransactBoid;
import com.torravio.hb.persistence.inventory.ctrBo.TctransactBoidKey;
import com.torravio.hb.persistence.inventory.dtrBo.TdtransactBo;
import com.torravio.hb.persistence.inventory.dtrBo.TdtransactBoKey;
import com.torravio.hb.persistence.inventory.movIn.TmoveInve;
import com.torravio.hb.persistence.inventory.movIn.TmoveInveKey;
import com.torravio.inventory.CellarStock;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.inventory.helper.ItemsHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * The class has no fields, so nothing is kept between calls. Every value travels through method
 * parameters, inputs come from named fields of the Detail and its TDFACTURA_ESPECIAL table, and
 * all reads and writes go through Helper, UtilHB or a native session query.
 */
public class AnnulationBilling extends MaintenanceCommand  {

    /**
     * Runs the annulation in this order: number the annulation document, validate, mark the
     * invoice annulled, and write the inventory entry header. It then finds the source order and,
     * if there is one, numbers and copies it. Finally it writes the detail lines, clears the
     * quotas and publishes the reversal fields. Any exception thrown along the way propagates out
     * of this method unchanged.
     */
    @Override
	public Detail executeNormal(Detail pDetail) throws Exception {

	    Integer company = pDetail.getCompany();

	    // Inputs are read by field name. The invoice is identified by NUMERODOCUMENTO plus
	    // CPERIODO, and CBODEGA names the warehouse that receives the returned stock.
	    String numero_documento_factura = pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
	    String cperiodo_factura = pDetail.findFieldByNameCreate("CPERIODO").getStringValue();
	    String cbodega  = pDetail.findFieldByNameCreate("CBODEGA").getStringValue();
	    String tipo_documento_anulacion = pDetail.findFieldByNameCreate("CTIPODOCUMENTOINVENTARIOANULACION").getStringValue();
	    String pointJob = pDetail.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue();
	    Integer branch = pDetail.findFieldByNameCreate("CSUCURSAL").getIntegerValue();
	    // The annulation period is the first four characters of the accounting date's string form.
	    // It serves both as the annulation document's period and as the period of any new order.
	    String period_anulacion = pDetail.getAccountingDate().toString().substring(0, 4);
	    String user = pDetail.getUser();
	    String month = ItemsHelper.getInstance().getCurrentMonth();

	    // The sequence and document number for the annulation inventory type are drawn here,
	    // before any validation runs, and both are written into the Detail right below.
	    Long secuencia_anulacion = ItemsHelper.getInstance().obtainSequenceDocument(company, pointJob, branch, tipo_documento_anulacion, period_anulacion, user, month, pDetail);
	    String numero_documento_anulacion = ItemsHelper.getInstance().obtainNumberDocument(secuencia_anulacion, tipo_documento_anulacion, branch, pointJob, month, period_anulacion, pDetail);

	    pDetail.findFieldByNameCreate("NUMERODOCUMENTO_ANULACION").setValue(numero_documento_anulacion);
	    pDetail.findFieldByNameCreate("CPERIODO_ANULACION").setValue(period_anulacion);

	    // validateStatus must run before processHeadAnnulation. Once the header is set to the
	    // annulled status, the status check would reject this same invoice as already annulled.
	    validateStatus(company, numero_documento_factura, cperiodo_factura);
	    processHeadAnnulation(company, numero_documento_factura, cperiodo_factura);
	    ingressHeadCellar(company, tipo_documento_anulacion, numero_documento_anulacion, period_anulacion, branch, pointJob, secuencia_anulacion, cbodega, user, numero_documento_factura, cperiodo_factura);

	    // These defaults stand when the invoice has no linked order. pedido stays "0" and acts as
	    // a flag that later steps compare with "1".
	    String numero_documento_pedido = "";
	    String cperiodo_pedido = "";
	    String numerodocumento_itf = "";
	    String pedido = "0";
	    List<Object[]> listData = getListOrder(company, numero_documento_factura, cperiodo_factura);
	    // Each row overwrites the previous values, so if several orders are linked, only the last
	    // row returned is used. Any row at all sets the flag to "1".
	    for(Object data[] : listData) {
	    	numero_documento_pedido = (String) data[0];
	    	cperiodo_pedido = (String) data[1];
	    	numerodocumento_itf = (String) data[2];
	    	pedido = "1";
	    }

	    String numero_documento_nuevo_pedido = "";
	    String periodo_nuevo_pedido = "";
	    // A second sequence is drawn only when a source order was found, using the fixed order
	    // document type "PP" in the annulation period.
	    if (pedido.equals("1")){
	    	String tipo_documento_pedido = "PP";
	    	periodo_nuevo_pedido = period_anulacion;
		    Long secuencia_nuevo_pedido = ItemsHelper.getInstance().obtainSequenceDocument(company, pointJob, branch, tipo_documento_pedido, periodo_nuevo_pedido, user, month, pDetail);
		    numero_documento_nuevo_pedido = ItemsHelper.getInstance().obtainNumberDocument(secuencia_nuevo_pedido, tipo_documento_pedido, branch, pointJob, month, periodo_nuevo_pedido, pDetail);

		    pDetail.findFieldByNameCreate("NUMERODOCUMENTO_PEDIDO").setValue(numero_documento_nuevo_pedido);
		    pDetail.findFieldByNameCreate("CPERIODO_PEDIDO").setValue(period_anulacion);

		    // The new order header is created from the source order before its lines are added,
		    // and the new order number is published in NUMERODOCUMENTO_PEDIDO.
		    generateHeaderOrder(company, numero_documento_pedido, cperiodo_pedido, secuencia_nuevo_pedido, numero_documento_nuevo_pedido, periodo_nuevo_pedido, numero_documento_factura, cperiodo_factura, numerodocumento_itf);
	    }

	    // When pedido is "0", the new-order arguments are empty strings, and
	    // processDetailAnnulation does not use them.
	    processDetailAnnulation(pDetail, company, numero_documento_factura, cperiodo_factura, tipo_documento_anulacion, pointJob, numero_documento_anulacion, period_anulacion, cbodega, pedido, numero_documento_nuevo_pedido, periodo_nuevo_pedido, numero_documento_pedido, cperiodo_pedido);

	    // Each quota row of the invoice gets its paid and outstanding amounts set to zero. The
	    // quota number comes back as a BigDecimal and is narrowed with intValue to build the key.
	    // A row whose current record cannot be loaded is skipped.
	    List<Object[]> listDataCuotas = getListCuotas(company, numero_documento_factura, cperiodo_factura);
	    for(Object data[] : listDataCuotas) {
	    	BigDecimal cuota = (BigDecimal) data[2];
	    	TdQuotaBillKey tcuotasKey = new TdQuotaBillKey(company, numero_documento_factura, cuota.intValue(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cperiodo_factura);
		    TdQuotaBill tcuotas = (TdQuotaBill) Helper.getBean(TdQuotaBill.class, tcuotasKey);
		    if (tcuotas != null) {
		    	tcuotas.setPagadocuota(BigDecimal.ZERO);
		    	tcuotas.setSaldocuota(BigDecimal.ZERO);
		    	Helper.update(tcuotas);
		    }
	    }

    	// The reversal fields pair the annulled invoice with the annulation inventory document
    	// that reverses it, plus a text note naming the invoice and its period.
    	String observaciones_reverso = "ANULACIÓN DE LA TRANSACCION #: " + numero_documento_factura + " PERIODO: " + cperiodo_factura;

		pDetail.findFieldByNameCreate("NUMERODOCUMENTO_TRANSACCION").setValue(numero_documento_factura);
		pDetail.findFieldByNameCreate("CPERIODO_TRANSACCION").setValue(cperiodo_factura);
		pDetail.findFieldByNameCreate("NUMERODOCUMENTO_REVERSO").setValue(numero_documento_anulacion);
		pDetail.findFieldByNameCreate("CPERIODO_REVERSO").setValue(period_anulacion);
		pDetail.findFieldByNameCreate("OBSERVACIONES_REVERSO").setValue(observaciones_reverso);

		return pDetail;
	}

	/**
	 * Walks the TDFACTURA_ESPECIAL records and ignores any row without CCUENTA. Each remaining row
	 * is returned to the warehouse with its CANTIDAD at the invoice cost. When pedido is "1", the
	 * row also becomes a pending line on the new order, but only if the original order has a
	 * matching line.
	 */
	private void processDetailAnnulation(Detail pDetail, Integer company, String numero_documento_factura, String cperiodo_factura, String tipo_documento_anulacion, String pointJob, String numero_documento_anulacion, String period_anulacion, String cbodega, String pedido, String numero_documento_nuevo_pedido, String periodo_nuevo_pedido, String numero_documento_pedido, String cperiodo_pedido) throws Exception {

		// Freight and transport insurance item codes come from the company parameters ITEMFLETE
		// and ITEMSEGURO. These items are matched on the order by their own code instead of their
		// inventory parent.
		String ccuenta_flete = ParameterHelper.getInstance().obtainParameterText("ITEMFLETE", pDetail.getCompany());
		String ccuenta_seguro_transporte = ParameterHelper.getInstance().obtainParameterText("ITEMSEGURO", pDetail.getCompany());

		Table tableDetail = pDetail.findTableByName("TDFACTURA_ESPECIAL");
	    for(Record data : tableDetail.getRecords()) {
	    	String ccuenta = data.findFieldByName("CCUENTA").getStringValue();
	    	if (ccuenta != null) {
	    		BigDecimal cantidad = data.findFieldByName("CANTIDAD").getBigDecimalValue();
	    		BigDecimal costo_promedio = getCosto(company, numero_documento_factura, cperiodo_factura, ccuenta);
	    		ingressDetailCellar(pDetail, company, tipo_documento_anulacion, pointJob, numero_documento_anulacion, period_anulacion, ccuenta, cantidad, costo_promedio, cbodega);
	    		if (pedido.equals("1")){
	    			BigDecimal precio_unitario = data.findFieldByName("PRECIOUNITARIO").getBigDecimalValue();
	    			BigDecimal subtotal = data.findFieldByName("SUBTOTAL").getBigDecimalValue();
	    			BigDecimal valor_descuento = data.findFieldByName("DESCUENTO").getBigDecimalValue();
	    			BigDecimal subtotal_con_descuento = data.findFieldByName("SUBTOTAL_CON_DESCUENTO").getBigDecimalValue();
	    			BigDecimal valor_iva = data.findFieldByName("VALORIVA").getBigDecimalValue();
	    			BigDecimal valor_total = data.findFieldByName("TOTAL").getBigDecimalValue();

	    			// The inventory account supplies the quality and the parent code. Order lines
	    			// are keyed by parent and quality, so several billed children of the same
	    			// parent and quality meet on one order line.
	    			TcountInveKey tcuentainventarioKey = new TcountInveKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company, ccuenta);
	    			TcountInve tcuentainventario = (TcountInve) Helper.getBean(TcountInve.class, tcuentainventarioKey);
	    			String ccalidad = tcuentainventario.getCcalidad();
	    			String ccuenta_padre = tcuentainventario.getCcuenta_padre();

	    			if (ccuenta.equals(ccuenta_flete) || ccuenta.equals(ccuenta_seguro_transporte)){
	    				ccuenta_padre = ccuenta;
	    			}

	    			// Only lines that existed on the original order under the same parent and
	    			// quality are recreated. A billed item with no such line is restocked but not
	    			// re-ordered.
	    			TdOrderKey tdpedidoKey = new TdOrderKey(company, numero_documento_pedido, cperiodo_pedido, ccuenta_padre, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, ccalidad);
	    			TdOrder tdpedido = (TdOrder) Helper.getBean(TdOrder.class, tdpedidoKey);
	    			if (tdpedido != null){
	    				// The VAT percentage is worked back from amounts: VALORIVA times 100,
	    				// rounded to two decimals, divided in double arithmetic by
	    				// SUBTOTAL_CON_DESCUENTO, then rounded HALF_UP to two decimals. Example:
	    				// VAT of 12 on a base of 100 gives 1200.00 / 100 = 12.00. A zero base
	    				// yields 0 instead of dividing.
	    				BigDecimal multiplicacion_porcentaje_iva = valor_iva.multiply(new BigDecimal("100"));
	    						multiplicacion_porcentaje_iva = multiplicacion_porcentaje_iva.setScale(2, RoundingMode.HALF_UP);
							BigDecimal division_porcentaje_iva = subtotal_con_descuento.signum() == 0 ? BigDecimal.ZERO : new BigDecimal(multiplicacion_porcentaje_iva.doubleValue() / subtotal_con_descuento.doubleValue());
								division_porcentaje_iva = division_porcentaje_iva.setScale(2, RoundingMode.HALF_UP);
							BigDecimal porcentaje_iva = division_porcentaje_iva;

						// The discount percentage follows the same path but divides by SUBTOTAL,
						// not by the discounted subtotal. Example: a discount of 5 on 50 gives
						// 500.00 / 50 = 10.00. A zero SUBTOTAL gives 0.
						BigDecimal multiplicacion_descuento = valor_descuento.multiply(new BigDecimal("100"));
								multiplicacion_descuento = multiplicacion_descuento.setScale(2, RoundingMode.HALF_UP);
							BigDecimal division_descuento = subtotal.signum() == 0 ? BigDecimal.ZERO : new BigDecimal(multiplicacion_descuento.doubleValue() / subtotal.doubleValue());
								division_descuento = division_descuento.setScale(2, RoundingMode.HALF_UP);
							BigDecimal porcentaje_descuento = division_descuento;

	    				generateDetailOrder(company, numero_documento_nuevo_pedido, periodo_nuevo_pedido, ccuenta_padre, ccalidad, cantidad, precio_unitario, valor_total, subtotal, porcentaje_descuento, valor_descuento, subtotal_con_descuento, porcentaje_iva, valor_iva);
	    			}
	    		}
	    	}
	    }
	}

	/**
	 * Creates or accumulates one line of the new order, keyed by parent code and quality. The
	 * first row for a key inserts the line with all its amounts, nothing delivered and the whole
	 * quantity pending. A later row for the same key adds its quantity, pending quantity and money
	 * amounts, while unit price and both percentages keep the first row's values. Example: rows of
	 * 3 and 2 units give quantity 5 and pending 5.
	 */
	private void generateDetailOrder(Integer company, String numero_documento_nuevo_pedido, String periodo_nuevo_pedido, String ccuenta_padre, String ccalidad, BigDecimal cantidad, BigDecimal precio_unitario, BigDecimal valor_total, BigDecimal subtotal, BigDecimal porcentaje_descuento, BigDecimal valor_descuento, BigDecimal subtotal_con_descuento, BigDecimal porcentaje_iva, BigDecimal valor_iva) throws Exception {

        TdOrderKey tdpedidoKeyVerify = new TdOrderKey(company, numero_documento_nuevo_pedido, periodo_nuevo_pedido, ccuenta_padre, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, ccalidad);
        TdOrder tdpedidoVerify = (TdOrder) Helper.getBean(TdOrder.class, tdpedidoKeyVerify);
        if (tdpedidoVerify == null){
	        TdOrderKey tdpedidoKey = new TdOrderKey(company, numero_documento_nuevo_pedido, periodo_nuevo_pedido, ccuenta_padre, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, ccalidad);
	        // The new line is stamped with the database timestamp. cantidad_producir and
	        // cantidad_entregada start at zero because nothing of the re-created order has been
	        // produced or delivered.
	        TdOrder tdpedido = new TdOrder(tdpedidoKey, ApplicationDates.getDBTimestamp());

	        tdpedido.setCantidad(cantidad);
	        tdpedido.setCantidad_producir(BigDecimal.ZERO);
	        tdpedido.setPreciounitario(precio_unitario);
	        tdpedido.setValortotal(valor_total);
	        tdpedido.setCantidad_entregada(BigDecimal.ZERO);
	        tdpedido.setCantidad_pendiente(cantidad);
	        tdpedido.setSubtotal(subtotal);
	        tdpedido.setPorcentajedescuento(porcentaje_descuento);
	        tdpedido.setValordescuento(valor_descuento);
	        tdpedido.setSubtotal_condescuento(subtotal_con_descuento);
	        tdpedido.setPorcentajeiva(porcentaje_iva);
	        tdpedido.setValoriva(valor_iva);

	        Helper.save(tdpedido);
        }
        else{
        	BigDecimal quantityTemp = tdpedidoVerify.getCantidad();
        		quantityTemp = quantityTemp.add(cantidad);
        	tdpedidoVerify.setCantidad(quantityTemp);

        	BigDecimal valuePrevious = tdpedidoVerify.getCantidad_pendiente();
        		valuePrevious = valuePrevious.add(cantidad);
        	tdpedidoVerify.setCantidad_pendiente(valuePrevious);

        	// Money amounts are summed as well, so the line's subtotal, discount, VAT and total
        	// equal the sums over the contributing invoice rows.
        	tdpedidoVerify.setSubtotal(tdpedidoVerify.getSubtotal().add(subtotal));
        	tdpedidoVerify.setValordescuento(tdpedidoVerify.getValordescuento().add(valor_descuento));
        	tdpedidoVerify.setSubtotal_condescuento(tdpedidoVerify.getSubtotal_condescuento().add(subtotal_con_descuento));
        	tdpedidoVerify.setValoriva(tdpedidoVerify.getValoriva().add(valor_iva));
        	tdpedidoVerify.setValortotal(tdpedidoVerify.getValortotal().add(valor_total));

        	Helper.update(tdpedidoVerify);
        }
	}

	/**
	 * Writes one detail line of the annulation inventory document under its number, period and
	 * item code, carrying the returned quantity and unit cost. It then passes the same values,
	 * with the document type, work point and target warehouse, to CellarStock.updateStock.
	 */
	private void ingressDetailCellar(Detail pDetail, Integer company, String typeDocumentIngressCellar, String pointJobIngressCellar, String numberDocumentIngressCellar, String periodIngressCellar, String ccuenta, BigDecimal cantidad, BigDecimal costo_promedio, String cellarIngress) throws Exception {

        TdtransactBoKey tdtransactBoKey = new TdtransactBoKey(company, numberDocumentIngressCellar, periodIngressCellar, ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        TdtransactBo tdtransactBo = new TdtransactBo(tdtransactBoKey, ApplicationDates.getDBTimestamp());

        tdtransactBo.setCantidad(cantidad);
        tdtransactBo.setCosto(costo_promedio);

        Helper.save(tdtransactBo);

		CellarStock cellarStock = new CellarStock();
		cellarStock.updateStock(pDetail, company, numberDocumentIngressCellar, typeDocumentIngressCellar, periodIngressCellar, pointJobIngressCellar, ccuenta, cellarIngress, cantidad, costo_promedio);
	}

	/**
	 * Saves the two header records of the annulation inventory document. The identification
	 * record, keyed by company, number and period, holds type, branch, work point and sequence.
	 * The current header, keyed also by the default expiry timestamp, carries the database date,
	 * user and warehouse, plus the annulled invoice's number and period, which link the entry back
	 * to the invoice.
	 */
	private void ingressHeadCellar(Integer company, String typeDocumentIngressCellar, String numberDocumentIngressCellar, String periodIngressCellar, Integer branchIngressCellar, String pointJobIngressCellar, Long sequenceIngressCellar, String cellarIngress, String user, String numero_documento_factura, String cperiodo_factura) throws Exception {

        TctransactBoidKey tctransactBoidKey = new TctransactBoidKey(company, numberDocumentIngressCellar, periodIngressCellar);
        TctransactBoid tctransactBoid = new TctransactBoid(tctransactBoidKey, typeDocumentIngressCellar, branchIngressCellar, pointJobIngressCellar, sequenceIngressCellar);
        Helper.save(tctransactBoid);

        TctransactBoKey tctransactBoKey = new TctransactBoKey(company, numberDocumentIngressCellar, periodIngressCellar, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        TctransactBo tctransactBo = new TctransactBo(tctransactBoKey, branchIngressCellar, pointJobIngressCellar, typeDocumentIngressCellar, ApplicationDates.getDBDate(), user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cellarIngress);

		tctransactBo.setNumerodocumento_factura(numero_documento_factura);
		tctransactBo.setCperiodo_factura(cperiodo_factura);

        Helper.save(tctransactBo);
	}

	/**
	 * Reads the price stored on the invoice's inventory movement for this item, keyed by company,
	 * invoice number, item and period, and uses it as the restocking cost. With no movement record
	 * the cost is zero.
	 */
	private BigDecimal getCosto(Integer company, String numero_documento_factura,
			String cperiodo_factura, String ccuenta) {
		BigDecimal costo = BigDecimal.ZERO;

        TmoveInveKey tmovimientosInventarioKey = new TmoveInveKey(company, numero_documento_factura, ccuenta, cperiodo_factura);
        TmoveInve tmovimientosInventario = (TmoveInve) Helper.getBean(TmoveInve.class, tmovimientosInventarioKey);
		if (tmovimientosInventario != null) {
			costo = tmovimientosInventario.getPrecio();
		}

		return costo;
	}

	/**
	 * Sets the current invoice header's status to the annulled code and saves it. A missing header
	 * raises the same not-found error that validateStatus uses.
	 */
	private void processHeadAnnulation(Integer company, String numero_documento_factura, String cperiodo_factura) throws Exception {

		TcBillKey tcfacturaKey = new TcBillKey(company, numero_documento_factura, cperiodo_factura, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	    TcBill tcfactura = (TcBill) Helper.getBean(TcBill.class, tcfacturaKey);

	    if (tcfactura != null) {
	    	tcfactura.setCestatusdocumento(InventoryStatusType.ANNULLED.getStatus());
	    	Helper.update(tcfactura);
	    }
	    else{
	       	throw new TorravioException("TORRAVIO", "NO SE ENCUENTRA EL NUMERO DE DOCUMENTO {0} CON PERIODO {1}", new Object[]{
    		   numero_documento_factura, cperiodo_factura
	       	});
	    }
	}

	/**
	 * Rejects the annulation unless the current invoice header exists and is not already annulled.
	 * It also rejects the invoice if it still has charges of type "CO", charges of type "CR"
	 * (reported as collected retentions), or guides. Each list is checked only for a first row,
	 * whose number and period go into the error message. Linked documents count only while their
	 * own status is not the annulled code.
	 */
	private void validateStatus(Integer company, String numero_documento_factura, String cperiodo_factura) throws Exception {

		TcBillKey tcfacturaKey = new TcBillKey(company, numero_documento_factura, cperiodo_factura, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	    TcBill tcfactura = (TcBill) Helper.getBean(TcBill.class, tcfacturaKey);

	    if (tcfactura != null) {
		    if (tcfactura.getCestatusdocumento().equals(InventoryStatusType.ANNULLED.getStatus())){
		    	throw new TorravioException("TORRAVIO", "LA FACTURA YA ESTA ANULADA", new Object[]{

	    		});
		    }
		    else{
		    	List<Object[]> listCharge = getListCharge(company, numero_documento_factura, cperiodo_factura, "CO");
		    	// A null list is passed over. An empty list runs the loop zero times, so no error
		    	// is raised.
		    	if (listCharge != null){
					for(Object data[] : listCharge) {
						String numero_documento_cobro = (String) data[0];
						String cperiodo_cobro = (String) data[1];

					    throw new TorravioException("TORRAVIO", "LA FACTURA TIENE COBROS: NUMERO DE COBRO: {0} PERIODO {1}", new Object[]{
				    		numero_documento_cobro,  cperiodo_cobro
			    	    });
					}
		    	}

		    	List<Object[]> listRetentions = getListCharge(company, numero_documento_factura, cperiodo_factura, "CR");
		    	if (listRetentions != null){
					for(Object data[] : listRetentions) {
						String numero_documento_cobro = (String) data[0];
						String cperiodo_cobro = (String) data[1];

					    throw new TorravioException("TORRAVIO", "LA FACTURA TIENE RETENCIONES COBRADAS: NUMERO DE COBRO: {0} PERIODO {1}", new Object[]{
				    		numero_documento_cobro,  cperiodo_cobro
			    	    });
					}
		    	}

		    	List<Object[]> listGuides = getListGuides(company, numero_documento_factura, cperiodo_factura);
		    	if (listGuides != null){
					for(Object data[] : listGuides) {
						String numero_documento_guia = (String) data[0];
						String cperiodo_guia = (String) data[1];

					    throw new TorravioException("TORRAVIO", "LA FACTURA TIENE GUIAS: NUMERO DE GUIA: {0} PERIODO {1}", new Object[]{
				    		numero_documento_guia,  cperiodo_guia
			    	    });
					}
		    	}
		    }
	    }
	    else{
	       	throw new TorravioException("TORRAVIO", "NO SE ENCUENTRA EL NUMERO DE DOCUMENTO {0} CON PERIODO {1}", new Object[]{
    		   numero_documento_factura, cperiodo_factura
	       	});
	    }
	}

	/**
	 * HQL that joins charge details to their headers on company, expiry, number and period. It
	 * returns the number and period of each charge of the given type whose detail references this
	 * invoice and whose header is not annulled. Only current records are matched, meaning those
	 * whose fhasta equals the default expiry timestamp.
	 */
	private List<Object[]> getListCharge(Integer company, String numero_documento_factura, String cperiodo_factura, String ctipodocumentoinventario) throws Exception {
		UtilHB utilHB = new UtilHB();

 		utilHB.setSentence("select cd.pk.numerodocumento, cd.pk.cperiodo from com.torravio.hb.persistence.billing.dChar.TdCharge cd, com.torravio.hb.persistence.billing.cChar.TcCharge cc where cd.pk.cpersona_compania = :vcpersona_compania and cd.pk.fhasta = :vfhasta and cc.ctipodocumentoinventario = :vctipodocumentoinventario and cd.pk.numerodocumento_factura = :vnumerodocumento_factura and cd.pk.cperiodo_factura = :vcperiodo_factura and cc.pk.cpersona_compania = cd.pk.cpersona_compania and cc.pk.fhasta = cd.pk.fhasta and cc.pk.numerodocumento = cd.pk.numerodocumento and cc.pk.cperiodo = cd.pk.cperiodo and cc.cestatusdocumento not in (:vcestatusdocumento)");

 		utilHB.setInteger("vcpersona_compania", company);
 		utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
 		utilHB.setString("vnumerodocumento_factura", numero_documento_factura);
 		utilHB.setString("vcperiodo_factura", cperiodo_factura);
 		utilHB.setString("vcestatusdocumento", InventoryStatusType.ANNULLED.getStatus());
 		utilHB.setString("vctipodocumentoinventario", ctipodocumentoinventario);

 		return utilHB.getList(false);
	}

	/**
	 * Follows the same pattern for guides: it lists current, non-annulled guides that carry this
	 * invoice's number and period.
	 */
	private List<Object[]> getListGuides(Integer company, String numero_documento_factura, String cperiodo_factura) throws Exception {
		UtilHB utilHB = new UtilHB();

 		utilHB.setSentence("select g.pk.numerodocumento, g.pk.cperiodo from com.torravio.hb.persistence.billing.crefGui.TcrefGuide g where g.pk.cpersona_compania = :vcpersona_compania and g.pk.fhasta = :vfhasta and g.numerodocumento_factura = :vnumerodocumento_factura and g.cperiodo_factura = :vcperiodo_factura and g.cestatusdocumento not in (:vcestatusdocumento)");

 		utilHB.setInteger("vcpersona_compania", company);
 		utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
 		utilHB.setString("vnumerodocumento_factura", numero_documento_factura);
 		utilHB.setString("vcperiodo_factura", cperiodo_factura);
 		utilHB.setString("vcestatusdocumento", InventoryStatusType.ANNULLED.getStatus());

 		return utilHB.getList(false);
	}

	/**
	 * Copies the source order into the new order number and period. The identification record
	 * takes branch, work point and document type from the original, with the new sequence. The
	 * current header takes customer, person, address, warehouse, terms and payment data from the
	 * original header. Each record is written only when its source record exists, and a missing
	 * source raises no error.
	 */
	private void generateHeaderOrder(Integer company, String numero_documento_pedido, String cperiodo_pedido, Long secuencia_nuevo_pedido, String numero_documento_nuevo_pedido, String periodo_nuevo_pedido, String numero_documento_factura, String cperiodo_factura, String numerodocumento_itf) throws Exception {

	    TcOrderidKey tcpedidoIdKey = new TcOrderidKey(company, numero_documento_pedido, cperiodo_pedido);
	    TcOrderid tcpedidoId = (TcOrderid) Helper.getBean(TcOrderid.class, tcpedidoIdKey);

	    if (tcpedidoId != null) {

	    	TcOrderidKey tcpedidoNewIdKey = new TcOrderidKey(company, numero_documento_nuevo_pedido, periodo_nuevo_pedido);
	    	TcOrderid tcpedidoNewId = new TcOrderid(tcpedidoNewIdKey, tcpedidoId.getCsucursal(), tcpedidoId.getCpuntotrabajo(), tcpedidoId.getCtipodocumentoinventario(), secuencia_nuevo_pedido);
	    	Helper.save(tcpedidoNewId);
	    }

		TcOrderKey tcpedidoKey = new TcOrderKey(company, numero_documento_pedido, cperiodo_pedido, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	    TcOrder tcpedido = (TcOrder) Helper.getBean(TcOrder.class, tcpedidoKey);

	    if (tcpedido != null) {

	    	TcOrderKey tcpedidoNewKey = new TcOrderKey(company, numero_documento_nuevo_pedido, periodo_nuevo_pedido, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	    	TcOrder tcpedidoNew = new TcOrder(tcpedidoNewKey, tcpedido.getCsucursal(), tcpedido.getCpuntotrabajo(), tcpedido.getCtipodocumentoinventario(), secuencia_nuevo_pedido, tcpedido.getCusuario(), ApplicationDates.getDBDate(), ApplicationDates.getDBDate(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

	    	// The copy starts with the REGISTER_BY status, a note naming the annulled invoice,
	    	// pordefecto "0", and the NUMERODOCUMENTO_ITF value read by getListOrder.
	    	tcpedidoNew.setCestatusdocumento(InventoryStatusType.REGISTER_BY.getStatus());
	    	tcpedidoNew.setCcuenta_cliente(tcpedido.getCcuenta_cliente());
	    	tcpedidoNew.setObservaciones("PEDIDO GENERADO AUTOMATICAMENTE POR LA ANULACIÓN DE LA FACTURA #: " + numero_documento_factura + " PERIODO:" + cperiodo_factura);
	    	tcpedidoNew.setPordefecto("0");
	    	tcpedidoNew.setCpersona(tcpedido.getCpersona());
	    	tcpedidoNew.setNumerodireccion(tcpedido.getNumerodireccion());
	    	tcpedidoNew.setTipopedido(tcpedido.getTipopedido());
	    	tcpedidoNew.setCbodega(tcpedido.getCbodega());
	    	tcpedidoNew.setPorcentajedescuento(tcpedido.getPorcentajedescuento());
	    	tcpedidoNew.setPlazo(tcpedido.getPlazo());
	    	tcpedidoNew.setFrecuencia(tcpedido.getFrecuencia());
	    	tcpedidoNew.setFormapago(tcpedido.getFormapago());
	    	tcpedidoNew.setDirecto(tcpedido.getDirecto());
	    	tcpedidoNew.setNumerodocumento_itf(numerodocumento_itf);
	    	// When the original order has no price type, the company's LISTAPRECIOGENERAL
	    	// parameter is used instead.
	    	if (tcpedido.getCtipoprecio() != null){
	    		tcpedidoNew.setCtipoprecio(tcpedido.getCtipoprecio());
	    	}
	    	else{
	    		tcpedidoNew.setCtipoprecio(ParameterHelper.getInstance().obtainParameterText("LISTAPRECIOGENERAL", company));
	    	}

    		Helper.save(tcpedidoNew);
	    }
	}

	/**
	 * Native SQL that follows the invoice's reference to a delivery note (TCNOTAENTREGAGENERAL),
	 * the note's reference to a shipment (TCEMBARQUE), and the shipment's order fields to
	 * TCPEDIDO. It returns the order number, period and NUMERODOCUMENTO_ITF. If any link in that
	 * chain is missing, the list is empty and pedido stays "0".
	 */
	private List<Object[]> getListOrder(Integer company, String numero_documento_factura, String cperiodo_factura) {

		SQLQuery sqlQuery = Helper.getSession().createSQLQuery(
	        "SELECT p.NUMERODOCUMENTO, p.CPERIODO, p.NUMERODOCUMENTO_ITF FROM TCFACTURA f, TCNOTAENTREGAGENERAL n, TCEMBARQUE e, TCPEDIDO p WHERE f.CPERSONA_COMPANIA = :vcompania AND f.FHASTA = fncfhasta AND f.NUMERODOCUMENTO = :vnumerodocumento AND f.CPERIODO = :vcperiodo AND n.CPERSONA_COMPANIA = f.CPERSONA_COMPANIA AND n.FHASTA = fncfhasta AND n.NUMERODOCUMENTO = f.NUMERODOCUMENTO_REFERENCIA AND n.CPERIODO = f.CPERIODO_REFERENCIA AND e.CPERSONA_COMPANIA = f.CPERSONA_COMPANIA AND e.FHASTA = f.FHASTA AND e.NUMERODOCUMENTO = n.NUMERODOCUMENTO_REFERENCIA AND e.CPERIODO = n.CPERIODO_REFERENCIA AND p.CPERSONA_COMPANIA = f.CPERSONA_COMPANIA AND p.FHASTA = f.FHASTA AND p.NUMERODOCUMENTO = e.NUMERODOCUMENTO_PEDIDO AND p.CPERIODO = e.CPERIODO_PEDIDO"
	    );
		sqlQuery.setInteger("vcompania", company);
		sqlQuery.setString("vnumerodocumento", numero_documento_factura);
		sqlQuery.setString("vcperiodo", cperiodo_factura);

		return sqlQuery.list();
	}

	/**
	 * Native SQL that lists the invoice's quota rows. executeNormal reads only the third column,
	 * CUOTA, as a BigDecimal.
	 */
	private List<Object[]> getListCuotas(Integer company, String numero_documento_factura, String cperiodo_factura) {

		SQLQuery sqlQuery = Helper.getSession().createSQLQuery(
	        "SELECT f.NUMERODOCUMENTO, f.CPERIODO, f.CUOTA FROM TDCUOTASFACTURA f WHERE f.CPERSONA_COMPANIA = :vcompania AND f.FHASTA = fncfhasta AND f.NUMERODOCUMENTO = :vnumerodocumento AND f.CPERIODO = :vcperiodo"
	    );
		sqlQuery.setInteger("vcompania", company);
		sqlQuery.setString("vnumerodocumento", numero_documento_factura);
		sqlQuery.setString("vcperiodo", cperiodo_factura);

		return sqlQuery.list();
	}

	/**
	 * Contains no reversal logic and returns the Detail unchanged, so nothing written by
	 * executeNormal is undone here.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		return pDetail;
	}

}
