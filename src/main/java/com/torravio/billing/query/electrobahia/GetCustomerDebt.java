/*
 * Flags whether a customer owes money on credit invoices. execute runs getDebt for the customer
 * account and company, then sets TIENEDEUDA to SI or NO on every record of the TESPECIAL table.
 */
package com.torravio.billing.query.electrobahia;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class GetCustomerDebt extends QueryCommand {

	/**
	 * Sums the unpaid amounts over quotas of the customer's CREDITO invoices, counting only quotas
	 * paid less than their value; e.g. a quota of 100 with 40 paid adds 60.
	 */
	private final String SQL_DEBT				= "SELECT SUM(VALORCUOTA)-SUM(PAGADOCUOTA) AS DEUDA FROM TDCUOTASFACTURA WHERE CPERSONA_COMPANIA=:vcompany AND NUMERODOCUMENTO IN (SELECT NUMERODOCUMENTO FROM TCFACTURA WHERE CPERSONA_COMPANIA=:vcompany AND FORMAPAGO='CREDITO' AND CCUENTA_CLIENTE=:vccuenta) AND PAGADOCUOTA<VALORCUOTA";
	
	@SuppressWarnings("rawtypes")
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		String ccuenta = BeanManager.convertObject(
				pDetail.findFieldByName("CCUENTA_CLIENTE").getValue(),String.class);
		List result = getDebt(ccuenta, pDetail.getCompany());
		Iterable<Record> records = pDetail.findTableByName("TESPECIAL").getRecords();
		// SUM over no matching quotas yields a single null row, which takes the NO branch, as does
		// any total of zero or below.
		if(result.size() > 0 && result.get(0) != null){
			double valor = Double.parseDouble(result.get(0).toString());
			if(valor > 0){
				for (Record rec : records){					
					rec.findFieldByName("TIENEDEUDA").setValue("SI");
				}
		    }else{
		    	for (Record rec : records){					
					rec.findFieldByName("TIENEDEUDA").setValue("NO");
				}
		    }
		}else{
			for (Record rec : records){					
				rec.findFieldByName("TIENEDEUDA").setValue("NO");
			}
		}
		
		return pDetail;
	}

	@SuppressWarnings("rawtypes")
	public List getDebt(String ccuenta, Integer company){
		SQLQuery qry = Helper.getSession().createSQLQuery(SQL_DEBT);
		qry.setString("vccuenta", ccuenta);
		qry.setInteger("vcompany", company);
		return qry.list();
	}

}
