/*
 * Reverses and re-accrues invoice installment provisions from the records of the request's
 * E-CUENTAS table. executeNormal stores the detail, starts a thread on run and returns an OK
 * response at once, so the caller does not wait for the postings. run opens its own Hibernate
 * session and one transaction, sets up the thread-bound request, transaction and balance data,
 * then calls insertReverseProvision. For each record that method can post up to three paired
 * transactions: a reversal of the current provision, a reversal of the last provision and a new
 * provision based on rule 34 and the days since FECHAINICIAL. All records are committed together
 * or rolled back together.
 */
package com.torravio.billing.batch.process.acco;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.TitemdefinitionKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Runnable so that executeNormal can hand this instance to a new thread.
 */
public class ReverseProvisionBilling extends MaintenanceCommand implements Runnable {
	private ScrollableResults rSet;
	Date fechaDesde;
	Date fechaHasta;
	/**
	 * Must be set before the thread starts, because run and insertReverseProvision read it from
	 * this field.
	 */
	private Detail detail;

	/**
	 * Unlike the lookup in ProvisionCalculationBilling, this one does not filter by period; the
	 * first matching row is used.
	 */
	private static final String SQL_ACCOUNT = "select ccuenta_cliente from tcfactura  where numerodocumento =:numerodocumento and  fhasta =:fhasta";
	private static final Logger log = LoggerFactory.getLogger(ReverseProvisionBilling.class);

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	@SuppressWarnings("unchecked")
	private String getAccountBilling(String numerodocumento) throws Exception {
		SQLQuery sql = Helper.createSQLQuery(SQL_ACCOUNT);
		sql.setString("numerodocumento", numerodocumento);
		sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (String) sql.list().get(0);

	}

