/*
 * Checks an advance balance before it is used. When the ANTICIPO flag is "1", the document number,
 * branch and work point are read from the detail and the current balance is fetched by HQL. The
 * operation is rejected with ANT0010 if that balance is zero or smaller than the amount in
 * SALDOANTICIPO. Reversal does nothing.
 */
package com.torravio.billing.validate.virtualinfo;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

/**
 * Valida el saldo del NUMERODOCANTICIPO ingresado por el usuario y advierte si
 * no lo hay o si el valor usado es mayor al saldo del anticipo.
 * 
 */
public class SearchAnticipo extends MaintenanceCommand {
	/**
	 * Matches only the row whose fhasta equals the default expiry timestamp, keyed by document,
	 * company, branch, work point and period.
	 */
	private static final String HQL_SALDOANTICIPO = "select s.saldoanticipo from com.torravio.hb.persistence.billing.payment.Tadvancecustomers s "
			+ "where s.pk.numerodocumento= :vnumerodocumento and s.pk.cpersona_compania= :vcompania and s.csucursal= :vsucursal and"
			+ " s.cpuntotrabajo= :vpuntotrabajo and s.pk.fhasta= :vfhasta and s.pk.cperiodo= :vperiodo ";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		String anticipo = pDetail.findFieldByNameCreate("ANTICIPO")
				.getStringValue();
		// Any other value, including an empty field, skips the balance check and returns the
		// detail untouched.
		if ("1".equals(anticipo)) {

           this.processNormal(pDetail);
		}
		return pDetail;
	}

	public void processNormal(Detail pDetail) throws Exception{
		Integer company = pDetail.getCompany();
		String numerodoc_anticipo = pDetail
				.findFieldByNameCreate("NUMERODOCANTICIPO").getStringValue();
		BigDecimal valorusado = pDetail
				.findFieldByNameCreate("SALDOANTICIPO").getBigDecimalValue();
		String puntotrabajo = pDetail.findFieldByNameCreate("CPUNTOTRABAJO")
				.getStringValue();
		Integer sucursal = pDetail.findFieldByNameCreate("CSUCURSAL")
				.getIntegerValue();
		// The period passed to the query is the first four characters of the accounting date's
		// text form.
		String periodo = pDetail.getAccountingDate().toString().substring(0, 4);
		BigDecimal saldo = this.processNumberDocumentAnticipo(company, numerodoc_anticipo,
				periodo, puntotrabajo, sucursal);
		// A missing advance comes back as zero, so it is rejected here with the same no-balance
		// message.
		if (saldo.compareTo(BigDecimal.ZERO)==0) {
			throw new TorravioException("ANT0010", "NO TIENE SALDO CON EL ANTICIPO {0}",
					new Object[] { numerodoc_anticipo });
		}
		// Example: with a balance of 100, a requested value of 150 fails, while 100 passes because
		// equality is allowed.
		if (valorusado.compareTo(saldo)>0) {
			throw new TorravioException("ANT0010", "EL VALOR ES MAYOR AL SALDO DEL ANTICIPO {0}",
					new Object[] { numerodoc_anticipo });
		}

	}

	public BigDecimal processNumberDocumentAnticipo(Integer company, String numeroDocAnticipo,
			 String periodo, String puntotrabajo, Integer sucursal) {
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(SearchAnticipo.HQL_SALDOANTICIPO);
		utilhb.setInteger("vcompania", company);
		utilhb.setString("vnumerodocumento", numeroDocAnticipo);
		utilhb.setString("vperiodo", periodo);
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setString("vpuntotrabajo", puntotrabajo);
		utilhb.setInteger("vsucursal", sucursal);
		// getObject yields the single selected balance, or null when no advance matches.
		BigDecimal saldoAnticipo = (BigDecimal) utilhb.getObject();
		if (saldoAnticipo != null && saldoAnticipo.compareTo(BigDecimal.ZERO)==0) {
			return saldoAnticipo;
		} else {
			// Null is turned into ZERO so processNormal can compare the result without a null
			// check.
			return (saldoAnticipo == null) ? BigDecimal.ZERO : saldoAnticipo;
		}
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		// No reversal logic is needed, because the check writes nothing.
		return pDetail;
	}
}
