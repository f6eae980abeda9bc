/*
 * Accrues provisions on overdue invoice installments as a batch job. execute reads the request
 * detail and the database clock, then provisionBilling scrolls the installments due before the
 * accounting date that still have a balance and no movement yet for that date. For each row it
 * finds the customer account and asks rule 34 for a percentage by days overdue. It posts a paired
 * debit and credit item for one day's share of the balance, each row in its own database
 * transaction. A failed row is rolled back and logged as an error record, and a summary record
 * with the count of posted rows is written at the end.
 */
package com.torravio.billing.batch.process.acco;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.maintenance.TransactionPosFinancial;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.TitemdefinitionKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.hb.persistence.uci.Tmessagelog;
import com.torravio.processor.helper.VoucherValidator;
import com.torravio.rules.helper.RuleHelper;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProvisionCalculationBilling implements TemporalBatchCommand {

    private static final Logger log = LoggerFactory.getLogger(ProvisionCalculationBilling.class);

    /**
     * Cursor over the installment rows; it is opened by getQuotasBilling and closed in the finally
     * block of execute.
     */
    private ScrollableResults rSetQuotasBilling;

    /**
     * Set from RequestData in execute, then replaced after each posted row by the detail returned
     * from VoucherValidator and TransactionPosFinancial, so later rows build their requests from
     * the updated detail.
     */
    private Detail detail;
    
    /**
     * Database time read once at the start of execute and stamped on every message log record
     * written in the run.
     */
    Timestamp freal;

    /**
     * Column order is read by index in provisionBilling (0 document, 1 installment, 2 balance, 3
     * period, 4 days). The NOT EXISTS skips installments that already have a movement on the
     * accounting date from origin subsystem '24' and transaction '2020' whose voucher number has
     * the 'document-installment' form.
     */
    private static final String SQL_CUOTAS = "select t.numerodocumento, t.cuota, t.saldocuota, t.cperiodo, DIAS(:fvencimiento,fvencimiento) dias "
            + " from tdcuotasfactura t "
            + " where t.fvencimiento <:fvencimiento and t.saldocuota > 0 and t.fhasta =:fhasta "
            + "and not exists (select 1 from tmovimientos where fcontable = :fvencimiento "
            + "                and numerocomprobante = t.numerodocumento||'-'||t.cuota "
            + "               and CSUBSISTEMA_ORIGEN = '24' AND CTRANSACCION_ORIGEN = '2020')";

    /**
     * Only rows whose fhasta equals the default expiry timestamp are read; the same filter is used
     * in SQL_CUOTAS.
     */
    private static final String SQL_ACCOUNT = "select ccuenta_cliente from tcfactura  where numerodocumento =:numerodocumento and  fhasta =:fhasta and cperiodo =:cperiodo";
    
    private static final String SQL_DATE = "SELECT SYSDATE from DUAL";
   

    /**
     * The accounting date is bound to every :fvencimiento placeholder, so it serves as the cutoff
     * date, the days reference and the movement date.
     */
    private void getQuotasBilling() throws Exception {
        SQLQuery sql = Helper.createSQLQuery(SQL_CUOTAS);
        sql.setDate("fvencimiento", detail.getAccountingDate());
        sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        rSetQuotasBilling = sql.scroll();
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    @SuppressWarnings("unchecked")
    private String getAccount(String numerodocumento, String cperiodo) throws Exception {
        SQLQuery sql = Helper.createSQLQuery(SQL_ACCOUNT);
        sql.setString("numerodocumento", numerodocumento);
        sql.setString("cperiodo", cperiodo);
        sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // Returns the first row; if no row matches, the exception is caught by the per-row handler
        // in provisionBilling.
        return (String) sql.list().get(0);

    }
    
    @SuppressWarnings("unchecked")
    private Timestamp getDateReal() throws Exception {
        SQLQuery sql = Helper.createSQLQuery(SQL_DATE);
       
        return (Timestamp) sql.list().get(0);

    }

    /**
     * cont counts committed rows and contError counts failed rows; both feed the log records
     * written below.
     */
    private void provisionBilling() throws Exception {
        AccountHelper acchelper = new AccountHelper();
        getQuotasBilling();
        Integer cont = 0;
        Integer contError=0;
        String message = "";
        while (rSetQuotasBilling.next()) {
            try {
                message = "";
                // One transaction per installment, so a failure rolls back only that installment's
                // posting.
                Helper.beginTransaction();
                Object[] objQuotas = rSetQuotasBilling.get();
                String numeroDocumento = (String) objQuotas[0];
                // Numeric columns of this native query are cast to BigDecimal before conversion.
                Integer quota = ((BigDecimal) objQuotas[1]).intValue();
                BigDecimal saldo_aux = (BigDecimal) objQuotas[2];
                String cperiodo = (String) objQuotas[3];
                Integer dias = ((BigDecimal) objQuotas[4]).intValue();
                final double saldo = saldo_aux.doubleValue();
                String ccuenta = getAccount(numeroDocumento, cperiodo);
                double porcentage = getPorcentage(dias).doubleValue();
                // One day's share of a monthly percentage, e.g. balance 600 with percentage 1.5
                // gives 600 * 1.5 / 30 = 30.0.
                double valor = saldo * porcentage / 30;
                // Rounds to two decimals, e.g. 12.3456 becomes 1234.56, then 1235, then 12.35.
                valor = Math.round(valor * 100) / 100D;
                Taccount taccount = acchelper.getAccount(detail.getCompany(), ccuenta);
                // Kept in message so the error record can show which installment failed.
                message = "=======>FACTURA A PROVISIONAR: " + numeroDocumento + " cuota: " + quota + " saldo: " + saldo + " ccuenta: " + ccuenta + "dias" + dias + " valor :" + valor;
                ProvisionCalculationBilling.log.info(message);
                FinancialRequest financialRequest = detail.toFinancialRequest();
                // The event for subsystem "24" and this key, resolved for the account's company,
                // supplies the transaction, version and item used below.
                Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent("24", "PROVISION_BATCH_BILLING", taccount.getPk().getCpersona_compania());
                TitemdefinitionKey itemDefinitionkey = new TitemdefinitionKey(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion(), event.getRubro());
                Titemdefinition itemDefinition = (Titemdefinition) Helper.getBean(Titemdefinition.class, itemDefinitionkey);
                // Drops any items copied from the detail so that only the two items below are
                // posted.
                financialRequest.cleanItems();
                financialRequest.setSubsystem(event.getCsubsistema_transaccion());
                financialRequest.setTransaction(event.getCtransaccion());
                financialRequest.setVersion(event.getVersiontransaccion());
                // Both items use the same account, amount and currency; the first uses the event's
                // item and the second uses the paired item from its item definition.
                ItemRequest itemReqDeb = new ItemRequest(event.getRubro(), taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), 0, BigDecimal.valueOf(valor), taccount.getCmoneda());
                financialRequest.addItem(itemReqDeb);
                ItemRequest itemReqCre = new ItemRequest(itemDefinition.getRubro_par(), taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), 0, BigDecimal.valueOf(valor), taccount.getCmoneda());
                financialRequest.addItem(itemReqCre);
                // Same 'document-installment' format that SQL_CUOTAS checks against existing
                // movements.
                financialRequest.setAccountinNumber(numeroDocumento + "-" + quota);
                // Only the constructor call is used; the instance is not kept.
                new FinancialTransaction(financialRequest);
                // The validator runs before TransactionPosFinancial, and each one's returned
                // detail is assigned back to the field.
                detail = new VoucherValidator().executeCommand(detail);
                detail = new TransactionPosFinancial().executeCommand(detail);
                Helper.commitTransaction();
                cont++;
            } catch (Exception e) {
            	// Records the class, method and line of the first stack frame of the cause when
            	// there is one, otherwise of the exception itself.
            	String stackTrace="";
            	if (e.getCause()!=null){
            		stackTrace = "clase: "+e.getCause().getStackTrace()[0].getClassName() +" metodo: "+e.getCause().getStackTrace()[0].getMethodName() +" linea: " +e.getCause().getStackTrace()[0].getLineNumber();
            	}
            	else{
            		stackTrace = "clase: "+e.getStackTrace()[0].getClassName() +" metodo: "+e.getStackTrace()[0].getMethodName() +" linea: " +e.getStackTrace()[0].getLineNumber();
            	}
            	
                // The failed work is rolled back before a fresh transaction is opened, so the
                // error record is committed on its own.
                Helper.rollbackTransaction();
                log.error("ERROR AL REALIZAR LA ACTUALIZACIÓN DEL REGISTRO: "+ e.getMessage(), e);
                log.info("===> INSERTA REGISTRO DE ERROR");
    			Helper.beginTransaction();
    			// Key is the first 20 characters of the message id plus "BPB" and the error
    			// counter, e.g. "…BPB0" and then "…BPB1", so each failure in a run gets its own
    			// record.
    			String mensaje = detail.getMessageId();
    			mensaje = mensaje.substring(0,20);
    			mensaje = mensaje.concat("BPB"+contError);
    			Tmessagelog tmessagelog = (Tmessagelog) Helper.getBean(Tmessagelog.class, mensaje);
    			// An existing record with the same key is updated instead of inserted.
    			if (tmessagelog == null ) {
    				tmessagelog = new Tmessagelog();
    				tmessagelog.setPk(mensaje);
    			} 
    			
    			tmessagelog.setFreal(freal);
    			tmessagelog.setCcanal("BPB");							
    			tmessagelog.setFcontable(detail.getAccountingDate());
    			tmessagelog.setEstado("FIT");			
    			tmessagelog.setSesion(detail.getSessionid());
    			// Error records store 1 here, while the summary record stores the success count in
    			// the same field.
    			tmessagelog.setCpersona(1);
    			tmessagelog.setCsubsistema(detail.getSubsystem());
    			tmessagelog.setCtransaccion(detail.getTransaction());
    			tmessagelog.setVersiontransaccion(detail.getVersion());
    			tmessagelog.setCcuenta("ERROR");			
    			tmessagelog.setFinanciero("1");
    			tmessagelog.setResultado("ERROR AL REALIZAR LA PROVISION: "+ message);
    			tmessagelog.setInformacionadicional(stackTrace);
    			Helper.save(tmessagelog);
    			Helper.commitTransaction();
    			log.info("===> INSERTO REGISTRO DE ERROR: "+mensaje);
                contError++;
            }
        }
       
        // Summary key has no counter suffix, so each run updates the same record for a given
        // message id.
        log.info("===> INSERTA REGISTRO DE LOG");
		Helper.beginTransaction();
		String mensaje = detail.getMessageId();
		mensaje = mensaje.substring(0,20);
		mensaje = mensaje.concat("BPB");
		Tmessagelog tmessagelog = (Tmessagelog) Helper.getBean(Tmessagelog.class, mensaje);
		if (tmessagelog == null ) {
			tmessagelog = new Tmessagelog();
			tmessagelog.setPk(mensaje);
		} 
		
		tmessagelog.setFreal(freal);
		tmessagelog.setCcanal("BPB");							
		tmessagelog.setFcontable(detail.getAccountingDate());
		tmessagelog.setEstado("FIT");			
		tmessagelog.setSesion(detail.getSessionid());
		tmessagelog.setCpersona(cont);
		tmessagelog.setCsubsistema(detail.getSubsystem());
		tmessagelog.setCtransaccion(detail.getTransaction());
		tmessagelog.setVersiontransaccion(detail.getVersion());
		tmessagelog.setCcuenta("TRANSACCION REALIZADA CORRECTAMENTE");					
		tmessagelog.setResultado("");
		
		tmessagelog.setFinanciero("0");
		tmessagelog.setInformacionadicional("OK");
		Helper.save(tmessagelog);
		Helper.commitTransaction();
    }

	/**
	 * Exceptions are logged and not rethrown; the cursor is closed in every path.
	 */
	@Override
	public void execute(BatchRequest pBatchRequest) {
		
        try {
        	detail = RequestData.getDetail();
        	freal = getDateReal();
            log.info("=======>INICIO DE PROVISION DE FACTURAS");
            provisionBilling();			
            log.info("=======>FIN DE PROVISION DE FACTURAS");
        } catch (Exception e) {
            log.error("ERROR AL REALIZAR LA PROVSION DE FACTURAS: "+ e.getMessage(), e);
            return;
        } finally {
            log.info("=======>FIN DE BATCH PROVISION DE FACTURAS");
            if (rSetQuotasBilling != null) {
            	rSetQuotasBilling.close();
            }
            
        }
		
	}
	
	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		// Does nothing and always returns null.
		return null;
	}
	
    /**
     * Returns the rule's PORCENTAJE output parsed as a BigDecimal, or null when the output is
     * missing, empty or the rule throws. It is also called by ReverseProvisionBilling.
     */
    public static BigDecimal getPorcentage(final Integer dias) {
        BigDecimal result = BigDecimal.ZERO;
        try {
            final Integer rule = Integer.valueOf(34);
            // Anonymous HashMap subclass initialised with the single variable DIAS that the rule
            // reads.
            final Map<String, Object> variables = new HashMap<String, Object>() {
                {
                    put("DIAS", dias);
                }
            };
           
            final String res = (String) RuleHelper.getInstance().executeRule(rule, variables, false).get("PORCENTAJE");
              
            if (res != null && !res.isEmpty()) {
             
                result = new BigDecimal(res);
            } else {
                result = null;
            }
          
        } catch (Exception ex) {
            log.error("Problemas al evaluar la regla 34", ex);
            result = null;
        }
        return result;
    }

}
