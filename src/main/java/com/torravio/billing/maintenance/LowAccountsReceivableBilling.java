/*
 * For each record of the table aliased "E-CUENTAS", this command finds the client account of the
 * invoice in tcfactura. It then posts one financial transaction per record with four items on that
 * account: the quota balance under the LOW_BILLING event's item and its paired item, and the
 * provision value under the LOW_BILLING_PROVISION event's item and its paired item. The paired
 * item code comes from the item definition of each event, and every transaction is referenced as
 * invoice-quota. Reversal returns the detail untouched.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.TitemdefinitionKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.Iterator;

import org.hibernate.SQLQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *  Baja de operaciones con cuenta de cobrar
 * 
 */

public class LowAccountsReceivableBilling extends MaintenanceCommand {
	
	private static final Logger log = LoggerFactory
			.getLogger(LowAccountsReceivableBilling.class);

	/**
	 * This returns the ccuenta_cliente of the invoice whose fhasta equals the default expiry
	 * timestamp; both named parameters are bound in getAccountBilling.
	 */
	private static final String SQL_ACCOUNT = "select ccuenta_cliente from tcfactura "
			+ " where numerodocumento =:numerodocumento and "
			+ " fhasta =:fhasta";
	/*
	 * Metodo ejecutado en el mantenimiento
	 */
	public Detail executeNormal(Detail detail) throws Exception {

		// All posting happens in punishmentAccounts, and the detail itself comes back unchanged.
		punishmentAccounts(detail);
		
		

		return detail;

	}

	/*
	 * Metodo para realizar castigar sobre saldo en cada una de las cuotas
	 */
	private void punishmentAccounts(Detail detail) throws Exception {
		AccountHelper acchelper = new AccountHelper();

		Table table = detail.findTableByAlias("E-CUENTAS");
		// Without this table nothing is posted, and no error is raised.
		if (table!=null){
		for (Iterator iterator = table.getRecords().iterator(); iterator
				.hasNext();) {
			Record rec = (Record) iterator.next();

			// FACTURA and CUOTA form the accounting reference, and SALDO_CUOTA and VALOR_PROVISION
			// are the two amounts posted.
			String numerodocumento = rec.findFieldByName("FACTURA").getStringValue();
			Integer cuota = rec.findFieldByName("CUOTA").getIntegerValue();
			BigDecimal valor = rec.findFieldByName("SALDO_CUOTA").getBigDecimalValue();
			BigDecimal valorProvision = rec.findFieldByName("VALOR_PROVISION").getBigDecimalValue();
			
			log.debug("=====> factura: " + numerodocumento + " cuota: " + cuota
						+ " valor" + valor);
				// / obteniendo informacio de tcfactura por fhasta999
			String ccuenta = getAccountBilling(numerodocumento); 

			// The account's cpersona_compania then selects the event and is the company on all
			// four items.
			Taccount taccount = acchelper.getAccount(detail.getCompany(),
					ccuenta);

			FinancialRequest financialRequest = detail.toFinancialRequest();

			// Event "LOW_BILLING" of subsystem "24" supplies the subsystem, transaction, version
			// and item code; the request header takes the first three.
			Tsubsystemtransactionevent event = FinancialHelper.getInstance()
					.getTsubsystemtransactionevent("24",
							"LOW_BILLING",
							taccount.getPk().getCpersona_compania());
			TitemdefinitionKey itemDefinitionkey = new TitemdefinitionKey(
					event.getCsubsistema_transaccion(),
					event.getCtransaccion(), event.getVersiontransaccion(),
					event.getRubro());
			// The item definition provides rubro_par, the item code used for the second item of
			// the pair.
			Titemdefinition itemDefinition = (Titemdefinition) Helper
					.getBean(Titemdefinition.class, itemDefinitionkey);
			// This empties whatever items the request carries before the four new ones are added.
			financialRequest.cleanItems();
			financialRequest.setSubsystem(event.getCsubsistema_transaccion());
			financialRequest.setTransaction(event.getCtransaccion());
			financialRequest.setVersion(event.getVersiontransaccion());
			
			// Both items of the pair use the same account, currency and amount, and differ only in
			// item code.
			ItemRequest itemReqDeb = new ItemRequest(
					event.getRubro(),
					taccount.getPk().getCpersona_compania(),
					taccount.getPk().getCcuenta(), 0, valor,
					taccount.getCmoneda());
			
			financialRequest.addItem(itemReqDeb);
			ItemRequest itemReqCre = new ItemRequest(
					itemDefinition.getRubro_par(),
					taccount.getPk().getCpersona_compania(),
					taccount.getPk().getCcuenta(), 0, valor,
					taccount.getCmoneda());
			
			financialRequest.addItem(itemReqCre);
			
			
			//se crea provision
			
			event = FinancialHelper.getInstance()
			.getTsubsystemtransactionevent("24",
					"LOW_BILLING_PROVISION",
					taccount.getPk().getCpersona_compania());
			
			// The provision event is used only for its item codes; the request header keeps the
			// LOW_BILLING subsystem, transaction and version set above.
			itemDefinitionkey = new TitemdefinitionKey(
					event.getCsubsistema_transaccion(),
					event.getCtransaccion(), event.getVersiontransaccion(),
					event.getRubro());
			itemDefinition = (Titemdefinition) Helper
					.getBean(Titemdefinition.class, itemDefinitionkey);
			// For example, a balance of 200 and a provision of 50 give four items: 200, 200, 50
			// and 50.
			ItemRequest itemReqDebProvision = new ItemRequest(
					event.getRubro(),
					taccount.getPk().getCpersona_compania(),
					taccount.getPk().getCcuenta(), 0, valorProvision,
					taccount.getCmoneda());
			
			financialRequest.addItem(itemReqDebProvision);
			ItemRequest itemReqCreProvision = new ItemRequest(
					itemDefinition.getRubro_par(),
					taccount.getPk().getCpersona_compania(),
					taccount.getPk().getCcuenta(), 0, valorProvision,
					taccount.getCmoneda());
			
			financialRequest.addItem(itemReqCreProvision);
			
			// Invoice 1500, quota 3 gives the reference "1500-3".
			financialRequest.setAccountinNumber(numerodocumento+"-"+cuota);
			// The request is passed to the FinancialTransaction constructor and the object is not
			// kept, so any processing happens inside that constructor.
			new FinancialTransaction(financialRequest);
		
			}
		}

		
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

	/*
	 * Metodo para obtener el numero de la cuenta contable
	 */
	private String getAccountBilling(String numerodocumento) throws Exception {
		SQLQuery sql = Helper.createSQLQuery(SQL_ACCOUNT);

		sql.setString("numerodocumento", numerodocumento);
		sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		// Only the first row is used; an empty result makes List.get throw
		// IndexOutOfBoundsException, which stops the loop for all remaining records.
		return (String) sql.list().get(0);
	}

}