	/**
	 * The response only reports that the run has started; errors in the thread are logged and
	 * never reach the caller.
	 */
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		this.setDetail(detail);
		Thread t = new Thread(this);
		t.start();
		detail.setResponse(
				new GeneralResponse("OK-0", "EJECUCIÓN DE REVERSO DE PROVISIONES DE FACTURAS...."));
		return detail;
	}

	private void insertReverseProvision() throws Exception {
		AccountHelper acchelper = new AccountHelper();

		// Without an E-CUENTAS table nothing is posted, and run still commits.
		Table table = this.detail.findTableByAlias("E-CUENTAS");
		if (table != null) {

			for (Record rec : table.getRecords()) {
				String numerodocumento = rec.findFieldByName("FACTURA").getStringValue();
				Integer cuota = rec.findFieldByName("CUOTA").getIntegerValue();
				BigDecimal valor = rec.findFieldByName("VALOR_PROVISION").getBigDecimalValue();

				BigDecimal saldo = rec.findFieldByName("SALDO_CUOTA").getBigDecimalValue();
				Integer dias = rec.findFieldByName("DIAS").getIntegerValue();

				BigDecimal valorLast = rec.findFieldByName("VALOR_PROVISION_LAST").getBigDecimalValue();

				ReverseProvisionBilling.log.debug("=====> factura: "+ numerodocumento + " cuota: "+cuota+ " valor"+valor);
				String ccuenta = this.getAccountBilling(numerodocumento);
				Taccount taccount = acchelper.getAccount(this.detail.getCompany(), ccuenta);

				String evento = "REVERSE_PROVISION_BILLING";
				// A reversal is posted only for a positive amount; zero skips it.
				if (valor.compareTo(BigDecimal.ZERO) > 0) {
					// Debit uses the event's item and credit uses the paired item from its
					// definition, both on the invoice's customer account for the same amount.
					FinancialRequest financialRequest = this.detail.toFinancialRequest();
					Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent("24",
							evento, taccount.getPk().getCpersona_compania());
					TitemdefinitionKey itemDefinitionkey = new TitemdefinitionKey(
							event.getCsubsistema_transaccion(), event.getCtransaccion(),
							event.getVersiontransaccion(), event.getRubro());
					Titemdefinition itemDefinition = (Titemdefinition) Helper.getBean(Titemdefinition.class,
							itemDefinitionkey);

					// construimos nuestro financialRequest con la informacion del detalle
					financialRequest.cleanItems();
					financialRequest.setSubsystem(event.getCsubsistema_transaccion());
					financialRequest.setTransaction(event.getCtransaccion());
					financialRequest.setVersion(event.getVersiontransaccion());

					ItemRequest itemReqDeb = new ItemRequest(event.getRubro(),
							taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), 0,
							valor, taccount.getCmoneda());
					financialRequest.addItem(itemReqDeb);

					ItemRequest itemReqCre = new ItemRequest(itemDefinition.getRubro_par(),
							taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), 0, valor,
							taccount.getCmoneda());
					financialRequest.addItem(itemReqCre);
					
					// All three postings for a record share the voucher number
					// 'document-installment'.
					financialRequest.setAccountinNumber(numerodocumento + "-" + cuota);
				
					new FinancialTransaction(financialRequest);
				}

				if (valorLast.compareTo(BigDecimal.ZERO) > 0) {
					// Same posting pattern as above, but with the event for the last provision and
					// the VALOR_PROVISION_LAST amount.
					evento = "REVERSE_PROVISION_BILLING_LAST";
					FinancialRequest financialRequest = this.detail.toFinancialRequest();
					Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent("24",
							evento, taccount.getPk().getCpersona_compania());
					TitemdefinitionKey itemDefinitionkey = new TitemdefinitionKey(
							event.getCsubsistema_transaccion(), event.getCtransaccion(),
							event.getVersiontransaccion(), event.getRubro());
					Titemdefinition itemDefinition = (Titemdefinition) Helper.getBean(Titemdefinition.class,
							itemDefinitionkey);

					// construimos nuestro financialRequest con la informacion del detalle
					financialRequest.cleanItems();
					financialRequest.setSubsystem(event.getCsubsistema_transaccion());
					financialRequest.setTransaction(event.getCtransaccion());
					financialRequest.setVersion(event.getVersiontransaccion());

					ItemRequest itemReqDeb = new ItemRequest(event.getRubro(),
							taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), 0,
							valorLast, taccount.getCmoneda());
					financialRequest.addItem(itemReqDeb);

					ItemRequest itemReqCre = new ItemRequest(itemDefinition.getRubro_par(),
							taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), 0,
							valorLast, taccount.getCmoneda());
					financialRequest.addItem(itemReqCre);

					financialRequest.setAccountinNumber(numerodocumento + "-" + cuota);
					new FinancialTransaction(financialRequest);
				}

				// A new provision is computed only when both the balance and the days are
				// positive.
				if (saldo.compareTo(BigDecimal.ZERO) > 0 && dias > 0) {
					final double porcentage = ProvisionCalculationBilling.getPorcentage(dias).doubleValue();
					Date fechaInicial = detail.findFieldByName("FECHAINICIAL").getRealDateValue();
					// Whole days between FECHAINICIAL and the accounting date; integer division by
					// 86,400,000 ms drops partial days, so 10 days and 6 hours counts as 10.
					int diasIntervalor = (int) ((detail.getAccountingDate().getTime() - fechaInicial.getTime()) / (1000 * 60 * 60 * 24));

					// Daily share times the days in the interval, e.g. balance 900, percentage 2
					// and 15 days gives 900 * 2 / 30 * 15 = 900.0.
					double valueProvision = (saldo.doubleValue() * porcentage / 30) * diasIntervalor;

					// Rounded to two decimals the same way as in ProvisionCalculationBilling.
					valueProvision = Math.round(valueProvision * 100) / 100D;

					evento = "REPROVISION_BATCH_BILLING";
					FinancialRequest financialRequest = this.detail.toFinancialRequest();
					Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent("24", evento, taccount.getPk().getCpersona_compania());
					TitemdefinitionKey itemDefinitionkey = new TitemdefinitionKey(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion(), event.getRubro());
					Titemdefinition itemDefinition = (Titemdefinition) Helper.getBean(Titemdefinition.class, itemDefinitionkey);

					// construimos nuestro financialRequest con la informacion del detalle
					financialRequest.cleanItems();
					financialRequest.setSubsystem(event.getCsubsistema_transaccion());
					financialRequest.setTransaction(event.getCtransaccion());
					financialRequest.setVersion(event.getVersiontransaccion());
					
					ItemRequest itemReqDeb = new ItemRequest(event.getRubro(), taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), 0, BigDecimal.valueOf(valueProvision), taccount.getCmoneda());
					financialRequest.addItem(itemReqDeb);

					ItemRequest itemReqCre = new ItemRequest(itemDefinition.getRubro_par(), taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), 0, BigDecimal.valueOf(valueProvision), taccount.getCmoneda());
					financialRequest.addItem(itemReqCre);
					financialRequest.setAccountinNumber(numerodocumento + "-" + cuota);
					new FinancialTransaction(financialRequest);

				}
			}
		}
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {

		// Returns the detail unchanged.
		return detail;
	}

	@Override
	public void run() {
		try {
			// The thread opens its own session because it runs outside the caller's request.
			Helper.setSession(HbSession.getInstance().openSession());
			Helper.beginTransaction();
			// Thread-bound request, transaction and balance data are set before any posting, since
			// the postings run on this thread.
			RequestData.setSession(this.detail);
			RequestData.setOrigin(this.detail);
			TransactionHelper.setTransactionData(new TransactionData());
			TransactionBalance.setBalanceData(new BalanceData());

			ReverseProvisionBilling.log.debug("=======>INICIO REVERSO DE PROVISIONES");

			this.insertReverseProvision();

			ReverseProvisionBilling.log.debug("=======>FIN REVERSO DE PROVISIONES");

			// limpiamos las estructuras cargadas
			TransactionHelper.getTransactionData().clean();
			TransactionBalance.getBalanceData().clean();
			Helper.commitTransaction();
		} catch (Exception e) {
			// One transaction covers every record, so a failure on any record undoes all postings
			// of the run.
			Helper.rollbackTransaction();
			ReverseProvisionBilling.log.error("ERROR AL REALIZAR REVERSO DE PROVISIONES: " + e.getMessage(), e);
			return;
		} finally {
			ReverseProvisionBilling.log.debug("=======>FIN DE REVERSO DE PROVISIONES");
			// rSet is never opened by this command
			if (rSet != null) {
				rSet.close();
			}
			// The session opened at the start of run is closed on success and on failure.
			Helper.closeSession();
		}

	}

}
