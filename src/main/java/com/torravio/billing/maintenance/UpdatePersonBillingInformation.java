/*
 * Fills in billing contact data for a person found by the identification number in ID. The current
 * home address and email records take DIRECCION and CORREOELEC only where their address is still
 * empty. The current phone record holding the placeholder number takes TELEFONO. Each update
 * happens only when its record is found, and the changes are flushed at the end; executeReverse
 * leaves the detail unchanged.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.Ttelephoneperson;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Mantenimiento de imformacion de factura para actualizar informacion de direcciones y telefonos
 * 
 */
public class UpdatePersonBillingInformation extends MaintenanceCommand {
	
	/**
	 * Each query matches only current records, whose fhasta equals the default expiry timestamp.
	 * The address query also requires an empty address, so a stored address is never overwritten.
	 */
	private static final String HQL_PERSON = "from com.torravio.hb.persistence.person.Tperson p where p.pk.fhasta=:expireDate and p.identificacion=:id";
	private static final String HQL_ADDRESS = "from com.torravio.hb.persistence.person.Taddressperson p where p.pk.cpersona=:cperson and p.pk.fhasta=:expireDate and p.ctipodireccion=:type and p.direccion is null";
	private static final String HQL_PHONE = "from com.torravio.hb.persistence.person.Ttelephoneperson p where p.pk.cpersona=:cperson and p.pk.fhasta=:expireDate and p.numerotelefono=:genericNumber";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		String id=pDetail.findFieldByNameCreate("ID").getStringValue();
		String address=pDetail.findFieldByNameCreate("DIRECCION").getStringValue();
		String emailAddress=pDetail.findFieldByNameCreate("CORREOELEC").getStringValue();
		String phoneNumber=pDetail.findFieldByNameCreate("TELEFONO").getStringValue();
		
		UtilHB utilHB= new UtilHB(HQL_PERSON);
		utilHB.setTimestamp("expireDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setString("id", id);
		Tperson tperson=(Tperson)utilHB.getObject();
		// Without a current person there is nothing to update, so the detail is returned as
		// received.
		if(tperson==null){
			return pDetail;
		}
		Integer cperson=tperson.getPk().getCpersona();
		
		// Actualizar direccion de vivienda
		utilHB = new UtilHB(HQL_ADDRESS);
		utilHB.setInteger("cperson", cperson);
		utilHB.setTimestamp("expireDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// "HA" selects the home address record of this person.
		utilHB.setString("type", "HA");
		Taddressperson taddressperson=(Taddressperson) utilHB.getObject();
		if(taddressperson!=null){
			taddressperson.setDireccion(address);
			Helper.saveOrUpdate(taddressperson);
		}
		
		// Actualizar direccion de correo electronico
		utilHB = new UtilHB(HQL_ADDRESS);
		utilHB.setInteger("cperson", cperson);
		utilHB.setTimestamp("expireDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// The same query with type "CE" selects the email address record, which is likewise filled
		// only while empty.
		utilHB.setString("type", "CE");
		taddressperson=(Taddressperson) utilHB.getObject();
		if(taddressperson!=null){
			taddressperson.setDireccion(emailAddress);
			Helper.saveOrUpdate(taddressperson);
		}
		
		// Actualizar telefono generico
		utilHB = new UtilHB(HQL_PHONE);
		utilHB.setInteger("cperson", cperson);
		utilHB.setTimestamp("expireDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// Only a phone still holding the generic number "00000000" is replaced, so a real number
		// already stored is kept.
		utilHB.setString("genericNumber", "00000000");
		Ttelephoneperson ttelephoneperson=(Ttelephoneperson) utilHB.getObject();
		if(ttelephoneperson!=null){
			ttelephoneperson.setNumerotelefono(phoneNumber);
			Helper.saveOrUpdate(ttelephoneperson);
		}

		// Flushes the pending saves before the detail is returned.
		Helper.flushTransaction();
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
