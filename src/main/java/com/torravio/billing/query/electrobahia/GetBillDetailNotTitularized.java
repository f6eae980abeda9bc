/*
 * Lists, for one invoice, the items whose invoiced quantity is not yet fully covered by
 * property-title documents. execute clears TDTITULOPROPIEDADDISP and runs the native query through
 * getNotTitularizedItems. It then adds one record for each item with a positive remaining
 * quantity, together with the item description.
 */
package com.torravio.billing.query.electrobahia;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.inventory.helper.ItemsHelper;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.SQLQuery;

public class GetBillDetailNotTitularized extends QueryCommand {

	/**
	 * Each row holds the invoiced quantity, the item account and the titled quantity summed per
	 * account over title documents linked to the invoice. The left joins keep items with no
	 * titles, and COALESCE turns their sum into 0. The FHASTA checks accept either the expiry
	 * timestamp or the null that a missing join row produces.
	 */
	private static final String SQL_NOTTITITEMS = "SELECT DISTINCT TDFAC.CANTIDAD,TDFAC.CCUENTA," +
			"            COALESCE(SUM(TDTIT.CANTIDAD)OVER(PARTITION BY TDTIT.CCUENTA),0) CANTIDADTITULARIZADA FROM TDFACTURA TDFAC " +
			"            LEFT OUTER JOIN TCTITULOPROPIEDAD TCTIT ON TDFAC.NUMERODOCUMENTO=TCTIT.NUMERODOCUMENTO_FACTURA " +
			"            LEFT OUTER JOIN TDTITULOPROPIEDAD TDTIT ON TCTIT.NUMERODOCUMENTO=TDTIT.NUMERODOCUMENTO AND TDTIT.CCUENTA=TDFAC.CCUENTA " +
			"             WHERE TDFAC.NUMERODOCUMENTO =:vnumerodocumento_factura " +
			"             AND TDFAC.FHASTA=:vfncfhasta " +
			"             AND (TCTIT.FHASTA=:vfncfhasta OR TCTIT.FHASTA IS NULL) " +
			"             AND (TDTIT.FHASTA=:vfncfhasta OR TDTIT.FHASTA IS NULL)";
	
	private static final String CCUENTA							= "CCUENTA";
	private static final String DESCCUENTA						= "DESCCUENTA";
	private static final String CANT_TIT						= "CANTIDADPORTITULARIZAR";
	private static final String NUMERODOC_FACTURA 				= "NUMERODOCUMENTO_FACTURA";
	private static final String TDTITULOPROPIEDAD 				= "TDTITULOPROPIEDADDISP";
	
	public Detail execute(Detail pDetail) throws Exception {
		String numDocFactura = pDetail.findFieldByNameCreate(NUMERODOC_FACTURA).getStringValue();
		// Cleared first so that records from an earlier run do not accumulate.
		pDetail.findTableByName(TDTITULOPROPIEDAD).clearRecords();
		List<Object[]> notTitQuantities = getNotTitularizedItems(numDocFactura);

		for (Object[] data : notTitQuantities) {
			BigDecimal cantidad 			= (BigDecimal)data[0];
			BigDecimal cantTitularizada		= (BigDecimal)data[2];
			// For example, 10 invoiced and 4 titled leave 6 to title; a fully titled item gives 0
			// and is skipped.
			BigDecimal cantTitularizar 		= cantidad.subtract(cantTitularizada);

			if (cantTitularizar.compareTo(BigDecimal.ZERO) > 0) {
				String cuentaItem = (String)data[1];

				Record registroTitulo = new Record();
				registroTitulo.addField(new Field(CCUENTA, cuentaItem));
				registroTitulo.addField(new Field(DESCCUENTA, ItemsHelper.getInstance().obtainDescriptionItem(cuentaItem, pDetail.getCompany())));
				registroTitulo.addField(new Field(CANT_TIT, cantTitularizar));
				pDetail.findTableByName(TDTITULOPROPIEDAD).addRecord(registroTitulo);
			}
		}

        return pDetail;
    }
	
	/**
	 * Runs on the current session and returns Object[] rows in select order: quantity, account,
	 * titled quantity.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getNotTitularizedItems(String nDocFactura) {
		SQLQuery qry = Helper.getSession().createSQLQuery(SQL_NOTTITITEMS);
		qry.setString("vnumerodocumento_factura", nDocFactura);
 		qry.setTimestamp("vfncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
 		return qry.list();
	}
}
