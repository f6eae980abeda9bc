/*
 * Records a credit note as a payment and applies its amount to the open quota balances of
 * invoices. executeNormal reads the request fields, draws a new document number and sequence when
 * SRI is "0", and saves the payment header through tcCobros. It then applies the VALOR amount
 * across the quotas of the invoice given by NUMCREDITO and PERIODO, and applies each TDCUOTASFAC
 * row to one quota. Finally it links the warehouse transaction, stores the payment-form rows and
 * flushes. cobrarFactura does the quota walk and then decides whether to annul the invoice, mark
 * it collected, or reject the request.
 */
package com.torravio.billing.maintenance;

import com.torravio.billing.helper.BillingHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.billing.cBill.TcBill;
import com.torravio.hb.persistence.billing.cBill.TcBillKey;
import com.torravio.hb.persistence.billing.cChar.TcCharge;
import com.torravio.hb.persistence.billing.cChar.TcChargeKey;
import com.torravio.hb.persistence.billing.cChar.TcChargeid;
import com.torravio.hb.persistence.billing.cChar.TcChargeidKey;
import com.torravio.hb.persistence.billing.dChar.TdCharge;
import com.torravio.hb.persistence.billing.dChar.TdChargeKey;
import com.torravio.hb.persistence.billing.dCharPa.TdChargePay;
import com.torravio.hb.persistence.billing.dCharPa.TdChargePayKey;
import com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill;
import com.torravio.hb.persistence.inventory.ctrBo.TctransactBo;
import com.torravio.hb.persistence.inventory.ctrBo.TctransactBoKey;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.inventory.common.InventoryHelper;
import com.torravio.inventory.helper.ItemsHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.SQLQuery;

/**
 * Maintenance command whose normal path does all the work; the reverse path changes nothing.
 */
public class NotesCreditCancellation extends MaintenanceCommand {

    /**
     * Finds one quota of one invoice that still has a positive balance, among the current rows
     * (fhasta equal to the default expiry timestamp); obtainQuota binds every named parameter.
     */
    private static final String HQL_OBTAINQUOTA = "select tc from com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill tc"
            + " where tc.pk.numerodocumento = :vnumdocumento "
            + " and tc.pk.cpersona_compania = :vcompania"
            + " and tc.pk.cperiodo = :vperiodo"
            + " and tc.saldocuota > 0"
            + " and tc.pk.fhasta = :vfhasta"
            + " and tc.pk.cuota = :vnumcuota";
    /**
     * Native query that sums the positive quota balances per invoice of one customer account,
     * largest total first; getBills reads only the first row.
     */
    private static final String SQL_FACTURA = "SELECT"
            + "     tc.numerodocumento,"
            + "     tc.cperiodo,"
            + "     SUM(saldocuota) saldo "
            + "\tFROM"
            + "     tdcuotasfactura td "
            + "\tINNER JOIN"
            + "     tcfactura tc "
            + "\tON"
            + "     tc.numerodocumento=td.numerodocumento "
            + "\tAND tc.cperiodo=td.cperiodo "
            + "\tWHERE"
            + "     td.fhasta = :fhasta "
            + "\tAND tc.fhasta = ;fhasta "
            + "\tAND tc.ccuenta_cliente= :cliente "
            + "\tAND saldocuota>0 "
            + "\tGROUP BY"
            + "     tc.numerodocumento,"
            + "     tc.cperiodo "
            + "\tORDER BY"
            + "     saldo DESC";

