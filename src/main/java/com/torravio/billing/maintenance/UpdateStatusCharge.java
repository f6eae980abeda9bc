package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.billing.cChar.TcCharge;
import com.torravio.hb.persistence.billing.cChar.TcChargeKey;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

/**
 * Approves, in bulk, the charges of one collector that have a given status.
 */
public class UpdateStatusCharge extends MaintenanceCommand{
	
	/**
	 * The period is not a filter here; it is applied only in the key lookup for each charge.
	 */
	private static final String HQL_COBROS="select c.pk.numerodocumento from com.torravio.hb.persistence.billing.cChar.TcCharge c where c.pk.fhasta=:vfhasta"
            + " and c.cusuario_cobrador = :vcusuario_cobrador and c.pk.cpersona_compania = :vcompany and c.cestatusdocumento=:vcestatusdocumento ";

	public Detail executeNormal(Detail pDetail) throws Exception {
		Integer company=pDetail.getCompany();
		String user=pDetail.findFieldByNameCreate("CUSUARIO_COBRO").getStringValue();
		String period=pDetail.findFieldByNameCreate("CPERIODO_COBRO").getStringValue();
		String cestatusdocument=pDetail.findFieldByNameCreate("CESTATUS_COBRO").getStringValue();
		// A charge number found here that has no row in the CPERIODO_COBRO period is skipped
		// during the update.
		List<Object> listCharge=this.listCharges(company,user,cestatusdocument);
		this.processlistCharge(pDetail, listCharge,company,period);
		return pDetail;
	}
	
	public List<Object> listCharges(Integer company,String user,String cestatusdocument) throws Exception{
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_COBROS);
		utilhb.setInteger("vcompany",company);
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setString("vcusuario_cobrador", user);
        utilhb.setString("vcestatusdocumento",cestatusdocument);
        return utilhb.getList(false);
	}
	
	public void processlistCharge(Detail pDetail,List<Object> listCharge,Integer company,String period) throws Exception{
		for(Object data:listCharge){
			String numero_cobro=(String) data;
			this.updateStatusCharge(company, numero_cobro,period);
		}
	}
	
	/**
	 * Sets the charge to APPROVED whatever status it was selected by; a missing charge is ignored.
	 */
	public void updateStatusCharge(Integer company,String numero_cobro, String period) throws Exception{
			TcChargeKey TcChargekey=new TcChargeKey(company,numero_cobro,period,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			TcCharge Tccharge = (TcCharge) Helper.getBean(TcCharge.class, TcChargekey);
			if(Tccharge!=null) {
				Tccharge.setCestatusdocumento(InventoryStatusType.APPROVED.getStatus());
				Helper.update(Tccharge);
			}	
	}
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
