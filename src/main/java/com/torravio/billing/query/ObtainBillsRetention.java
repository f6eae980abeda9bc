package com.torravio.billing.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.billing.accCli.TaccountClient;
import com.torravio.hb.persistence.billing.accCli.TaccountClientKey;
import com.torravio.hb.persistence.inventory.couIn.TcountInve;
import com.torravio.hb.persistence.inventory.couIn.TcountInveKey;
import com.torravio.hb.persistence.tax.rateIva.TrateIva;
import com.torravio.hb.persistence.tax.rateIva.TrateIvaKey;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.inventory.ItemsRetention;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Lists a client's bills in normal status, one record per bill, with the RI and RF retention
 * values summed over its detail lines.
 */
public class ObtainBillsRetention extends QueryCommand {

	/**
	 * Column order is fixed: processBillsRetention reads index 0 and 1 as String, 2 as Date and 3
	 * as BigDecimal. The document number goes through LIKE, so it matches exactly unless the value
	 * carries its own wildcards.
	 */
	private static final String HQL_OBTAINBILLS = "select f.pk.numerodocumento,f.pk.cperiodo,f.ffactura,f.totalgeneral"
			+ " from com.torravio.hb.persistence.billing.cBill.TcBill f where f.pk.cpersona_compania = :vcompany "
			+ "and f.pk.fhasta = :vfhasta and f.pk.numerodocumento like :vnumerodocumento "
			+ "and f.ccuenta_cliente = :vccuenta_cliente and f.cestatusdocumento = :vcestatusdocumento";

	/**
	 * The line total is quantity times unit price, e.g. 4 × 50.00 = 200.00. Index 0 is the
	 * inventory account and index 1 is that total.
	 */
	private static final String HQL_DETAILBILLS = "select d.pk.ccuenta,(d.cantidad * d.preciounitario) as total "
			+ "from com.torravio.hb.persistence.billing.dBill.TdBill d where d.pk.cpersona_compania = :vcompany "
			+ "and d.pk.fhasta = :vfhasta and d.pk.numerodocumento = :vnumerodocumento "
			+ "and d.pk.cperiodo = :vcperiodo";

	@Override
	public Detail execute(Detail pDetail) throws Exception {

		/*
		 * -- GLOSA-- Comprobante de retenciones -- 
		 * 1) Leer la tabla y obtener datos del formulario
		 * 2) Obtener el tipo de contribuente de la empresa 
		 * 3) Obtener el tipo de contribuente del sujeto retenido (cliente)
		 * 4) Buscar las facturas del cliente en cbill
		 * 5) Recorrer y procesar para ir llenando el record q se mostrara al usuario
		 * 6) Procesar la informacion para el calculo de la retencion
		 * 		6.1) Obtener el detalle por numero documento y period factura
		 * 		6.2) Obtener los campos: ctipoItem y cporcIva
		 * 	    6.3) Obtener numero calculo de la retencion
		 * 7) Llenar la tabla con los datos para el usuario
		 */
		
		// 1) Leyendo los datos del formulario		
		Integer company = pDetail.getCompany();
		Table tablaFacturaRetencion = pDetail.findTableByName("TCFACTURARETENCION");
		Integer pactual = tablaFacturaRetencion.getPageNumber();
		Integer nporpagina = tablaFacturaRetencion.getRequestedRecords();
		String ccuenta_cliente = pDetail.findFieldByNameCreate("CCUENTA_CLIENTE").getStringValue();
		String numerodocumento = pDetail.findFieldByNameCreate("RETENCION_NUMERODOCUMENTO").getStringValue();
		
		// 2)Obteniendo el tipo de contribuento de la cia
		Integer ctipocontribuyente_agente = Integer.parseInt(ParameterHelper.getInstance()
				.obtainParameterText("CIATIPOCONTRIBUYENTE", pDetail.getCompany()));

		// 3) Obtener el tipo de contribuente del sujeto retenido (cliente)
		Integer ctipocontribuyente_sujeto = null;
		// Keyed on the default expiry timestamp, so only the current version of the client account
		// is read. If none is found, the subject type stays null and is passed on as null.
		TaccountClientKey tcuentaClienteKey = new TaccountClientKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, 
				company, ccuenta_cliente);
		
		TaccountClient tcuentaCliente = (TaccountClient) Helper
				.getBean(TaccountClient.class, tcuentaClienteKey);
		if (tcuentaCliente != null) {
			ctipocontribuyente_sujeto = tcuentaCliente.getCtipocontribuyente();
		}
		
		// 4)Obtener las facturas del cliente
		List<Object[]> listBillsClient = obtainBillsClient(company, 
				ccuenta_cliente, pactual, nporpagina, numerodocumento);
		
		// 5) llenando la tabla TcFacturaRetencion
		Integer count = listBillsClient.size();
		// More pages are flagged only when the list holds more rows than the page size.
		// processBillsRetention drops the rows beyond that size.
		if(count>nporpagina){
			tablaFacturaRetencion.setHasMorePages("1");
		}else{
			tablaFacturaRetencion.setHasMorePages("0");
		}
		
		processBillsRetention(pDetail, listBillsClient, 
				tablaFacturaRetencion, 
				ctipocontribuyente_agente, 
				ctipocontribuyente_sujeto, nporpagina);
		
