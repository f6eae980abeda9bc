/*
 * Splits billing balances across branches and offices by criterion percentages. execute reads the
 * accounting and process dates from the request Detail and the time from the database, then
 * distributionCriteriaValues reads two company parameters and scrolls the qualifying credit
 * movements. For each movement it builds a financial request with paired items, one at the
 * movement's origin branch and one at each criterion branch, posts it, and stamps the movement as
 * compensated. Each movement runs in its own transaction: a failure rolls back only that movement
 * and writes an error row to Tmessagelog. After the loop a summary row holding the success count
 * is written.
 */
package com.torravio.billing.batch.process.acco;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.maintenance.TransactionPosFinancial;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.fin.TmovementKey;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.TitemdefinitionKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.hb.persistence.uci.Tmessagelog;
import com.torravio.processor.helper.VoucherValidator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistributionVariableCalculationBilling implements TemporalBatchCommand {
	
	private static final Logger log = LoggerFactory.getLogger(DistributionVariableCalculationBilling.class);
	/**
	 * Rows of [branch, office, value] from HQL_CRITERIOS; getCriteriaValues replaces the list for
	 * each movement.
	 */
	private List<Object[]> listValorCriterios;
	/**
	 * Scroll over the HQL_SALDOS rows; the finally block in execute closes it.
	 */
	private ScrollableResults rSetSaldos;
	/**
	 * Set in execute and replaced by the Detail returned from the voucher and post-financial
	 * commands after each posting.
	 */
	private Detail detail;
	private Date fcontable;
	private Timestamp fproceso;
	Timestamp freal;
	
	/**
	 * Returns every credit row of a message whose credits sum above :valor and which has at least
	 * one account whose current inventory line equals :linea; the outer query does not filter on
	 * the line itself. The column order fixes the indexes 0 to 7 read in the loop. Rows already
	 * carrying fprocesocompensacion are excluded, so stamped movements are not processed again.
	 */
	private static final String HQL_SALDOS = "select tm1.valormonedacuenta, tm1.ccuenta, tm1.pk.numeromensaje,  "+
												"tm1.pk.stransaccion,  tm1.pk.particion, tm1.csucursal_origen, tm1.coficina_origen, numerodocumento  "+
												"from Tmovement tm1  "+
												"where tm1.csubsistema_origen = '24' "+
												"and tm1.ctransaccion_origen = '3020'  " +
												"and tm1.pk.particion =:particion " +
												"and tm1.categoria = 'VENSER' " +
												"and tm1.cgrupobalance = '5'  " +
												"and tm1.debitocredito = 'C' "+
												"and tm1.fcontable =:fcontable  " +
												"and tm1.fprocesocompensacion is null  "+
												"and tm1.pk.numeromensaje in (select tm.pk.numeromensaje from Tmovement tm"+
												"                               where tm.csubsistema_origen = '24' "+
												"and tm.ctransaccion_origen = '3020'                              " +
												"and tm.pk.particion =:particion " +
												"and tm.categoria = 'VENSER' " +
												"and tm.cgrupobalance = '5'                               " +
												"and tm.debitocredito = 'C' "+
												"and tm.fcontable =:fcontable                               " +
												"and (select tc.clineaitem from TcountInve tc where tc.pk.ccuenta=tm.ccuenta and fhasta =:fhasta) =:linea"+
												"                               and tm.fprocesocompensacion is null" +
												"                              group by tm.pk.numeromensaje having sum(tm.valormonedacuenta) > :valor)";
	
	
	/**
	 * A null value becomes 0. Ordering by branch then office fixes which row comes last, and the
	 * last row absorbs the rounding remainder.
	 */
	private static final String HQL_CRITERIOS = "select tc.pk.csucursal, tc.pk.coficina, coalesce(tc.valor,0) as valor from Tcriterionvariables tc \n"+
												"where tc.pk.fproceso = :fproceso and \n"+
												"tc.pk.ccriterio =:criterio and tc.pk.fhasta =:fhasta \n"+
												"order by tc.pk.csucursal, tc.pk.coficina";	
	
	/**
	 * Selects the company's parameter row that is valid at the default expiry timestamp.
	 */
	private static final String HQL_PARAM = "FROM com.torravio.hb.persistence.gene.Tsystemparametercompany t "
			+ "WHERE t.pk.fhasta = :fhasta AND t.pk.cparametrosistema = :param AND t.pk.cpersona_compania = :company";


	/**
	 * Reads the database server's current date and time.
	 */
	private static final String SQL_DATE = "SELECT SYSDATE from DUAL";

	/**
	 * The partition is derived from fcontable, so the query only reads movements in that
	 * accounting date's partition.
	 */
	private void getBalance(String linea,BigDecimal valor) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_SALDOS);
		utilHB.setDate("fcontable", fcontable);
		utilHB.setString("particion", FormatDates.formatFPartition(fcontable));
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setString("linea",linea);
		utilHB.setBigDecimal("valor",valor);
		rSetSaldos = utilHB.getScroll();
	}

	/**
	 * Runs with the process timestamp taken from the request, so every movement in a run is split
	 * by the same criterion snapshot.
	 */
	private void getCriteriaValues(String criterio) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_CRITERIOS);
		utilHB.setTimestamp("fproceso", fproceso);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setString("criterio", criterio);
		listValorCriterios = utilHB.getList(false);
	}
	
	
	/**
	 * Returns the text value of a company parameter; distributionCriteriaValues uses it for the
	 * inventory line.
	 */
	public String getData(Integer company, String parametro) {
		UtilHB util = new UtilHB(HQL_PARAM);
		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		util.setString("param", parametro);
		util.setInteger("company", company);
		Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) util.getObject();
		return tsystemparametercompany.getValortexto();
	}
	
	/**
	 * Returns the numeric value of a company parameter; distributionCriteriaValues uses it as the
	 * message-total threshold.
	 */
	public BigDecimal getDataNumber(Integer company, String parametro) {
		UtilHB util = new UtilHB(HQL_PARAM);
		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		util.setString("param", parametro);
		util.setInteger("company", company);
		Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) util.getObject();
		return tsystemparametercompany.getValornumerico();
	}
	
	
	public void setDetail(Detail detail) {
		this.detail = detail;
	}
	
	/**
	 * Takes the first row of the SYSDATE query as a Timestamp; execute stores it in freal, which
	 * is stamped on every log row.
	 */
	private Timestamp getDateReal() throws Exception {
		SQLQuery sql = Helper.createSQLQuery(SQL_DATE);
		return (Timestamp) sql.list().get(0);
	}

	private void distributionCriteriaValues() throws Exception {
		BigDecimal saldo;
		String ccuenta = null;
		Object[] objSaldos;
		AccountHelper acchelper = new AccountHelper();		
		String numeromensaje;
		Integer stransaccion;
		String particion;
		// Starts as the Detail's message id, so a key exists even if no movement is read. Both log
		// keys take its first 20 characters, so it must be at least 20 characters long.
		String numeroMensajeAux = detail.getMessageId();
		String stransaccionAux = "";
		String line=getData(detail.getCompany(), "LINEDISTBILLING");
		BigDecimal valorDist=getDataNumber(detail.getCompany(),"VALUEDISTBILLING");
		getBalance(line,valorDist);
		Integer cont = 0;	
		
		// Deletes the earlier error rows for this subsystem, transaction and date, in a separate
		// committed transaction, before any movement is processed.
		if(rSetSaldos!=null){
			log.debug("====>BORRA REGISTROS DE LOG "+detail.getSubsystem()+"-"+detail.getTransaction()+"-"+fcontable);
			Helper.beginTransaction();
			SQLQuery delete = Helper.createSQLQuery(SQL_DELETE_LOG);
			delete.setString("csubsistema", detail.getSubsystem());
			delete.setString("ctransaccion", detail.getTransaction());
			delete.setDate("fcontable", fcontable);
			delete.executeUpdate();
			Helper.commitTransaction();
		}

		while (rSetSaldos.next()) {
			try {
				
				// One transaction per movement, so a failure rolls back only this movement's
				// posting and stamp.
				Helper.beginTransaction();
				 objSaldos = rSetSaldos.get();			 
				 saldo = (BigDecimal) objSaldos[0];
				 ccuenta = (String) objSaldos[1];
				 numeromensaje=(String)objSaldos[2];

				 stransaccion=(Integer)objSaldos[3];
				 // Copied before the remaining columns are read, so an error row written for this
				 // movement uses its own numbers. If the failure comes before this point, the
				 // error row uses the previous movement's numbers.
				 numeroMensajeAux=numeromensaje;
				 stransaccionAux=stransaccion.toString();
				 particion=(String)objSaldos[4];

				 Integer csucursal_origen=(Integer)objSaldos[5];

				 Integer coficina_origen=(Integer)objSaldos[6];

				 String numerodocumento=(String)objSaldos[7];
				 

				log.debug("=======>SALDO DE LA CCUENTA: "+ccuenta+ "-" + saldo);
				FinancialRequest financialRequest = detail.toFinancialRequest();
				Taccount taccount = acchelper.getAccount(detail.getCompany(), ccuenta);
				
				log.debug("---------------DISTRIBUTION_BATCH_BILLING");
				// The event is looked up for subsystem 24 under the account's company; it supplies
				// the transaction, version and item code for the posting.
				Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
						"24", "DISTRIBUTION_BATCH_BILLING", taccount.getPk().getCpersona_compania());
				
				TitemdefinitionKey itemDefinitionkey = new TitemdefinitionKey(
						event.getCsubsistema_transaccion(), event.getCtransaccion(),
						event.getVersiontransaccion(), event.getRubro());
				// The item definition supplies the paired item code used for the criterion-side
				// item.
				Titemdefinition itemDefinition = (Titemdefinition) Helper.getBean(Titemdefinition.class,
						itemDefinitionkey);
				// Clears any items copied from the Detail, so only the distribution items built
				// below are posted.
				financialRequest.cleanItems();
				financialRequest.setSubsystem(event.getCsubsistema_transaccion());
				financialRequest.setTransaction(event.getCtransaccion());
				financialRequest.setVersion(event.getVersiontransaccion());
				getCriteriaValues("NO.SOCIOSSEGURO");
				
				BigDecimal suma = BigDecimal.ZERO;
				double totalporcentajeCriterios = 0;
				BigDecimal saldoPorcentaje = BigDecimal.ZERO;
				// Stays 0 when no criterion rows exist; the movement is then left unstamped and is
				// picked up again by a later run.
				int validarMovimiento = 0;
				for (int i = 0; i < listValorCriterios.size(); i++) {
					validarMovimiento = 1;
					Object[] valorCriterio = listValorCriterios.get(i);
					Integer csucursal = (Integer) valorCriterio[0];
					Integer coficina = (Integer) valorCriterio[1];
					BigDecimal porcentaje_aux = (BigDecimal) valorCriterio[2];
					
					// The double is only summed for logging; the amounts use the BigDecimal value.
					double porcentaje = porcentaje_aux.doubleValue();
					// The last criterion takes the remainder so the parts add up to the full balance
					if ((listValorCriterios.size() - 1) == i) {
						// Example: a balance of 10.00 with three criteria of 33.33 gives 3.33 and
						// 3.33 from the else branch, so the last part is 10.00 - 6.66 = 3.34. The
						// last criterion's own percentage does not affect its amount.
						saldoPorcentaje = saldo.subtract(suma);
						totalporcentajeCriterios = totalporcentajeCriterios + porcentaje;
						suma = suma.add(saldoPorcentaje);
					} else {
						totalporcentajeCriterios = totalporcentajeCriterios + porcentaje;
						// The value is on a 0 to 100 scale; 10.00 × 33.33 = 333.3300, which
						// movePointLeft(2) turns into 3.333300, and HALF_UP rounding gives 3.33.
						saldoPorcentaje = saldo.multiply(porcentaje_aux).movePointLeft(2);
						saldoPorcentaje = saldoPorcentaje.setScale(2, RoundingMode.HALF_UP);
						suma = suma.add(saldoPorcentaje);
					}
					log.debug("=======>PORCENTAJE ACUMULADO DE CRITERIOS :"+totalporcentajeCriterios);
					log.debug("=======>SALDOS ACUMULADO DE CRITERIOS :"+suma);


					// Both items use the same account, amount and currency and differ only in item
					// code and branch/office. The pair is added once for every criterion row.
					ItemRequest itemReqDeb = new ItemRequest(event.getRubro(), taccount.getPk().getCpersona_compania(),
							taccount.getPk().getCcuenta(), 0, saldoPorcentaje, taccount.getCmoneda());
					itemReqDeb.setRepeating(true);
					itemReqDeb.setAccountbranch(csucursal_origen);
					itemReqDeb.setAccountoffice(coficina_origen);
					financialRequest.addItem(itemReqDeb);
					log.debug("=======>SALDO A CREDITAR :"+saldoPorcentaje);
					ItemRequest itemReqCre = new ItemRequest(itemDefinition.getRubro_par(), taccount.getPk().getCpersona_compania(),
							taccount.getPk().getCcuenta(), 0, saldoPorcentaje, taccount.getCmoneda());
					itemReqCre.setRepeating(true);
					itemReqCre.setAccountbranch(csucursal);
					itemReqCre.setAccountoffice(coficina);
					financialRequest.addItem(itemReqCre);
				}
								

				financialRequest.setAccountinNumber(numerodocumento);
				// The transaction is built from the request. VoucherValidator and then
				// TransactionPosFinancial run on detail in that order, and each result replaces
				// detail.
				new FinancialTransaction(financialRequest);
				this.detail = new VoucherValidator().executeCommand(this.detail);
				this.detail = new TransactionPosFinancial().executeCommand(this.detail);

				
				
				log.debug("===> ACTUALIZA MOVIMIENTO");
				// The movement is re-read by its key. Setting fprocesocompensacion to fcontable
				// removes it from HQL_SALDOS in later runs.
				TmovementKey tmovementKey = new TmovementKey(numeromensaje,stransaccion,particion);				
				Tmovement tmovement = (Tmovement) Helper.getBean(Tmovement.class, tmovementKey);
				if(validarMovimiento == 1){
					tmovement.setFprocesocompensacion(this.fcontable);
					Helper.update(tmovement);
				}
				Helper.commitTransaction();
				// Counts only committed movements; the value is written to the summary row.
				cont++;
			} catch (Exception e) {
				// Records only the first stack frame, taken from the cause when one exists,
				// otherwise from the exception itself.
				String stackTrace="";
				if(e.getCause()!=null){
					stackTrace="clase: "+e.getCause().getStackTrace()[0].getClassName()+" metodo: "+e.getCause().getStackTrace()[0].getMethodName()+" linea: "+e.getCause().getStackTrace()[0].getLineNumber();
				}else{
					stackTrace="clase: "+e.getStackTrace()[0].getClassName()+" metodo: "+e.getStackTrace()[0].getMethodName()+" linea: "+e.getStackTrace()[0].getLineNumber();
				}
				
				// Rollback comes before the new transaction that saves the error row.
				Helper.rollbackTransaction();
				log.error("ERROR AL REALIZAR LA ACTUALIZACIÓN DEL REGISTRO: "+ e.getMessage(),e);
				
				log.debug("===> INSERTA REGISTRO DE ERROR");
				Helper.beginTransaction();
	
				// Example: message number ABCDEFGHIJKLMNOPQRSTUV with stransaccion 3 gives the key
				// ABCDEFGHIJKLMNOPQRSTFAD3. An existing row with that key is reused instead of a
				// new one being created.
				String mensaje=numeroMensajeAux;
				mensaje=mensaje.substring(0,20);
				mensaje=mensaje.concat("FAD"+stransaccionAux);
				Tmessagelog tmessagelog = (Tmessagelog) Helper.getBean(Tmessagelog.class, mensaje);
				if (tmessagelog == null) {
					tmessagelog = new Tmessagelog();
					tmessagelog.setPk(mensaje);
				}
				tmessagelog.setFreal(this.freal);
				tmessagelog.setCcanal("FAD");
				tmessagelog.setFcontable(this.fcontable);
				tmessagelog.setEstado("FIT");
				
				tmessagelog.setSesion(this.detail.getSessionid());
				tmessagelog.setCpersona(1);
				tmessagelog.setCsubsistema(this.detail.getSubsystem());
				tmessagelog.setCtransaccion(this.detail.getTransaction());
				tmessagelog.setVersiontransaccion(this.detail.getVersion());
				tmessagelog.setCcuenta("ERROR");
				
				// Financiero "1" marks error rows; SQL_DELETE_LOG removes these at the start of
				// the next run for the same date.
				tmessagelog.setFinanciero("1");
				tmessagelog.setResultado("ERROR AL REALIZAR LA DISTRIBUCIÓN");
				tmessagelog.setInformacionadicional(stackTrace);
				tmessagelog.setCodigoresultado(numeroMensajeAux);
				
				Helper.save(tmessagelog);
				Helper.commitTransaction();	
				log.debug("===> INSERTO REGISTRO DE ERROR: "+mensaje);
			}
		}

			// Written after every loop, even one with no rows. The key is the first 20 characters
			// of the last message number read, or of the Detail's message id if no rows were read,
			// plus "FAD".
			log.debug("===> INSERTA REGISTRO DE LOG");
			Helper.beginTransaction();

			String mensaje=numeroMensajeAux;
			mensaje=mensaje.substring(0,20);
			mensaje=mensaje.concat("FAD");
			Tmessagelog tmessagelog = (Tmessagelog) Helper.getBean(Tmessagelog.class, mensaje);
			if (tmessagelog == null) {
				tmessagelog = new Tmessagelog();
				tmessagelog.setPk(mensaje);
			}
			tmessagelog.setFreal(this.freal);
			tmessagelog.setCcanal("FAD");
			tmessagelog.setFcontable(this.fcontable);
			tmessagelog.setEstado("FIT");
			
			tmessagelog.setSesion(this.detail.getSessionid());
			// The success count is stored in cpersona, whereas error rows store 1.
			tmessagelog.setCpersona(cont);
			tmessagelog.setCsubsistema(this.detail.getSubsystem());
			tmessagelog.setCtransaccion(this.detail.getTransaction());
			tmessagelog.setVersiontransaccion(this.detail.getVersion());
			tmessagelog.setCcuenta("TRANSACCION REALIZADA CORRECTAMENTE");
			tmessagelog.setResultado("");
			// Financiero "0" keeps this row out of the SQL_DELETE_LOG deletion.
			tmessagelog.setFinanciero("0");
			tmessagelog.setInformacionadicional("OK");
			
			Helper.save(tmessagelog);
			Helper.commitTransaction();
	}

	@Override
	public void execute(BatchRequest pBatchRequest) {
		try {
			log.debug("=======>CALCULO DE VARIABLES CONTROL");
			this.detail = RequestData.getDetail();
			// The Detail must carry FCONTABLE and FPROCESO fields; these dates select the
			// movements and the criterion rows.
			this.fcontable = this.detail.findFieldByName("FCONTABLE").getRealDateValue();
			this.fproceso = this.detail.findFieldByName("FPROCESO").getRealTimestampValue();
			this.freal=getDateReal();
			log.debug("=======>fcontable: "+this.fcontable );
			log.debug("=======>fproceso: "+this.fproceso );
			log.debug("=======>freal: "+this.freal);
			log.debug("=======>INICIO DE CALCULO DE DISTRIBUCION DE FACTURAS");
			distributionCriteriaValues();
			log.debug("=======>FIN DE CALCULO DE DISTRICUCION DE FACTURAS");
		
		} catch (Exception e) {
			log.error("ERROR AL REALIZAR DISTRIBUCION DE GASTOS: " + e.getMessage(), e);
		} finally {
			log.debug("=======>FIN DE DISTRIBUCION DE GASTOS");
			if (this.rSetSaldos != null) {
				this.rSetSaldos.close();
			}
		}
		
	}
	
	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		return null;
	}
	
	/**
	 * Matches only error rows with channel FAD, state FIT and financiero '1' for the given
	 * subsystem, transaction and accounting date.
	 */
	private static final String SQL_DELETE_LOG = "DELETE from TLOGMENSAJES " +
												 " where csubsistema =:csubsistema  and ctransaccion =:ctransaccion"+
												 " and ccanal = 'FAD' AND ESTADO = 'FIT'  AND fcontable =:fcontable AND financiero = '1'";
	
}
