/*
 * Computes, for each branch and office, the share of matching movement rows in a date range, and
 * stores it as a criterion variable for the process date. executeNormal hands the work to a
 * background thread and answers at once. run reads the FPROCESO and FINICIAL dates from the detail
 * into fields, opens its own session and transaction, scrolls the grouped query, and upserts one
 * Tcriterionvariables row per group. Progress and errors go through VariableCalculationlogBilling,
 * which runs each message on its own thread and session, so those log rows are committed apart
 * from this transaction.
 */
package com.torravio.billing.batch.process.acco;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.accounting.Tcriterionvariables;
import com.torravio.hb.persistence.accounting.TcriterionvariablesKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VariableCalculationBilling extends MaintenanceCommand implements
      Runnable {

   private static final Logger log = LoggerFactory
         .getLogger(VariableCalculationBilling.class);

   /**
    * Cursor opened by getPartners and read by insertNumberPartners; run closes it in its finally
    * block, so it stays open until the whole upsert loop ends.
    */
   private ScrollableResults rSet;
   /**
    * These are set in run before any query. fecha is the upper bound of the date range, and
    * fproceso, built from it, is both the variable key date and the timestamp put on log rows.
    */
   Date fecha;
   Date fechaInicial;
   Timestamp fproceso;

   private Detail detail;

   //consulta para sacar los datos de la cantidad de socios por sucursal y oficina
   //de los debitos pagados por sucursal y oficina
   private static final String HQL_NUMERO_SOCIOS = " select  csucursal_cuenta, coficina_cuenta,  numerosocios, round(((numerosocios*100.0)/total),6) porcentaje  \n"
         + "from(\n"
         + "select  tm.csucursal_cuenta, tm.coficina_cuenta, count(*) numerosocios,\n"
         + "(select  count(*) total from tmovimientos tm\n"
         + "        where tm.fcontable  between :finicial and :ffinal\n"
         + "        and categoria = 'SEGMED' and csubsistema_origen = '01' "
         + "        and ctransaccion_origen = '2026' and debitocredito = 'C') total\n"
         + "from tmovimientos tm\n"
         + "where tm.fcontable  between :finicial and :ffinal\n"
         + "and categoria = 'SEGMED' and csubsistema_origen = '01' and ctransaccion_origen = '2026' and debitocredito = 'C'\n"
         + "group by tm.csucursal_cuenta, tm.coficina_cuenta\n"
         + "order by tm.csucursal_cuenta, tm.coficina_cuenta)";

   public void setDetail(Detail detail) {
      this.detail = detail;
   }

   /**
    * METODO PARA OBTENER EL NUMERO DE SOCIOS EN LAS SUCURSALES Y OFICINAS QUE SE LE COBRO SEGUROS
    * @throws Exception
    */
   private void getPartners() throws Exception {
      SQLQuery sql = Helper.createSQLQuery(HQL_NUMERO_SOCIOS);
      sql.setDate("finicial", fechaInicial);
      // Both bounds are inclusive because the query uses between.
      sql.setDate("ffinal", fecha);
      rSet = sql.scroll();
   }

   @Override
   public Detail executeNormal(Detail detail) throws Exception {
      setDetail(detail);
      // run takes the detail from the field set just above, not from a parameter.
      Thread t = new Thread(this);
      t.start();
      // The OK response means only that the thread started; failures inside run are logged and
      // rolled back, never reported through this detail.
      detail.setResponse(new GeneralResponse("OK-0",
            "EJECUCIÓN DE CÁLCULO DE VARIABLES EN PROCESO...."));
      return detail;
   }

   /**
    * METODO PARA INSERTAR EL NUMERO DE SOCIOS EN LA TABLA VARIABLES
    * @param detail
    * @throws Exception
    */
   private void insertNumberPartners(Detail detail) throws Exception {
      getPartners();
      while (rSet.next()) {
         Object obj[] = rSet.get();
         // Numeric columns arrive as BigDecimal; intValue drops any fractional part.
         Integer csucursal = ((BigDecimal) obj[0]).intValue();
         Integer coficina = ((BigDecimal) obj[1]).intValue();
         // Column 3 is the rounded percentage, not the count: 3 rows in one office out of 12 in
         // the range gives round(300.0/12, 6) = 25.000000, which is the value stored.
         BigDecimal valor = (BigDecimal) obj[3];

         // The key pairs the process timestamp with the default expiry timestamp, so a rerun for
         // the same process date finds the same row and overwrites its value instead of adding
         // one.
         TcriterionvariablesKey tcriterionvariableskey = new TcriterionvariablesKey(
               fproceso,
               ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
               detail.getCompany(),
               csucursal,
               coficina,
               "NO.SOCIOSSEGURO");
         Tcriterionvariables tcriterionvariables = (Tcriterionvariables) Helper
               .getBean(
                     Tcriterionvariables.class,
                     tcriterionvariableskey);

         if (tcriterionvariables == null) {
            tcriterionvariables = new Tcriterionvariables();
            tcriterionvariables.setPk(tcriterionvariableskey);
         }
         tcriterionvariables.setValor(valor);
         // Offices absent from this run's results keep any value already stored.
         Helper.saveOrUpdate(tcriterionvariables);
      }
   }

   @Override
   public Detail executeReverse(Detail detail) throws Exception {
      return detail;
   }

   @Override
   public void run() {
      try {

         // A session is opened here because the work runs on a thread separate from the caller's.
         Helper.setSession(HbSession.getInstance().openSession());
         Helper.beginTransaction();
         // fproceso must be set before the first log call, since each log row is keyed by it.
         fecha = detail.findFieldByName("FPROCESO").getRealDateValue();
         fproceso = new Timestamp(fecha.getTime());
         fechaInicial = detail.findFieldByName("FINICIAL").getRealDateValue();
         log.debug("=======>INICIO DE CALCULO DE NUMERO DE SOCIOS POR OFICINA QUE SE DEBITO VALORES DE SEGURO");
         log("INICIO DE CALCULO DE NUMERO DE SOCIOS POR OFICINA QUE SE DEBITO VALORES DE SEGURO");
         insertNumberPartners(detail);
         log.debug("=======>FIN DE CALCULO DE NUMERO DE SOCIOS POR OFICINA QUE SE DEBITO VALORES DE SEGURO");
         log("FIN DE CALCULO DE NUMERO DE SOCIOS POR OFICINA QUE SE DEBITO VALORES DE SEGURO");
         // One commit covers every upsert, so an exception anywhere in the loop rolls back the
         // values of all offices.
         Helper.commitTransaction();
      } catch (Exception e) {
         Helper.rollbackTransaction();
         log.error("ERROR AL REALIZAR CALCULO DE VARIABLES: " + e.getMessage(), e);
         log("ERROR AL REALIZAR CALCULO DE VARIABLES: "+e.getMessage());
      } finally {
         log.debug("=======>FIN DE CALCULO DE VARIABLES");
         log("FIN DE CALCULO DE VARIABLES");
         // rSet is null when the failure came before the query was scrolled.
         if (rSet != null) {
            rSet.close();
         }
         Helper.closeSession();
      }
   }

   /**
    * METODO PARA CREAR EL LOG DE MENSAJES
    * @param mensaje para el log
    */
   private void log(String mensaje) {
      // Logging failures are caught here, so a broken log never aborts or rolls back the
      // calculation.
      try {
         VariableCalculationlogBilling var = new VariableCalculationlogBilling();
         var.setMensaje(mensaje);
         var.setFproceso(fproceso);
         // This returns as soon as the log thread starts, so messages may be stored in a different
         // order than they were sent.
         var.executeNormal(this.detail);
      } catch (Exception e) {
         log.error("EERROR AL REALIZAR MENSAJES DEL LOG: ", e);
      }
   }
}