		return pDetail;
	}
	
	@SuppressWarnings("unchecked")
	public List<Object[]> obtainBillsClient(Integer company, 
			String ccuenta_cliente, Integer pactual, Integer nporpagina, String numerodocumento) 
			throws Exception {

		UtilHB utilhb = new UtilHB();

		utilhb.setSentence(HQL_OBTAINBILLS);
		
		// Paging applies only when both values are positive; otherwise every matching bill is
		// returned. Page 1 leaves the page unset and keeps the default start.
		if(pactual != null && nporpagina != null 
				&& pactual > 0 && nporpagina > 0){
			if(pactual > 1){
				utilhb.setPage(pactual);
			}
			utilhb.setRecordperpage(nporpagina);	
		}
				
		utilhb.setInteger("vcompany", company);
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setString("vccuenta_cliente", ccuenta_cliente);
		utilhb.setString("vnumerodocumento", numerodocumento);
		// Only bills in NORMAL status are listed.
		utilhb.setString("vcestatusdocumento", InventoryStatusType.NORMAL.getStatus());
		
		return utilhb.getList(false);
	}

	private void processBillsRetention(Detail pDetail, 
			List<Object[]> listBillsClient, 
			Table tablaFacturaRetencion, 
			Integer ctipocontribuyente_agente, 
			Integer ctipocontribuyente_sujeto, Integer nporpagina) throws Exception {
		// Cleared before refilling so records from an earlier request do not remain.
		tablaFacturaRetencion.clearRecords();
		Integer record = 0;
		
		for (Object data[] : listBillsClient) {
			// Caps the records at the page size. Records are numbered from 0 in list order.
			if(record<nporpagina){		
				String numerodocumento = (String) data[0];
				String cperiodo = (String) data[1];
				Date ffactura = (Date) data[2];
				BigDecimal total_factura = (BigDecimal) data[3];
				BigDecimal valorRI = BigDecimal.ZERO;
				BigDecimal valorRF = BigDecimal.ZERO;
				//6)Obteniendo el detalle de la factura
				List<Object[]> listDetailBills = obtainDetailBills(pDetail.getCompany(), 
						numerodocumento, cperiodo);
				// A bill with no detail lines keeps RI and RF at zero.
				for (Object dataDetail[] : listDetailBills) {
					String ccuenta_inventario = (String) dataDetail[0];
					BigDecimal total_item = (BigDecimal) dataDetail[1];	
					//6.2) Para obtener los datos del item
					//ctipoItem y ctarifa_iva
					TcountInveKey tcuentainventarioKey = 
							new TcountInveKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, 
											  pDetail.getCompany(), 
											  ccuenta_inventario);				
					TcountInve tcuentainventario = (TcountInve) Helper
							.getBean(TcountInve.class, tcuentainventarioKey);
					String ctipo_item = tcuentainventario.getCtipoitem();
					String ctarifa_iva = tcuentainventario.getCtarifaiva(); //Tarifa del iva
										
					//6.3) obteniendo el porcentaje del iva
					TrateIvaKey tivaKey = new TrateIvaKey(ctarifa_iva, 
							ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					TrateIva tiva = (TrateIva) Helper.getBean(TrateIva.class, tivaKey);
					
					// The rate is a whole percentage: 200.00 at 12 gives 200.00 × 0.12 = 24.0000.
					// Dividing by 100 always terminates, so the divide without a MathContext
					// cannot throw.
					BigDecimal porcentajeIva = tiva.getPorcentajetarifaiva();
					
					//6.4) Calculando el valor del iva
					//totalDetalle * (valorIva / 100)
					BigDecimal valor_iva_item = total_item.multiply(
							porcentajeIva.divide(new BigDecimal(100)));
					
					// Each line's RI and RF depend on both contributor types, the item type, the
					// VAT rate code, the line total and its VAT. They are accumulated into the
					// bill totals.
					ItemsRetention itemRetenciones = new ItemsRetention();
					itemRetenciones.setData(pDetail.getCompany(), 
							ctipocontribuyente_agente, 
							ctipocontribuyente_sujeto, 
							ctipo_item, ctarifa_iva, 
							total_item, 
							valor_iva_item);
					valorRI = valorRI.add(itemRetenciones.getValorRI());
					valorRF = valorRF.add(itemRetenciones.getValorRF());
				}
			
				//7) Llenando la tabla TFacturaRetencion
				Record rfactura = new Record(record++);
				rfactura.findFieldByNameCreate("NUMERODOCUMENTO").setValue(numerodocumento);
				rfactura.findFieldByNameCreate("CPERIODO").setValue(cperiodo);
				rfactura.findFieldByNameCreate("FFACTURA").setValue(ffactura);
				rfactura.findFieldByNameCreate("TOTAL_FACTURA").setValue(total_factura);
				rfactura.findFieldByNameCreate("VALORRI").setValue(valorRI);
				rfactura.findFieldByNameCreate("VALORRF").setValue(valorRF);

				tablaFacturaRetencion.addRecord(rfactura);
			}
		}		
		
	}
	
	public BigDecimal valorRI(){
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public List<Object[]> obtainDetailBills(Integer company, 
			String numerodocumento, String cperiodo) throws Exception {

		UtilHB utilhb = new UtilHB();

		utilhb.setSentence(HQL_DETAILBILLS);
		utilhb.setInteger("vcompany", company);
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setString("vnumerodocumento", numerodocumento);
		utilhb.setString("vcperiodo", cperiodo);		
		return utilhb.getList(false);
	}
}
