/*
 * Posts the accounting for a client's payment collection, then reverses the provision on each paid
 * invoice installment. executeNormal reads the client fields and passes them to financialCharge.
 * financialCharge first builds one transaction from the payment-method tables. Then, for every row
 * of TDCUOTASFACTURA, it works out a proportional provision reversal from movement sums read by
 * the four query helpers, and posts transactions under that installment's document number. One
 * FinancialRequest object is reused for all postings, so its items are cleared before each new
 * batch. executeReverse posts the detail's own financial request only when FINANCIAL_REVERSE is
 * "1".
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill;
import com.torravio.hb.persistence.billing.dQuBill.TdQuotaBillKey;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.TitemdefinitionKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChargeClientsFinancial extends MaintenanceCommand {
	
	/**
	 * Sums debit movements of transaction 24/7020, item 1, category IN637, that originated from
	 * 24/2020, for one voucher number booked after the cut-off date. The coalesce makes an empty
	 * match return 0 instead of null, so the cast of the first result in the helpers always gets a
	 * value.
	 */
	private static final String HQL_ADD_PROVISION = "select coalesce(sum(t.valormonedacuenta),0) "
			+ " from Tmovement t "
			+ " where t.csubsistema_origen = '24' and t.ctransaccion_origen = '2020' " 
			+ " and t.categoria = 'IN637' and t.cgrupobalance = '4' " 
			+ " and t.csubsistema_transaccion = '24' and t.ctransaccion = '7020' " 
			+ " and t.rubro = '1' and t.debitocredito = 'D' " 
			+ " and t.numerocomprobante =:numerocomprobante and t.fcontable >:fecha";
	/**
	 * Amount taken off HQL_ADD_PROVISION: credits of transaction 24/3001, item 20, same category,
	 * booked after the cut-off. It is matched on numerodocumento rather than numerocomprobante.
	 */
	private static final String HQL_SUBTRACT_PROVISION = "select coalesce(sum(t.valormonedacuenta),0) "  
			+ " from Tmovement t " 
			+ " where t.categoria = 'IN637' and t.cgrupobalance = '4' " 
			+ " and t.csubsistema_transaccion = '24' and t.ctransaccion = '3001' " 
			+ " and t.rubro = '20' and t.debitocredito = 'C' " 
			+ " and t.numerodocumento =:numerocomprobante and t.fcontable >:fecha";
	
	
	/**
	 * Same filter as HQL_ADD_PROVISION, but it takes movements booked on or before the cut-off
	 * date.
	 */
	private static final String HQL_ADD_PROVISION_LAST = "select coalesce(sum(t.valormonedacuenta),0) "
			+ " from Tmovement t "
			+ " where t.csubsistema_origen = '24' and t.ctransaccion_origen = '2020' " 
			+ " and t.categoria = 'IN637' and t.cgrupobalance = '4' " 
			+ " and t.csubsistema_transaccion = '24' and t.ctransaccion = '7020' " 
			+ " and t.rubro = '1' and t.debitocredito = 'D' " 
			+ " and t.numerocomprobante =:numerocomprobante and t.fcontable <=:fecha";
	/**
	 * Amount taken off HQL_ADD_PROVISION_LAST. It uses category IN066 and item 22, unlike the
	 * IN637/item 20 pair in HQL_SUBTRACT_PROVISION.
	 */
	private static final String HQL_SUBTRACT_PROVISION_LAST = "select coalesce(sum(t.valormonedacuenta),0) "  
			+ " from Tmovement t " 
			+ " where t.categoria = 'IN066' and t.cgrupobalance = '4' " 
			+ " and t.csubsistema_transaccion = '24' and t.ctransaccion = '3001' " 
			+ " and t.rubro = '22' and t.debitocredito = 'C' " 
			+ " and t.numerodocumento =:numerocomprobante and t.fcontable <=:fecha"; 
	
  
	
	/**
	 * Returns the same detail it received; all posting is done inside financialCharge.
	 */
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		
		String cuenta_cliente = pDetail.findFieldByName("CCUENTA_CLIENTE").getStringValue();
		String nombrecliente = pDetail.findFieldByNameCreate("DCUENTA_CLIENTE").getStringValue();
		String numberDocument = pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
		String observaciones = pDetail.findFieldByNameCreate("OBSERVACIONES").getStringValue();

		this.financialCharge(pDetail, cuenta_cliente, nombrecliente, numberDocument, observaciones);
		
		return pDetail;
	}

	/**
	 * Posts the payment transaction first, then the provision reversals for each installment row.
	 * The reversals are computed against a cut-off of December 31 of the year before the
	 * accounting date.
	 */
	private void financialCharge(Detail pDetail, String cuenta_cliente, String nombrecliente, String numberDocument,
			String observaciones) throws Exception {
		  
		// Read once and used as the currency of every item built below, payment and reversal
		// alike.
		String moneda = PropertiesHandler.getConfig("financial").getString("localCurrency");
		FinancialRequest financial = pDetail.toFinancialRequest();
		financial.setAccountinNumber(numberDocument);
		financial.setDescription("/" + nombrecliente + " - " + observaciones);
		// Drops any items that came with the detail, so only items added in this method are
		// posted.
		financial.cleanItems();

		BigDecimal valorcobroefectivo, valorcobrocheques, valorcobrodepositos, valorcobrotransferencias,
				valorcobrodebito, valorProvision, value;
		

		ItemRequest rubro;
		ItemRequest rubro1;
		String cuentaBanco;
		
		// Every payment record adds two repeating items with the same value. Each table has its
		// own item pair: cash (1,2), cheques (5,6), deposits and transfers (9,10), mass debits
		// (23,24). A table that is absent is skipped.
		Table efectivo = pDetail.findTableByAlias("tefectivo1");
		if (null != efectivo) {
			for (Record r : efectivo.getRecords()) {
				valorcobroefectivo = r.findFieldByName("VALOR").getBigDecimalValue();
				rubro = new ItemRequest(1, pDetail.getCompany(), cuenta_cliente, 0, valorcobroefectivo,moneda);
				rubro.setRepeating(true);
				financial.addItem(rubro);
				rubro1 = new ItemRequest(2, pDetail.getCompany(), cuenta_cliente, 0, valorcobroefectivo,moneda);
				rubro1.setRepeating(true);
				financial.addItem(rubro1);
			}
		}
		Table cheques = pDetail.findTableByAlias("tcheques1");
		if (null != cheques) {
			for (Record r : cheques.getRecords()) {
				valorcobrocheques = r.findFieldByName("VALOR").getBigDecimalValue();
				rubro = new ItemRequest(5, pDetail.getCompany(), cuenta_cliente, 0, valorcobrocheques,moneda);
				rubro.setRepeating(true);
				financial.addItem(rubro);
				rubro1 = new ItemRequest(6, pDetail.getCompany(), cuenta_cliente, 0, valorcobrocheques, moneda);
				rubro1.setRepeating(true);
				financial.addItem(rubro1);
			}
		}
		
		// For deposits, transfers and debits, the first item of the pair goes to the record's bank
		// account (NUMEROCUENTA) and the second to the client account. Cash and cheques use the
		// client account for both.
		Table depositos = pDetail.findTableByAlias("tdepositos1");
		if (null != depositos) {
			for (Record r : depositos.getRecords()) {
				valorcobrodepositos = r.findFieldByName("VALOR").getBigDecimalValue();
				cuentaBanco = r.findFieldByName("NUMEROCUENTA").getStringValue();
				rubro = new ItemRequest(9, pDetail.getCompany(), cuentaBanco, 0, valorcobrodepositos,moneda);
				rubro.setRepeating(true);
				financial.addItem(rubro);
				rubro1 = new ItemRequest(10, pDetail.getCompany(), cuenta_cliente, 0, valorcobrodepositos,moneda);
				rubro1.setRepeating(true);
				financial.addItem(rubro1);
			}
		}
		Table transferencias = pDetail.findTableByAlias("ttransferencias1");
		if (null != transferencias) {
			for (Record r : transferencias.getRecords()) {
				valorcobrotransferencias = r.findFieldByName("VALOR").getBigDecimalValue();
				cuentaBanco = r.findFieldByName("NUMEROCUENTA").getStringValue();
				rubro = new ItemRequest(9, pDetail.getCompany(), cuentaBanco, 0, valorcobrotransferencias,moneda);
				rubro.setRepeating(true);
				financial.addItem(rubro);
				rubro1 = new ItemRequest(10, pDetail.getCompany(), cuenta_cliente, 0, valorcobrotransferencias,moneda);
				rubro1.setRepeating(true);
				financial.addItem(rubro1);
			}
		}
		
		Table debitosMasivos = pDetail.findTableByAlias("tdebitos1");
		if (null != debitosMasivos) {
			for (Record r : debitosMasivos.getRecords()) {
				valorcobrodebito = r.findFieldByName("VALOR").getBigDecimalValue();
				cuentaBanco = r.findFieldByName("NUMEROCUENTA").getStringValue();
				rubro = new ItemRequest(23, pDetail.getCompany(), cuentaBanco, 0, valorcobrodebito,moneda);
				rubro.setRepeating(true);
				financial.addItem(rubro);
				rubro1 = new ItemRequest(24, pDetail.getCompany(), cuenta_cliente, 0, valorcobrodebito,moneda);
				rubro1.setRepeating(true);
				financial.addItem(rubro1);
			}
		}
		
		
		// The payment transaction is posted only if at least one payment record added items.
		if (!financial.getItems().isEmpty()) {
			new FinancialTransaction(financial);
		}
		
		// Cut-off date: December 31 of the year before the accounting date
		SimpleDateFormat formatter=new SimpleDateFormat("dd/MM/yyyy");  
		Calendar cal = Calendar.getInstance();
		cal.setTime(pDetail.getAccountingDate());
		// Example: an accounting date in 2024 gives year 2023 and a cut-off of 31/12/2023. The
		// same year is compared later with each installment's due year.
		int year = cal.get(Calendar.YEAR)-1;
		String dateInString = "31/12/"+year;
		java.sql.Date fecha = new java.sql.Date(formatter.parse(dateInString).getTime());		
		
		
		// Unlike the payment tables, this table is not null-checked, so the detail must carry it.
		Table table = pDetail.findTableByName("TDCUOTASFACTURA");		

		for (Record registro : table.getRecords()) {
			// Clears the previous posting's items so each installment starts with an empty
			// request.
			financial.cleanItems();
			String numeroDocumento = registro.findFieldByName("NUMERODOCUMENTO_FACTURA").getStringValue();
			Integer cuota = registro.findFieldByName("CUOTA").getIntegerValue();
			BigDecimal saldo = registro.findFieldByName("SALDOCUOTA").getBigDecimalValue();
			BigDecimal valor_pago = registro.findFieldByName("VALOR").getBigDecimalValue();
			String cperiodo = registro.findFieldByName("CPERIODO_FACTURA").getStringValue();
			
			// Loads the installment record with the default expiry timestamp. Only its due date is
			// used, to decide whether the second reversal applies.
			TdQuotaBillKey tdQuotaBillKey = new TdQuotaBillKey(pDetail.getCompany(), numeroDocumento, cuota, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cperiodo);
			TdQuotaBill tdQuotaBill = (TdQuotaBill) Helper.getBean(TdQuotaBill.class, tdQuotaBillKey);
			
			cal.setTime(tdQuotaBill.getFvencimiento());		
			int yearVencimiento = cal.get(Calendar.YEAR);
			// Example: invoice "F001", installment 3 becomes "F001-3". This composite value is
			// matched against movement voucher numbers and set as the document of this row's
			// postings.
			numeroDocumento = numeroDocumento.concat("-"+cuota);
			
			
			valorProvision = this.getAddProvision(numeroDocumento, fecha);		
			// Reverses the share of the net provision that matches the share of the balance being
			// paid. Example: paying 50 of a 200 balance with a 40 provision gives 50*40/200 =
			// 10.00, rounded half up to 2 decimals. SALDOCUOTA must be non-zero, or divide throws
			// ArithmeticException.
			value = valor_pago.multiply(valorProvision).divide(saldo, 2, RoundingMode.HALF_UP);
			String evento = "REVERSE_PAYMENT_PROVISION";			
			
			// Only a positive amount produces items. A zero or negative net provision leaves the
			// request empty for this step.
			if (value.compareTo(BigDecimal.ZERO) > 0) { 
				// The event gives the transaction header and the first item. The item definition's
				// rubro_par gives the paired item, so both items post the same value to the client
				// account.
				Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent("24",evento,pDetail.getCompany());
				financial.setSubsystem(event.getCsubsistema_transaccion());
				financial.setTransaction(event.getCtransaccion());
				financial.setVersion(event.getVersiontransaccion());
				
				TitemdefinitionKey itemDefinitionkey = new TitemdefinitionKey(
						event.getCsubsistema_transaccion(), event.getCtransaccion(),
						event.getVersiontransaccion(), event.getRubro()); 
				Titemdefinition itemDefinition = (Titemdefinition) Helper.getBean(Titemdefinition.class,
						itemDefinitionkey);
				ItemRequest itemReqDeb = new ItemRequest(event.getRubro(), pDetail.getCompany(), cuenta_cliente, 0, value, moneda);
				financial.addItem(itemReqDeb);				
				ItemRequest itemReqCre = new ItemRequest(itemDefinition.getRubro_par(), pDetail.getCompany(), cuenta_cliente, 0,
						value, moneda);
				financial.addItem(itemReqCre);				

			}
			
			// Applies when the installment fell due in or before the cut-off year. Example: due in
			// 2023 with a 31/12/2023 cut-off, it also reverses the provision booked up to the
			// cut-off.
			if(yearVencimiento<=year ) {
				valorProvision = this.getAddProvisionLast(numeroDocumento, fecha);		
				value = valor_pago.multiply(valorProvision).divide(saldo, 2, RoundingMode.HALF_UP);
				if (value.compareTo(BigDecimal.ZERO) > 0) {
					evento = "REVERSE_PAYMENT_PROVISION_LAST";
					Tsubsystemtransactionevent eventLast = FinancialHelper.getInstance().getTsubsystemtransactionevent("24",evento,pDetail.getCompany());
					// A request carries only one subsystem and transaction. So items from the
					// first reversal are posted now, under the first event, before the request is
					// switched to the LAST event.
					if (!financial.getItems().isEmpty()) {
						financial.setDocument(numeroDocumento);
						new FinancialTransaction(financial);
						financial.cleanItems();
					}
					financial.setSubsystem(eventLast.getCsubsistema_transaccion());
					financial.setTransaction(eventLast.getCtransaccion());
					financial.setVersion(eventLast.getVersiontransaccion());
					
					TitemdefinitionKey itemDefinitionkey = new TitemdefinitionKey(
							eventLast.getCsubsistema_transaccion(), eventLast.getCtransaccion(),
							eventLast.getVersiontransaccion(), eventLast.getRubro()); 
					Titemdefinition itemDefinition = (Titemdefinition) Helper.getBean(Titemdefinition.class,
							itemDefinitionkey);
					ItemRequest itemReqDebLast = new ItemRequest(eventLast.getRubro(), pDetail.getCompany(), cuenta_cliente, 0, value, moneda);
					financial.addItem(itemReqDebLast);				
					ItemRequest itemReqCreLast = new ItemRequest(itemDefinition.getRubro_par(), pDetail.getCompany(), cuenta_cliente, 0,
							value, moneda);
					financial.addItem(itemReqCreLast);	
				}
			}
			
			
			// Posts whatever is left for this row: the first reversal alone, or the LAST reversal.
			// This call is made for every row, even when neither amount was positive and the
			// request holds no items.
			financial.setDocument(numeroDocumento);
			new FinancialTransaction(financial);
			
		}
		
	}

	/**
	 * Posts the request built from the detail only when the FINANCIAL_REVERSE flag equals "1". Any
	 * other value, including an empty field, leaves accounting untouched.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		String financial_reverse = pDetail.findFieldByNameCreate("FINANCIAL_REVERSE").getStringValue();

		if ("1".equals(financial_reverse)) {
			FinancialRequest financial = pDetail.toFinancialRequest();
			new FinancialTransaction(financial);
		}

		return pDetail;
	}

	/**
	 * Net provision after the cut-off for one voucher: the added sum minus the sum from
	 * getSubtractProvision, both filtered on the same number and date.
	 */
	private BigDecimal getAddProvision(String numerodocumento, Date fecha) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ADD_PROVISION);
		utilHB.setString("numerocomprobante", numerodocumento);
		utilHB.setDate("fecha", fecha);
		return ((BigDecimal) utilHB.getList(false).get(0)).subtract(this.getSubtractProvision(numerodocumento, fecha));
	}

	/**
	 * Returns the credit total to subtract. It is 0 when nothing matches, because of the query's
	 * coalesce.
	 */
	private BigDecimal getSubtractProvision(String numerodocumento, Date fecha) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_SUBTRACT_PROVISION);
		utilHB.setString("numerocomprobante", numerodocumento);
		utilHB.setDate("fecha", fecha);
		return (BigDecimal) utilHB.getList(false).get(0);
	}

	/**
	 * Net provision booked on or before the cut-off: HQL_ADD_PROVISION_LAST minus
	 * getSubtractProvisionLast for the same voucher and date.
	 */
	private BigDecimal getAddProvisionLast(String numerodocumento, Date fecha) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ADD_PROVISION_LAST);
		utilHB.setString("numerocomprobante", numerodocumento);
		utilHB.setDate("fecha", fecha);
		return ((BigDecimal) utilHB.getList(false).get(0)).subtract(this.getSubtractProvisionLast(numerodocumento, fecha));
	}

	/**
	 * Returns the IN066 credit total up to the cut-off, or 0 when no movement matches.
	 */
	private BigDecimal getSubtractProvisionLast(String numerodocumento, Date fecha) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_SUBTRACT_PROVISION_LAST);
		utilHB.setString("numerocomprobante", numerodocumento);
		utilHB.setDate("fecha", fecha);
		return (BigDecimal) utilHB.getList(false).get(0);
	}

}
