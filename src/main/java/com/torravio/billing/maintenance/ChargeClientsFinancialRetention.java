/*
 * Posts withholding (retention) charges against a client account, derived from the invoices listed
 * in the TRETENCION table of the incoming detail. executeNormal reads the client's taxpayer type
 * and loads each invoice's line items through obtainDetailBills. For each item it looks up the
 * item type and IVA rate and builds an ItemsRetention, which yields the RF and RI concept codes.
 * The concept selects a rubro through obtenerNumeroRubro, and financialCharge adds the invoice's
 * RF or RI value to one shared FinancialRequest. A FinancialTransaction is built from that request
 * only if some charge was added, while executeReverse rebuilds the request from the detail when
 * FINANCIAL_REVERSE is "1".
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.billing.accCli.TaccountClient;
import com.torravio.hb.persistence.billing.accCli.TaccountClientKey;
import com.torravio.hb.persistence.inventory.couIn.TcountInve;
import com.torravio.hb.persistence.inventory.couIn.TcountInveKey;
import com.torravio.hb.persistence.tax.rateIva.TrateIva;
import com.torravio.hb.persistence.tax.rateIva.TrateIvaKey;
import com.torravio.inventory.ItemsRetention;
import com.torravio.inventory.helper.ItemsHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.List;

public class ChargeClientsFinancialRetention extends MaintenanceCommand {

	@SuppressWarnings("unchecked")
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		// Filled from the financial configuration's localCurrency key before any charge is built,
		// and the same currency is used for every item.
		String moneda = null; 
		Integer company = pDetail.getCompany(); 
		Integer csucursal= pDetail.getOriginBranch();	    
	    String cuenta_cliente = pDetail.findFieldByName("CCUENTA_CLIENTE").getStringValue();     
	    String nombrecliente=  pDetail.findFieldByNameCreate("DCUENTA_CLIENTE").getStringValue();
	    String numberDocument = pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
	    String observaciones= pDetail.findFieldByNameCreate("OBSERVACIONES").getStringValue();
	    
	    // parametros del agente de retencion - transmitter
    	Integer ctipocontribuyente_agente = Integer.parseInt(ParameterHelper.getInstance().obtainParameterText("CIATIPOCONTRIBUYENTE", pDetail.getCompany()));
    	
    	// numero de id del tipo de contribuyente (sujeto)
    	Integer ctipocontribuyente_sujeto = null;
	    // se obtiene la cuenta del cliente
    	TaccountClientKey tcuentaClienteKey =new TaccountClientKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,company,cuenta_cliente);
		// When the client account is not found, ctipocontribuyente_sujeto stays null and that null
		// is passed on to ItemsRetention.setData for every item.
		TaccountClient tcuentaCliente=(TaccountClient) Helper.getBean(TaccountClient.class,tcuentaClienteKey);
		if(tcuentaCliente!=null){
			ctipocontribuyente_sujeto= tcuentaCliente.getCtipocontribuyente();
		}
	    
		// obtenemos la moneda
		moneda = PropertiesHandler.getConfig("financial").getString("localCurrency");
		
		// The request takes its base data from the detail, and the document number doubles as the
		// accounting number.
		FinancialRequest financial = pDetail.toFinancialRequest();
		financial.setAccountinNumber(numberDocument);
		financial.setDocument(numberDocument);
		financial.setDescription("/"+nombrecliente+" - "+observaciones); //quema obtener parametro
		// Items are cleared so the request holds only the charges added in the loop below, which
		// the emptiness check before the transaction depends on.
		financial.cleanItems();

		//Leo la tabla de las retenciones
		Table tableDetail = pDetail.findTableByName("TRETENCION");
		
		//Recorro y obtengo los items de cada factura
		for (Record data : tableDetail.getRecords()) { //varias facturas	
			String numerofactura = (String) data.findFieldByName("NUMERODOCUMENTO").getValue();
			String periodofactura =(String) data.findFieldByName("CPERIODO").getValue(); 
			
			List<Object[]> listItems = obtainDetailBills(pDetail.getCompany(),numerofactura,periodofactura); // Se obtienen los items de la factura con su valor total
			// These flags are reset for each invoice record, so every invoice can receive at most
			// one RF charge and one RI charge, however many line items it has.
			boolean cargadoRF = false, cargadoRI = false; // los valores RF y RI son de toda la factura: se cargan una sola vez
			
			for(Object[] dataItems : listItems){				
				String ccuenta_inventario = (String)dataItems[0];		
				BigDecimal total_item	= (BigDecimal) dataItems[1];
				
				
				//Obtenemos el tipo y tarifa iva de cada item
				TcountInveKey tcuentainventarioKey = new TcountInveKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail.getCompany(), ccuenta_inventario);
				TcountInve tcuentainventario = (TcountInve) Helper.getBean(TcountInve.class, tcuentainventarioKey);
				
				String ctipo_item = tcuentainventario.getCtipoitem(); //Tipo Item
				String ctarifa_iva = tcuentainventario.getCtarifaiva();// Codigo IVA
				 
				TrateIvaKey tivaKey = new TrateIvaKey(ctarifa_iva, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				TrateIva tiva = (TrateIva) Helper.getBean(TrateIva.class, tivaKey);
				BigDecimal porcentajeIva = tiva.getPorcentajetarifaiva(); //Porcentaje iva
				// The division by 100 always terminates, so BigDecimal raises no
				// ArithmeticException here; for example, a total of 100 at a rate of 12 gives 100
				// × 0.12 = 12.00.
				BigDecimal valor_iva_item = total_item.multiply(porcentajeIva.divide(new BigDecimal(100)));				
								
				// Creo el objeto nuevo con todos los datos ya lleno
				ItemsRetention itemRetenciones = new ItemsRetention();
				itemRetenciones.setData(pDetail.getCompany(), ctipocontribuyente_agente, ctipocontribuyente_sujeto, ctipo_item,
						ctarifa_iva, total_item, valor_iva_item);
				
				//obtengo el valor RI y RF
				BigDecimal valorRI = data.findFieldByName("VALORRI").getBigDecimalValue();
				BigDecimal valorRF = data.findFieldByName("VALORRF").getBigDecimalValue();
				
				//Obtengo el concepto que corresponde
				String conceptoRI = itemRetenciones.getConceptoRI();
				String conceptoRF = itemRetenciones.getConceptoRF();
				
				// The three RF lists map to CONDICIONC, CONDICIOND and CONDICIONE, and each test
				// also checks cargadoRF, so the first item whose concept is listed decides the RF
				// charge. A concept in none of the lists charges nothing for that item, but a
				// later item of the same invoice can still match.
				Integer rubro = null;
				//Depende la condicion se carga a diferentes rubros
				if (!cargadoRF && ("309".equals(conceptoRF) || "310".equals(conceptoRF) || "312".equals(conceptoRF)
						|| "312A".equals(conceptoRF) || "319".equals(conceptoRF) || "334".equals(conceptoRF)
						|| "343A".equals(conceptoRF) ||"343B".equals(conceptoRF))) {

					// Obtengo el numero de rubro al cual voy a cargar
					rubro = obtenerNumeroRubro(pDetail, csucursal, "CONDICIONC");					
					financialCharge(financial, rubro, company, cuenta_cliente, valorRF, moneda);
					cargadoRF = true;

				}
				if (!cargadoRF && ("307".equals(conceptoRF) || "311".equals(conceptoRF) || "323".equals(conceptoRF)
						|| "338".equals(conceptoRF) || "340".equals(conceptoRF) || "341".equals(conceptoRF)
								|| "342".equals(conceptoRF) || "344".equals(conceptoRF) || "344A".equals(conceptoRF))) {

					// Obtengo el numero de rubro al cual voy a cargar
					rubro = obtenerNumeroRubro(pDetail, csucursal, "CONDICIOND");					
					financialCharge(financial, rubro, company, cuenta_cliente, valorRF, moneda);
					cargadoRF = true;

				}
				if (!cargadoRF && ("304".equals(conceptoRF) || "304A".equals(conceptoRF) || "304B".equals(conceptoRF)
						|| "304C".equals(conceptoRF) || "304D".equals(conceptoRF) || "304E".equals(conceptoRF)
								|| "314A".equals(conceptoRF) || "314B".equals(conceptoRF) || "314C".equals(conceptoRF)
										|| "314D".equals(conceptoRF) || "320".equals(conceptoRF))) {

					// Obtengo el numero de rubro al cual voy a cargar
					rubro = obtenerNumeroRubro(pDetail, csucursal, "CONDICIONE");					
				financialCharge(financial, rubro, company, cuenta_cliente, valorRF, moneda);
				cargadoRF = true;
				}							
				// A positive RI value with no RI concept stops the whole run before the
				// transaction is built, discarding the charges already added to the request.
				if(conceptoRI.equals("") && valorRI.compareTo(BigDecimal.ZERO)>0){
					throw new TorravioException("TORRAVIO", "EL VALOR DEL IVA NO DEBE SER MAYOR A CERO",
							new Object[] {});
				}
				// Concept "10" charges to CONDICIONA and concept "5" to CONDICIONB; any other RI
				// concept adds no RI charge.
				if(!cargadoRI && "10".equals(conceptoRI)){
					// Obtengo el numero de rubro al cual voy a cargar
					rubro = obtenerNumeroRubro(pDetail, csucursal, "CONDICIONA");
				
					financialCharge(financial, rubro, company, cuenta_cliente, valorRI, moneda);
					cargadoRI = true;
					 
				}
				if(!cargadoRI && "5".equals(conceptoRI)){
					// Obtengo el numero de rubro al cual voy a cargar
					rubro = obtenerNumeroRubro(pDetail, csucursal, "CONDICIONB");
					
					financialCharge(financial, rubro, company, cuenta_cliente, valorRI, moneda);
					cargadoRI = true;
					
				}		
						
			} // items
		}//facturas
	    
		// realizo la transaccion financiera si hay items registrados
	    if (!financial.getItems().isEmpty()) {	            
	        new FinancialTransaction(financial);
	    }			
		return pDetail;
	}	

	// se carga el valor al rubro indicado y al rubro siguiente
	private void financialCharge(FinancialRequest financial, Integer rubro, Integer company, String cuenta_cliente,
			BigDecimal valorcobro, String moneda) throws Exception {
		ItemRequest rubroA = new ItemRequest(rubro, company,cuenta_cliente, 0, valorcobro,	moneda);
		rubroA.setRepeating(true);
	    financial.addItem(rubroA);
	    
	    ItemRequest rubroB = new ItemRequest(rubro+1, company,cuenta_cliente, 0, valorcobro,	moneda);
	    rubroB.setRepeating(true);
	    financial.addItem(rubroB);
	}	

	/**
	 * Returns one row per invoice line, holding the inventory account and the line total, quantity
	 * × unit price − discount. A null discount counts as zero, so 3 × 10.00 with no discount gives
	 * 30.00. Only rows whose fhasta equals the default expiry timestamp are read.
	 */
	public List<Object[]> obtainDetailBills(Integer company,String numerofactura,String periodofactura) throws Exception {
		UtilHB utilhb=new UtilHB();
    	utilhb.setSentence("select d.pk.ccuenta,(d.cantidad * d.preciounitario) - NVL(d.descuento, 0) as total from com.torravio.hb.persistence.billing.dBill.TdBill d "+
    			"where d.pk.cpersona_compania = :vcompany and d.pk.fhasta = :vfhasta "+
				"and d.pk.numerodocumento = :vnumerodocumento and d.pk.cperiodo = :vcperiodo");
    	utilhb.setInteger("vcompany", company);
    	utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilhb.setString("vnumerodocumento", numerofactura);
        utilhb.setString("vcperiodo", periodofactura);        
    	
        return utilhb.getList(false);
	}
	
	 @SuppressWarnings("rawtypes")
		private Integer obtenerNumeroRubro(Detail pDetail, Integer csucursal, String condicion) {

		// Rubros are looked up by company, subsystem, transaction, condition name and the branch
		// code as text.
		List listData = ItemsHelper.getInstance().getListRubrosCondition(pDetail.getCompany(),
				pDetail.getSubsystem(), pDetail.getTransaction(), condicion, csucursal.toString()); 

		System.out.println("pDetail.getSubsystem()" + pDetail.getSubsystem());
		System.out.println("pDetail.getTransaction() " + pDetail.getTransaction());
		System.out.println("condicion " + condicion);
		System.out.println("csucursal.toString() " + csucursal.toString());
								
			 // With several matches the last one wins: a list of [20, 30] returns 30. An empty
			 // list raises an error naming the branch.
			 if(listData.size() > 0) {
				 Integer i=0;
				 Integer numeroRubro =null;
				 // se queda con el ultimo rubro de la lista
				 while(i < listData.size()){
					 numeroRubro = BeanManager.convertObject(listData.get(i), Integer.class);																									
					 i++;
				 }
				 return numeroRubro;
				 
			 }else {
				 throw new TorravioException("TORRAVIO", "RUBROS NO DEFINIDOS PARA LA SUCURSAL {0} EN LA TABLA TRUBROSCRITERIOS",
							new Object[] { csucursal });
			 }
		} 
 @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Any value other than "1", including a missing field, leaves the reversal with no
        // financial effect and returns the detail unchanged.
        String financial_reverse = pDetail.findFieldByNameCreate("FINANCIAL_REVERSE").getStringValue();
        if ("1".equals(financial_reverse)) {
            FinancialRequest financial = pDetail.toFinancialRequest();
            new FinancialTransaction(financial);
        }
        return pDetail;
    }

}