    /**
     * Fixed order: header charge, quota payments, per-row quota payments, warehouse link, payment
     * forms, then one flush of the whole unit.
     */
    public Detail executeNormal(Detail detail) throws Exception {
        Integer company = detail.getCompany();
        //DETERMINA SI EL DOCUMENTO FUE GENERADO POR LA INTERFAZ
        String secuenciaDocInv = detail.findFieldByNameCreate("SRI").getStringValue();
        String numfact = InventoryHelper.getDetailField(detail, ("NUMFACTURACION"));
        String numberDocument = detail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
        String numero_transaccion = detail.findFieldByNameCreate("NUMERODOTRANBODEGA").getStringValue();
        String periodo_transaccion = detail.findFieldByNameCreate("CPERIODOTRANBODEGA").getStringValue();
        // Takes the first four characters of the accounting date's text, which is the year when
        // the date prints year first, as in yyyy-MM-dd.
        String period = detail.getAccountingDate().toString().substring(0, 4);
        Integer branch = detail.getOriginBranch();
        String pointJob = detail.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue();
        String typeDocument = detail.findFieldByNameCreate("CTIPODOCUMENTOINVENTARIO").getStringValue();
        String typeDocumentInv = detail.findFieldByNameCreate("CTIPODOCINVNOELECTRO").getStringValue();
        String user = detail.getUser();
        Long sequence = detail.findFieldByNameCreate("NEXTSEQUENCE").getLongValue();
        String observaciones = detail.findFieldByNameCreate("OBSERVACIONES").getStringValue();
        String ccuenta_cliente = detail.findFieldByNameCreate("CCUENTA_CLIENTE").getStringValue();
        BigDecimal valorCobro = detail.findFieldByNameCreate("VALORCOBRO").getBigDecimalValue();
        Date fechaCobro = BeanManager.convertObject(detail.findFieldByName("FECHAVALOR").getValue(), Date.class);
        //SI EL DOCUMENTO FUE GENERADO POR LA INTERFAZ OBTIENE NUMERO Y SECUENCIA DE LA NOTA DE CREDITO
        if ("0".equals(secuenciaDocInv)) {
            // The number is built from the sequence, so the sequence must be obtained first; both
            // use the current month and the year from above.
            String month = ItemsHelper.getInstance().getCurrentMonth();
            sequence = ItemsHelper.getInstance().obtainSequenceDocument(company, pointJob, branch, typeDocument, period, user, month, detail);
            numberDocument = ItemsHelper.getInstance().obtainNumberDocument(sequence, typeDocumentInv, branch, pointJob, month, period, detail);
            //ASIGNA LOS VALORES DE NUMERO DE DOCUMENTO Y NUMERO FACTURA
            InventoryHelper.processRecordValues(detail, numberDocument, numfact);
            // Writes the new number and period back so the returned Detail carries the credit note
            // identity that was persisted.
            detail.findFieldByNameCreate("NUMERODOCUMENTO").setValue(numberDocument);
            detail.findFieldByNameCreate("CPERIODO").setValue(period);
        }
        // Every charge row saved later reuses this company, number and period as the first part of
        // its key.
        tcCobros(company, numberDocument, period, branch, pointJob, sequence, typeDocument, ccuenta_cliente, user, observaciones, valorCobro, fechaCobro);
        String numdocumento = BeanManager.convertObject(detail.findFieldByNameCreate("NUMCREDITO").getValue(), String.class);
        Integer compania = BeanManager.convertObject(detail.findFieldByNameCreate("COMPANIA").getValue(), Integer.class);
        String periodo = BeanManager.convertObject(detail.findFieldByNameCreate("PERIODO").getValue(), String.class);
        String anular = detail.findFieldByNameCreate("ANULAR").getStringValue();
        BigDecimal valordevolucion = BeanManager.convertObject(detail.findFieldByNameCreate("VALOR").getValue(), BigDecimal.class);
        // Uses the COMPANIA field rather than the request company, and passes a null quota so
        // every quota of the NUMCREDITO invoice is considered.
        cobrarFactura(detail, compania, numberDocument, period, valorCobro, numdocumento, periodo, valordevolucion, anular, ccuenta_cliente, null);
        // Row amounts are applied after the invoice-level amount and start their own charge
        // sequence at 1.
        obtainQuoteDetail(detail, compania, numberDocument, period, valorCobro, ccuenta_cliente);
        updateTcTransaccionBodega(company, numero_transaccion, periodo_transaccion, numberDocument, period);
        tdformaspago(detail, compania, numberDocument, period);
        Helper.flushTransaction();
        return detail;
    }

