/*
 * Moves clients from one salesperson account to another. When CAMBIARTODOS is "0", every current
 * client whose salesperson is CCUENTAVENDEDORORIGEN is reassigned to CCUENTAVENDEDORDESTINO, one
 * account at a time. Any other value leaves the data untouched, and executeReverse returns the
 * detail unchanged.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.billing.accCli.TaccountClient;
import com.torravio.hb.persistence.billing.accCli.TaccountClientKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

/**
 * Mantenimiento para actualizar vendedor a los clientes
 * 
 *
 */
public class UpdateSalesPerson extends MaintenanceCommand{
	
	private static final String CCUENTAVENDEDORDESTINO = "CCUENTAVENDEDORDESTINO";
	private static final String CCUENTAVENDEDORORIGEN ="CCUENTAVENDEDORORIGEN";
	private static final String CAMBIARTODOS="CAMBIARTODOS";
	
	/**
	 * Selects only account codes, so each list element is a String. Matching on fhasta limits it
	 * to current client records.
	 */
	private static final String HQL_CLIENTES = "select t.pk.ccuenta from TaccountClient t where " +
			"t.ccuenta_vendedor=:vvendedor and t.pk.fhasta =:vfhasta";
	
	public Detail executeNormal(Detail pDetail) throws Exception {
		// Any value other than "0" skips the reassignment entirely.
		if("0".equals(pDetail.findFieldByName(CAMBIARTODOS).getStringValue()))
			this.processTransactionSales(pDetail);
		return pDetail;
	}
	
	private void processTransactionSales(Detail pDetail)throws Exception{
		// The detail's tables are removed first; the reassignment reads only the two salesperson
		// account fields.
		pDetail.removeTables();
		Integer company=pDetail.getCompany();
		String cuentaVendedorDestino=pDetail.findFieldByName(CCUENTAVENDEDORDESTINO).getStringValue();
		String cuentaVendedorOrigen=pDetail.findFieldByName(CCUENTAVENDEDORORIGEN).getStringValue();
		List<Object> listClients=this.listClients(cuentaVendedorOrigen);
		for(Object data:listClients){
			String ccuenta=(String)data;
			this.updateSalesPerson(company,ccuenta,cuentaVendedorDestino);
		}
	}
	
	/**
	 * Reloads each client by company, account and expiry timestamp and updates only that row. A
	 * client missing at that point is skipped.
	 */
	public void updateSalesPerson(Integer company,String ccuenta,String ccuentadestino) throws Exception{
		TaccountClientKey taccountclientkey=new TaccountClientKey(ApplicationDates.getDefaultExpiryTimestamp(),company,ccuenta);
	    TaccountClient taccountclient=(TaccountClient)Helper.getBean(TaccountClient.class, taccountclientkey);
	    if(taccountclient!=null){
	    	taccountclient.setCcuenta_vendedor(ccuentadestino);
	    	Helper.update(taccountclient);
	    }
	}
	
	/**
	 * Returns the account codes of all current clients assigned to the given salesperson account.
	 */
	public List<Object> listClients(String ccuentaVendedor)throws Exception{
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_CLIENTES);
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setString("vvendedor", ccuentaVendedor);
		return utilhb.getList(false);
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
