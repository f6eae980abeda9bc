/*
 * Prepares invoice rows before they are saved. It finds a frequency code for the day count in
 * FRECUENCIA, and when that day count is new it creates the frequency record and its "N DIAS"
 * description. It then gathers the order's discount and customer profile, the current VAT rate and
 * the shipment registration date, and writes them onto every record of the "tcfac1" table. The
 * frequency step must come first because its code is written into each row. executeReverse leaves
 * the detail unchanged.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.billing.accCli.TaccountClient;
import com.torravio.hb.persistence.billing.accCli.TaccountClientKey;
import com.torravio.hb.persistence.billing.cOrd.TcOrder;
import com.torravio.hb.persistence.billing.cOrd.TcOrderKey;
import com.torravio.hb.persistence.billing.cOrd.Tcshipment;
import com.torravio.hb.persistence.billing.cOrd.TcshipmentKey;
import com.torravio.hb.persistence.gene.Tfrecuency;
import com.torravio.hb.persistence.gene.TfrecuencyKey;
import com.torravio.hb.persistence.gene.Tfrecuencyid;
import com.torravio.hb.persistence.tax.rateIva.TrateIva;
import com.torravio.hb.persistence.tax.rateIva.TrateIvaKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 *
 * Ingreso de factura
 */
public class UpdateInvoiceFrequencies extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// Starts with the next free code so that a new day count gets one; the loop below replaces
		// it when that day count already exists.
		Integer cfrecuencia=this.getSequence();
		Integer numerodias=pDetail.findFieldByNameCreate("FRECUENCIA").getIntegerValue();
		
		// Each returned row holds the code and day count of an existing frequency. The loop keeps
		// the last row, so with rows (3,30) and (7,30) the code becomes 7. With no rows the
		// sequence value stands.
		List<Object[]> listData=getListData(numerodias);
		for(Object[] data:listData){
			BigDecimal frecuencia=(BigDecimal)data[0];
			BigDecimal dias=(BigDecimal)data[1];
			cfrecuencia=frecuencia.intValue();
			numerodias=dias.intValue();
		}
		// A record is created only for a code not yet stored, which after the loop means the day
		// count was new. Example: FRECUENCIA 30, no match and highest code 4 gives code 5, saved
		// with 30 days and the description "30 DIAS" in the request language.
		Tfrecuencyid tfrecuenciasid=(Tfrecuencyid)Helper.getBean(Tfrecuencyid.class, cfrecuencia);
		if(tfrecuenciasid==null) {
			Tfrecuencyid tfrecuenciasidNew=new Tfrecuencyid(cfrecuencia,numerodias);
		    Helper.save(tfrecuenciasidNew);
		    TfrecuencyKey tfrecuenciasKey=new TfrecuencyKey(pDetail.getLanguage(),cfrecuencia,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		    Tfrecuency tfrecuencias=(Tfrecuency)Helper.getBean(Tfrecuency.class,tfrecuenciasKey);
		    if(tfrecuencias==null) {
		    	Tfrecuency tfrecuenciasNew=new Tfrecuency(tfrecuenciasKey,ApplicationDates.getDBTimestamp(),numerodias.toString()+" DIAS");
		    	Helper.save(tfrecuenciasNew);
		    }
		}
		String listaprecios_pedido=pDetail.findFieldByNameCreate("LISTAPRECIOS_PEDIDO").getStringValue();
		String numero_documento_pedido=pDetail.findFieldByNameCreate("P_NUMERODOCUMENTO").getStringValue();
		String cperiodo_pedido=pDetail.findFieldByNameCreate("P_CPERIODO").getStringValue();
				
		//porcentajedescuento
		BigDecimal porcentajedescuento=BigDecimal.ZERO;
		String cperfilcliente=null;
		TcOrderKey tcOrderKey=new TcOrderKey(pDetail.getCompany(),numero_documento_pedido,cperiodo_pedido,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		TcOrder tcOrder=(TcOrder)Helper.getBean(TcOrder.class, tcOrderKey);
		if(tcOrder!=null) {
			porcentajedescuento=tcOrder.getPorcentajedescuento();
			cperfilcliente=tcOrder.getCperfilcliente();
		}
		// "NO" marks an invoice tied to an order. "PL" is set when no order document number is
		// given, and the customer profile then comes from the client account in CCUENTA_CLIENTE,
		// replacing the order's profile when that account exists.
		String usofactura="NO";
		if(numero_documento_pedido==null) {
			usofactura="PL";
			String ccuenta_cliente=pDetail.findFieldByNameCreate("CCUENTA_CLIENTE").getStringValue();
			TaccountClientKey taccountClientKey=new TaccountClientKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,pDetail.getCompany(),ccuenta_cliente);
			TaccountClient taccountClient=(TaccountClient)Helper.getBean(TaccountClient.class, taccountClientKey);
			if(taccountClient!=null) {
				cperfilcliente=taccountClient.getCperfilcliente();
			}
		}
		//ctarifaiva
		String ctarifaiva=ParameterHelper.getInstance().obtainParameterText("PORCENTAJEIVAACTUAL",pDetail.getCompany());
		BigDecimal porcentajetarifaiva=BigDecimal.ZERO;
		TrateIvaKey trateIvaKey=new TrateIvaKey(ctarifaiva, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		TrateIva trateIva=(TrateIva)Helper.getBean(TrateIva.class, trateIvaKey);
		if(trateIva!=null) {
			porcentajetarifaiva=trateIva.getPorcentajetarifaiva();
		}
		
	    String numerodocumento_embarque=pDetail.findFieldByNameCreate("EM_NUMERODOCUMENTO").getStringValue();
	    String cperiodo_embarque=pDetail.findFieldByNameCreate("EM_CPERIODO").getStringValue();
	    TcshipmentKey tcshipmentKey=new TcshipmentKey(pDetail.getCompany(),numerodocumento_embarque,cperiodo_embarque,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	    Tcshipment tcshipment=(Tcshipment)Helper.getBean(Tcshipment.class,tcshipmentKey);
	    // Stays null when the shipment is not found, and is then written as null to every row.
	    Date fregistro_embarque=null;
	    if(tcshipment!=null) {
	    	fregistro_embarque=tcshipment.getFregistro();
	    }
		Table tableDetail=pDetail.findTableByAlias("tcfac1");
		for(Record data:tableDetail.getRecords()) {
			String numerodocumento=data.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
			BigDecimal tottarifaiva=data.findFieldByNameCreate("TOTTARIFAIVA").getBigDecimalValue();
			String ctarifaiva_registro=ctarifaiva;
			BigDecimal porcentajetarifaiva_registro=porcentajetarifaiva;
			// Rows with a zero VAT-taxed total get rate code "0" and percentage zero. Per-row
			// copies are used so the shared rate values stay intact for the next rows.
			if(tottarifaiva.compareTo(BigDecimal.ZERO)==0) {
				ctarifaiva_registro="0";
				porcentajetarifaiva_registro=BigDecimal.ZERO;
			}
			// Drops the first three characters, so "001000123" becomes "000123"; the number must
			// have at least three characters.
			String numerodocumento_preimpreso=numerodocumento.substring(3, numerodocumento.length());
			data.findFieldByNameCreate("CFRECUENCIA").setValue(cfrecuencia);
			data.findFieldByNameCreate("CTIPOPRECIO").setValue(listaprecios_pedido);
			data.findFieldByNameCreate("NUMERODOCUMENTO_PREIMPRESO").setValue(numerodocumento_preimpreso);
			data.findFieldByNameCreate("NUMERODOCUMENTO_PEDIDO").setValue(numero_documento_pedido);
			data.findFieldByNameCreate("CPERIODO_PEDIDO").setValue(cperiodo_pedido);
			data.findFieldByNameCreate("PORCENTAJEDESCUENTO").setValue(porcentajedescuento);
			data.findFieldByNameCreate("CPERFILCLIENTE").setValue(cperfilcliente);
			data.findFieldByNameCreate("CTARIFAIVA").setValue(ctarifaiva_registro);
			data.findFieldByNameCreate("PORCENTAJETARIFAIVA").setValue(porcentajetarifaiva_registro);
			data.findFieldByNameCreate("FEMBARQUE").setValue(fregistro_embarque);
			data.findFieldByNameCreate("USOFACTURA").setValue(usofactura);
		}
		
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
	/**
	 * Lists existing frequencies with the given day count. The {0,number,#} pattern prints the
	 * integer without grouping separators, so 1500 becomes "1500", not "1,500".
	 */
	private List<Object[]> getListData(Integer numerodias){
		SQLQuery sqlQuery = Helper.getSession().createSQLQuery(
                MessageFormat.format("select f.cfrecuencia,f.numerodias from tfrecuenciasid f where f.numerodias = {0,number,#}",numerodias));
        return sqlQuery.list();
	}
	
	private Integer getSequence(){
		 // Takes the highest code plus one; on an empty table max is null and the method returns
		 // 1.
		 SQLQuery sQLQuery= Helper.getSession().createSQLQuery("select max(cfrecuencia)+1 from tfrecuenciasid f");
		 BigDecimal sequence=(BigDecimal)sQLQuery.list().get(0);
		 return sequence==null?1:sequence.intValue();
	}
}
