/*
 * Stores one text message in the batch process log on a background thread with its own session and
 * transaction. The caller sets mensaje and fproceso, then calls executeNormal with the detail. run
 * upserts a Tlogbatchprocess row keyed by the detail's company, subsystem, accounting date and
 * transaction plus fproceso, and writes the message into its error text.
 */
package com.torravio.billing.batch.process.acco;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.batch.Tlogbatchprocess;
import com.torravio.hb.persistence.batch.TlogbatchprocessKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VariableCalculationlogBilling extends MaintenanceCommand implements
      Runnable {

   private static final Logger log = LoggerFactory
         .getLogger(VariableCalculationlogBilling.class);

   String mensaje = "";

   Detail detail;
   Timestamp fproceso;

   public void setDetail(Detail detail) {
      this.detail = detail;
   }

   public String getMensaje() {
      return mensaje;
   }

   public void setMensaje(String mensaje) {
      this.mensaje = mensaje;
   }

   public Timestamp getFproceso() {
      return fproceso;
   }

   public void setFproceso(Timestamp fproceso) {
      this.fproceso = fproceso;
   }

   @Override
   public Detail executeNormal(Detail detail) throws Exception {
      setDetail(detail);
      // Each call starts a new thread that is never joined.
      Thread t = new Thread(this);
      t.start();
      detail.setResponse(new GeneralResponse("OK-0",
            "EJECUCIÓN DE CÁLCULO DE VARIABLES EN PROCESO...."));
      return detail;
   }

   @Override
   public Detail executeReverse(Detail detail) throws Exception {
      return detail;
   }

   @Override
   public void run() {
      try {

         Helper.setSession(HbSession.getInstance().openSession());
         Helper.beginTransaction();
         // Errors inside log are swallowed there, so this commit still runs and nothing is rolled
         // back for them.
         log(mensaje);
         Helper.commitTransaction();
      } catch (Exception e) {
         Helper.rollbackTransaction();
         log.error("=======>ERROR AL INSERTAR LOG DE MENSAJES" + e.getMessage(),
               e);
      } finally {
         Helper.closeSession();
      }
   }

   /**
    * METODO PARA CREAR EL LOG DE MENSAJES
    * @param mensaje para el log
    */
   private void log(String mensaje) {
      try {
         // The message is not part of the key, so a later message with the same company,
         // subsystem, accounting date, fproceso and transaction replaces the text of the earlier
         // one rather than adding a row.
         TlogbatchprocessKey tlogkey = new TlogbatchprocessKey(
               detail.getCompany(),
               detail.getSubsystem(),
               detail.getAccountingDate(),
               fproceso,
               detail.getSubsystem(),
               detail.getTransaction(),
               "01");
         log.debug("=======>datos de log: "+detail.getCompany() + "-" +
               detail.getSubsystem() + "-" +
               detail.getAccountingDate()+"-" +
               fproceso+"-" +
               detail.getSubsystem()+"-" +
               detail.getTransaction()  + "-"+
               "0" );
         Tlogbatchprocess tlog = (Tlogbatchprocess) Helper.getBean(
               Tlogbatchprocess.class, tlogkey);
         if (tlog == null) {
            tlog = new Tlogbatchprocess();
            tlog.setPk(tlogkey);
         }
         tlog.setLogerror(mensaje);
         Helper.saveOrUpdate(tlog);
      } catch (Exception e) {
         // The exception itself is dropped and only a debug line is written, so a failed log write
         // leaves no cause in the output.
         log.debug("=======>ERROR AL REALIZAR MENSAJES DEL LOG");
      }
   }

}