    /**
     * Consumes valordevolucion quota by quota in list order. Example with balances 40 and 60 and
     * an amount of 70: the first quota is charged 40 and zeroed, leaving 30. The second is charged
     * 30 and its balance becomes 30, and seguir turns false. The counter ends at 2, equal to the
     * list size, but because seguir is false a request with anular "1" throws.
     */
    public void cobrarFactura(Detail detail, Integer compania, String numberDocument, String period, BigDecimal valorCobro,
            String numdocumento, String periodo, BigDecimal valordevolucion, String anular, String cliente, Integer  cuota) throws Exception {
        List<TdQuotaBill> lstCuotas = null;
        // With a quota number, only that quota is used, and only if its balance is still positive;
        // otherwise the helper supplies the invoice's quotas.
        if(cuota != null) {
            lstCuotas = this.obtainQuota(numdocumento, compania, periodo, cuota);
        } else {
            lstCuotas = BillingHelper.getInstance().obtainQuotas(numdocumento, compania, periodo);
        }
        // Starts at 1 and rises only when a charge value is set, so charge keys for one call are
        // numbered 1, 2, 3 without gaps.
        Long secuencia = 1L;
        BigDecimal valorInicial = valordevolucion;
        Integer cuotaspagadas = 0;
        boolean seguir = true;
        for (TdQuotaBill tdquotabill : lstCuotas) {
            BigDecimal totalcuota = BigDecimal.ZERO;
            BigDecimal saldocuota = tdquotabill.getSaldocuota();
            BigDecimal valorcuota = tdquotabill.getValorcuota();
            // The key joins the credit note (number, period) to the invoice period, invoice number
            // and quota number, plus the running sequence.
            TdChargeKey tdcobrosKey = new TdChargeKey(compania, numberDocument, period, periodo, tdquotabill.getPk().getNumerodocumento(), tdquotabill.getPk().getCuota(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, secuencia);
            TdCharge tdcobros = new TdCharge(tdcobrosKey, ApplicationDates.getDBTimestamp());
            // The counter increments before the payment branch, so it also counts the first quota
            // that ends up partly paid or unpaid; seguir is what separates full coverage from that
            // case.
            if (seguir) {
                cuotaspagadas++;
            }
            // se cobra asumiendo que el credito es pago de una factura                        
            if (valordevolucion.compareTo(saldocuota) >= 0) {
                tdcobros.setValor(saldocuota);
                tdquotabill.setSaldocuota(BigDecimal.ZERO);
                tdquotabill.setPagadocuota(valorcuota);
                valordevolucion = valordevolucion.subtract(saldocuota);
                secuencia++;
            } else if (valordevolucion.compareTo(BigDecimal.ZERO) != 0) { // pago parcial
                tdcobros.setValor(valordevolucion);
                totalcuota = saldocuota.subtract(valordevolucion);
                tdquotabill.setSaldocuota(totalcuota);
                tdquotabill.setPagadocuota(tdquotabill.getPagadocuota().add(valordevolucion));
                valordevolucion = BigDecimal.ZERO;
                secuencia++;
                seguir = false;
            } else { // la cuota queda sin pagar
                // Amount already used up: the quota keeps its balance, but it is still passed to
                // update below.
                seguir = false;
            }
            // A value exists only after the full or partial branch, so untouched quotas produce no
            // charge row.
            if (tdcobros.getValor() != null) {
                Helper.save(tdcobros);
            } 
            Helper.update(tdquotabill);
        }
        // Annuls only when annulment was requested and every quota was fully covered. An empty
        // quota list also passes, since the counter and the size are both 0 and seguir stays true.
        if ("1".equals(anular) && cuotaspagadas == lstCuotas.size() && seguir) {
            anularFactura(compania, numdocumento, valorCobro, periodo);
        } else if (cuotaspagadas == lstCuotas.size() && seguir && BillingHelper.getInstance().obtainQuotas(numdocumento, compania, periodo).isEmpty()) {
            TcBillKey tcfacturakey = new TcBillKey(compania, numdocumento, periodo, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            TcBill tcfactura = (TcBill) Helper.getBean(TcBill.class, tcfacturakey);
            tcfactura.setCestatusdocumento(InventoryStatusType.COLLECTION.getStatus());
            Helper.update(tcfactura);
        } else if ("1".equals(anular) && !seguir) {
            throw new TorravioException("FAC001  ", "LA FACTURA TIENE SALDO PENDIENTE", new Object[]{});
        }
    }

    /**
     * Returns the first row of SQL_FACTURA as number, period and summed balance, the invoice with
     * the largest open total, or null when the customer has none.
     */
    private Object[] getBills(String ccuenta_cliente) {
        SQLQuery sqlQuery = Helper.getSession().createSQLQuery(SQL_FACTURA);

        sqlQuery.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
        sqlQuery.setString("cliente", ccuenta_cliente);
        if (sqlQuery.list().isEmpty()) {
            return null;
        }
        return (Object[]) sqlQuery.list().get(0);
    }

    /**
     * Looks up the current warehouse transaction by number and period. When it exists, sets its
     * status to REGISTER and stores the credit note number and period on it; a missing transaction
     * is silently skipped.
     */
    private void updateTcTransaccionBodega(Integer company, String numero_transaccion,
            String periodo_transaccion, String numberDocument, String period)
            throws Exception {
        TctransactBoKey tctransaccionkey =
                new TctransactBoKey(company, numero_transaccion, periodo_transaccion, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        TctransactBo tctransaccion = (TctransactBo) Helper.getBean(TctransactBo.class, tctransaccionkey);
        if (tctransaccion != null) {
            tctransaccion.setCestatusdocumento(InventoryStatusType.REGISTER.getStatus());
            tctransaccion.setNumerodocumento_nc(numberDocument);
            tctransaccion.setCperiodo_nc(period);
            Helper.update(tctransaccion);
        }
    }

    /**
     * Each TDCUOTASFAC row with a positive VALOR pays exactly one quota of its own invoice.
     * Passing "0" for anular means these calls never annul or throw, but they can still mark an
     * invoice collected. Without the table nothing happens.
     */
    private void obtainQuoteDetail(Detail pDetail, Integer compania, String numberDocument, String period, BigDecimal valorCobro, String cliente) throws Exception {
        Table tablaDetalleTransaccion = pDetail.findTableByName("TDCUOTASFAC");
        if (tablaDetalleTransaccion != null) {
            for (Record registroDetalleTransaccion : tablaDetalleTransaccion.getRecords()) {
                BigDecimal valordevolucion = registroDetalleTransaccion.findFieldByNameCreate("VALOR").getBigDecimalValue();
                if(valordevolucion.compareTo(BigDecimal.ZERO) > 0) {
                    String periodo_factura = registroDetalleTransaccion.findFieldByNameCreate("CPERIODO_FACTURA").getStringValue();
                    String numero_factura = registroDetalleTransaccion.findFieldByNameCreate("NUMERODOCUMENTO_FACTURA").getStringValue();
                    Integer cuota = registroDetalleTransaccion.findFieldByNameCreate("CUOTA").getIntegerValue();
                    cobrarFactura(pDetail, compania, numberDocument, period, valorCobro, numero_factura, periodo_factura, valordevolucion, "0", cliente, cuota);
                }
            }
        }
    }
    
    /**
     * Returns the matching quota list, at most one row per invoice, quota and fhasta value, under
     * the binding in HQL_OBTAINQUOTA.
     */
    public List obtainQuota(String numdocumento, Integer compania, String periodo, Integer cuota) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_OBTAINQUOTA);
        utilhb.setString("vnumdocumento", numdocumento);
        utilhb.setInteger("vcompania", compania);
        utilhb.setString("vperiodo", periodo);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilhb.setInteger("vnumcuota", cuota);
        return utilhb.getList();
    }

    /**
     * Saves the id record holding branch, work point and sequence, then the header with class PAGO
     * and NORMAL status. fechaCobro is used for both date arguments, and the full valorCobro goes
     * on the header.
     */
    private void tcCobros(Integer company, String numberDocument, String period, Integer branch, String pointJob, Long sequence,
            String typeDocument, String ccuenta_cliente, String user, String observaciones, BigDecimal valorCobro, Date fechaCobro)
            throws Exception {
        TcChargeidKey tcCobrosIdKey = new TcChargeidKey(company, numberDocument, period);
        TcChargeid tcCobrosId = new TcChargeid(tcCobrosIdKey, branch, pointJob, sequence);
        Helper.save(tcCobrosId);
        TcChargeKey tcCobrosKey = new TcChargeKey(company, numberDocument, period, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        TcCharge tcCobros = new TcCharge(tcCobrosKey, branch, pointJob, typeDocument, sequence, ccuenta_cliente, user, fechaCobro, fechaCobro, ApplicationDates.getDBTimestamp());
        tcCobros.setClase("PAGO");
        tcCobros.setObservaciones(observaciones);
        tcCobros.setValorcobro(valorCobro);
        tcCobros.setCestatusdocumento(InventoryStatusType.NORMAL.getStatus());
        Helper.save(tcCobros);
    }

    /**
     * Saves one payment-form row per record with a positive VALOR, keyed by a sequence from 0 that
     * advances only on saved rows. Values 50, 0 and 20 give rows 0 and 1. Only CFORMAPAGO and
     * VALOR go into each saved row.
     */
    private void tdformaspago(Detail pDetail, Integer company, String numberDocument, String period)
            throws Exception {
        Table tablaDetalleTransaccion = pDetail.findTableByName("TDCOBROSFORMAPAGO");
        Long secuencia_pago = 0L;
        for (Record registroDetalleTransaccion : tablaDetalleTransaccion.getRecords()) {
            // tabla cobros forma pago
            BigDecimal valor = registroDetalleTransaccion.findFieldByNameCreate("VALOR").getBigDecimalValue();
            if (valor.compareTo(BigDecimal.ZERO) > 0) {
                String formapago = registroDetalleTransaccion.findFieldByNameCreate("CFORMAPAGO").getStringValue();
                String cuenta_banco = registroDetalleTransaccion.findFieldByNameCreate("CCUENTA").getStringValue();
                Integer pagador = registroDetalleTransaccion.findFieldByNameCreate("CPERSONA_BANCO_CHEQUE").getIntegerValue();
                String forma_pago = registroDetalleTransaccion.findFieldByNameCreate("DOCUMENTO").getStringValue();
                String numero_cheque = registroDetalleTransaccion.findFieldByNameCreate("NUMEROCHEQUE").getStringValue();
                String numero_cuenta = registroDetalleTransaccion.findFieldByNameCreate("NUMEROLOTE").getStringValue();

                TdChargePayKey tdformaspagoKey = new TdChargePayKey(company, numberDocument, period, secuencia_pago, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                TdChargePay tdformaspago = new TdChargePay(tdformaspagoKey, formapago, valor, ApplicationDates.getDBTimestamp());
                Helper.save(tdformaspago);
                secuencia_pago++;
            }
        }
    }

    /**
     * Sets the current invoice record to ANNULLED. Any exception is logged at SEVERE and not
     * rethrown, so executeNormal carries on to the flush.
     */
    public void anularFactura(Integer company, String numeroDocumento, BigDecimal monto, String periodo) {
        try {
            TcBillKey tcfacturakey = new TcBillKey(company, numeroDocumento, periodo, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            TcBill tcfactura = (TcBill) Helper.getBean(TcBill.class, tcfacturakey);
            tcfactura.setCestatusdocumento(InventoryStatusType.ANNULLED.getStatus());
            Helper.update(tcfactura);
        } catch (Exception ex) {
            Logger.getLogger(NotesCreditCancellation.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Reverse processing performs no persistence and returns the request as received.
     */
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }


}
