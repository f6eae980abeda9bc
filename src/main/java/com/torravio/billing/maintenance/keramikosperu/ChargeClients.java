/*
 * Records a customer collection against invoice installments and can undo one. The forward path
 * writes the collection header rows and one detail row per paid installment, with its share of
 * perception and IGV. It then updates the stored installment's paid and balance amounts and marks
 * the invoice as in collection once its total installment balance is zero or less. Last, it writes
 * one row per payment method and draws down customer advances paid with "ANT". executeReverse
 * reads the original request instead of its argument, annuls the header and restores installments,
 * invoice status and advances. The detail pass must run before the payment-method pass only for
 * sequence independence; each pass keys its own rows.
 */
package com.torravio.billing.maintenance.keramikosperu;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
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
import com.torravio.hb.persistence.billing.dQuBill.TdQuotaBillKey;
import com.torravio.hb.persistence.billing.payment.Tadvancecustomers;
import com.torravio.hb.persistence.billing.payment.TadvancecustomersKey;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Maintenance command with two entry points: executeNormal applies a collection and executeReverse
 * takes it back using the same keys, all built with ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP as
 * the validity column.
 */
public class ChargeClients extends MaintenanceCommand {

    /**
     * Sums saldocuota over every current installment of one invoice; with no matching rows the sum
     * is null, which obtainBalanceCuotas turns into zero.
     */
    private static final String HQL_SALDOCUOTAS = "select sum(fc.saldocuota) as saldocuota from com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill fc where fc.pk.fhasta = :vfhasta and fc.pk.cpersona_compania = :vcpersona_compania and fc.pk.numerodocumento = :vnumerodocumento and fc.pk.cperiodo = :vcperiodo";

    /**
     * Returns two columns per invoice: column 0 is the invoice's total perception (summed over its
     * detail lines) divided by its installment count, column 1 is the header VALORIVA divided by
     * that count. For example perception 30, IVA 180 and 3 installments give 10 and 60.
     */
    private static final String SQL_DATA = "SELECT (DATOS.VALORPERCEPCION/DATOS2.CUOTAS) RECEPCIONPORCUOTA,(DATOS.VALORIVA/DATOS2.CUOTAS) IGVPORCUOTA FROM " +
                                            "(SELECT DISTINCT A.NUMERODOCUMENTO, SUM(B.VALORPERCEPCION) OVER (PARTITION BY B.NUMERODOCUMENTO) " +
                                            "AS VALORPERCEPCION, A.VALORIVA, TOTALGENERAL FROM TCFACTURA A, TDFACTURA B " +
                                            "WHERE  A.NUMERODOCUMENTO = B.NUMERODOCUMENTO AND A.FHASTA=FNCFHASTA " +
                                            "AND B.FHASTA=FNCFHASTA " +
                                            "AND A.NUMERODOCUMENTO=:vnumerodocumento) DATOS LEFT OUTER JOIN " +
                                            "(SELECT DISTINCT A.NUMERODOCUMENTO, " +
                                            "COUNT(A.NUMERODOCUMENTO) OVER (PARTITION BY A.NUMERODOCUMENTO) AS CUOTAS " +
                                            "FROM TDCUOTASFACTURA A WHERE A.FHASTA=FNCFHASTA " +
                                            "AND A.NUMERODOCUMENTO=:vnumerodocumento) DATOS2 " +
                                            "ON DATOS.NUMERODOCUMENTO=DATOS2.NUMERODOCUMENTO";

    /**
     * Perception amount computed for the installment record being processed; overwritten for each
     * record in tdCobros and then copied into the detail row.
     */
    private BigDecimal porcentajepercepcion = BigDecimal.ZERO;

    /**
     * IGV amount for the current installment record, handled the same way as porcentajepercepcion.
     */
    private BigDecimal porcentajeigv = BigDecimal.ZERO;

    /**
     * Reads the header fields from the request and runs three steps in order: header rows,
     * installment detail rows with their installment and invoice updates, then payment-method
     * rows. The same Detail is returned unchanged.
     */
    public Detail executeNormal(Detail pDetail) throws Exception {

        Integer company = pDetail.getCompany();
        String numberDocument = pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
        String period = pDetail.findFieldByNameCreate("CPERIODO").getStringValue();
        Integer branch = pDetail.getOriginBranch();
        String pointJob = pDetail.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue();
        String typeDocument = pDetail.findFieldByNameCreate("CTIPODOCUMENTOINVENTARIO").getStringValue();
        String user = pDetail.findFieldByNameCreate("CUSUARIO").getStringValue();
        Long sequence = pDetail.findFieldByNameCreate("SECUENCIA").getLongValue();
        String observaciones = pDetail.findFieldByNameCreate("OBSERVACIONES").getStringValue();
        String ccuenta_cliente = pDetail.findFieldByNameCreate("CCUENTA_CLIENTE").getStringValue();
        BigDecimal valorCobro = pDetail.findFieldByNameCreate("VALORCOBRO").getBigDecimalValue();

        tcCobros(company, numberDocument, period, branch, pointJob, sequence, typeDocument, ccuenta_cliente, user, observaciones, valorCobro);

        tdCobros(pDetail, company, numberDocument, period);

        tdformaspago(pDetail, company, numberDocument, period);

        return pDetail;
    }

    /* Se realiza el insert en la tabla de tccobros */
    private void tcCobros(Integer company, String numberDocument, String period, Integer branch, String pointJob,
            Long sequence, String typeDocument, String ccuenta_cliente, String user, String observaciones,
            java.math.BigDecimal valorCobro) throws Exception {

        // First a row keyed by company, document and period that holds branch, work point and
        // sequence, then the main header row.
        TcChargeidKey tcCobrosIdKey = new TcChargeidKey(company, numberDocument, period);
        TcChargeid tcCobrosId = new TcChargeid(tcCobrosIdKey, branch, pointJob, sequence);
        Helper.save(tcCobrosId);

        // The header key adds the default expiry timestamp; updateTcCobro rebuilds this exact key
        // to find the row when reversing.
        TcChargeKey tcCobrosKey = new TcChargeKey(company, numberDocument, period, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        TcCharge tcCobros = new TcCharge(tcCobrosKey, branch, pointJob, typeDocument, sequence,
                ccuenta_cliente, user, ApplicationDates.getDBDate(), ApplicationDates.getDBDate(),
                ApplicationDates.getDBTimestamp());

        tcCobros.setClase("COB");

        tcCobros.setObservaciones(observaciones);
        tcCobros.setValorcobro(valorCobro);
        // A new collection starts in NORMAL status; reversal changes it to ANNULLED.
        tcCobros.setCestatusdocumento(InventoryStatusType.NORMAL.getStatus());

        Helper.save(tcCobros);
    }

    /* Para realizar el insert en la tabla de tdcobro */
    private void tdCobros(Detail pDetail, Integer company, String numberDocument, String period) throws Exception {

        // Detail sequence starts at 1 and grows only when a row is saved, so skipped records leave
        // no gaps in the numbering.
        Table tablaDetalleTransaccion = pDetail.findTableByName("TDCUOTASFACTURA");
        Long secuencia = 1l;

        for (Record registroDetalleTransaccion : tablaDetalleTransaccion.getRecords()) {
            // Reset for every record so a skipped record cannot carry the previous record's
            // amounts.
            porcentajepercepcion = BigDecimal.ZERO;
            porcentajeigv = BigDecimal.ZERO;

            BigDecimal valor = registroDetalleTransaccion.findFieldByNameCreate("VALOR").getBigDecimalValue();
            // Only records with a positive VALOR are applied; zero or negative ones write no
            // detail row and touch no installment or invoice.
            if (valor.compareTo(BigDecimal.ZERO) > 0) {
                String periodo_factura = registroDetalleTransaccion.findFieldByNameCreate("CPERIODO_FACTURA").getStringValue();
                String numero_factura = registroDetalleTransaccion.findFieldByNameCreate("NUMERODOCUMENTO_FACTURA").getStringValue();
                String forma_pago = registroDetalleTransaccion.findFieldByNameCreate("FORMAPAGO").getStringValue();
                Integer cuota = registroDetalleTransaccion.findFieldByNameCreate("CUOTA").getIntegerValue();
                // valor_cuota is read from the same VALOR field as valor, so the amount applied to
                // the installment equals the amount collected.
                BigDecimal valor_cuota = registroDetalleTransaccion.findFieldByNameCreate("VALOR").getBigDecimalValue();
                BigDecimal total_cuota = registroDetalleTransaccion.findFieldByNameCreate("VALORCUOTA").getBigDecimalValue();
                // pagado_cuota and saldo_cuota from the request are passed on, but the installment
                // updaters replace them with the stored values before using them.
                BigDecimal pagado_cuota = registroDetalleTransaccion.findFieldByNameCreate("PAGADOCUOTA").getBigDecimalValue();
                BigDecimal saldo_cuota = registroDetalleTransaccion.findFieldByNameCreate("SALDOCUOTA").getBigDecimalValue();

                // A full installment payment takes the per-installment tax shares as they are,
                // rounded to 3 places HALF_UP. A partial payment prorates them by valor /
                // VALORCUOTA to 3 places HALF_EVEN: valor 40 of 100 with an IGV share of 18 gives
                // 40*18/100 = 7.200. When VALORCUOTA is zero, the partial branch divides by zero
                // and throws ArithmeticException. Each obtener call runs SQL_DATA again, so each
                // record runs two queries.
                if (valor.compareTo(total_cuota) == 0) {
                    porcentajepercepcion = obtenerValorCuotasPercepcion(numero_factura).setScale(3, RoundingMode.HALF_UP);
                    porcentajeigv = obtenerValorCuotasIGV(numero_factura).setScale(3, RoundingMode.HALF_UP);
                } else {
                    porcentajepercepcion = valor.multiply(obtenerValorCuotasPercepcion(numero_factura)).divide(total_cuota, 3, RoundingMode.HALF_EVEN);
                    porcentajeigv = valor.multiply(obtenerValorCuotasIGV(numero_factura)).divide(total_cuota, 3, RoundingMode.HALF_EVEN);
                }

                // Detail key: collection document and period, invoice period and number,
                // installment, expiry timestamp and the running sequence.
                TdChargeKey tdcobrosKey = new TdChargeKey(company, numberDocument, period, periodo_factura, numero_factura, cuota, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, secuencia);
                TdCharge tdcobros = new TdCharge(tdcobrosKey, ApplicationDates.getDBTimestamp());
                tdcobros.setValor(valor);
                tdcobros.setValorivacobrado(porcentajeigv);
                tdcobros.setValorpercepcioncobrado(porcentajepercepcion);

                Helper.save(tdcobros);

                secuencia++;

                // "FINAN" installments also split the payment over capital, interest and charges;
                // every other payment form updates only the total paid and balance.
                if ("FINAN".equals(forma_pago)) {
                    tdCuotasFinanciamiento(company, numero_factura, cuota, periodo_factura, valor_cuota, pagado_cuota, saldo_cuota);
                } else {
                    tdCuotas(company, numero_factura, cuota, periodo_factura, valor_cuota, pagado_cuota, saldo_cuota);
                }

                // The balance is queried after the installment update, so it covers the payment
                // just applied across all the invoice's installments.
                BigDecimal balanceCuotas = obtainBalanceCuotas(company, numero_factura, periodo_factura);

                // A zero or negative total balance moves the invoice to COLLECTION. This check
                // runs again for every record of the same invoice.
                if (balanceCuotas.compareTo(BigDecimal.ZERO) <= 0) {
                    updateTcFactura(company, numero_factura, periodo_factura);
                }

            }
        }
    }

    /**
     * Runs SQL_DATA and reads column 1 (IGV per installment) of the first row only, converting it
     * through its string form to BigDecimal.
     */
    public BigDecimal obtenerValorCuotasIGV(String numerodocumento) {
        SQLQuery query = Helper.getSession().createSQLQuery(SQL_DATA);
        query.setString("vnumerodocumento", numerodocumento);
        ScrollableResults resultado = query.scroll();
        BigDecimal valorIGV = BigDecimal.ZERO;
        resultado.next();

        valorIGV = new BigDecimal(resultado.get(1).toString());
        resultado.close();

        return valorIGV == null ? BigDecimal.ZERO : valorIGV;
    }

    /**
     * Same query as obtenerValorCuotasIGV, but it reads column 0, the perception per installment.
     */
    public BigDecimal obtenerValorCuotasPercepcion(String numerodocumento) {
        SQLQuery query = Helper.getSession().createSQLQuery(SQL_DATA);
        query.setString("vnumerodocumento", numerodocumento);
        ScrollableResults resultado = query.scroll();
        BigDecimal valorPercepcion = BigDecimal.ZERO;
        resultado.next();

        valorPercepcion = new BigDecimal(resultado.get(0).toString());
        resultado.close();

        return valorPercepcion == null ? BigDecimal.ZERO : valorPercepcion;
    }

    /**
     * Sets the current invoice row to COLLECTION status; if no invoice matches the key, nothing
     * changes.
     */
    private void updateTcFactura(Integer company, String numero_factura, String periodo_factura) throws Exception {
        TcBillKey tcfacturaKey = new TcBillKey(company, numero_factura, periodo_factura, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        TcBill tcfactura = (TcBill) Helper.getBean(TcBill.class, tcfacturaKey);

        if (tcfactura != null) {
            tcfactura.setCestatusdocumento(InventoryStatusType.COLLECTION.getStatus());
            Helper.update(tcfactura);
        }
    }

    /*
    * Para realizar el update en la tabla de tdcuotas de los cobros por credito
    */
    private void tdCuotas(Integer company, String numero_factura, Integer cuota, String periodo_factura, BigDecimal valor_cuota, BigDecimal pagado_cuota, BigDecimal saldo_cuota) throws Exception {
        // Adds the collected value to the stored paid amount and subtracts it from the stored
        // balance. For example paid 50 and balance 50 with 50 collected give 100 and 0. The
        // payment date (fpago) is set only once the balance reaches zero or less, while fabono is
        // set on every payment. If no installment is stored under the key, nothing changes.
        TdQuotaBillKey tdcuotasKey = new TdQuotaBillKey(company, numero_factura, cuota, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, periodo_factura);
        TdQuotaBill tdcuotas = (TdQuotaBill) Helper.getBean(TdQuotaBill.class, tdcuotasKey);

        if (tdcuotas != null) {
            pagado_cuota = tdcuotas.getPagadocuota();
            saldo_cuota = tdcuotas.getSaldocuota();

            pagado_cuota = pagado_cuota.add(valor_cuota);
            saldo_cuota = saldo_cuota.subtract(valor_cuota);

            tdcuotas.setPagadocuota(pagado_cuota);
            tdcuotas.setSaldocuota(saldo_cuota);
            tdcuotas.setFabono(ApplicationDates.getDBDate());
            if (saldo_cuota.compareTo(BigDecimal.ZERO) <= 0) {
                tdcuotas.setFpago(ApplicationDates.getDBDate());
            }
            Helper.update(tdcuotas);
        }
    }

    /**
     * Spreads the new cumulative paid total (previous paid plus this value) over three tiers in
     * order: capital, capital plus interest, capital plus interest plus charges. Only the first
     * tier that the cumulative total does not exceed is applied.
     */
    private void tdCuotasFinanciamiento(Integer company, String numero_factura, Integer cuota, String periodo_factura, BigDecimal valor_cuota, BigDecimal pagado_cuota, BigDecimal saldo_cuota) throws Exception {
        TdQuotaBillKey tdcuotasKey = new TdQuotaBillKey(company, numero_factura, cuota, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, periodo_factura);
        TdQuotaBill tdcuotas = (TdQuotaBill) Helper.getBean(TdQuotaBill.class, tdcuotasKey);

        BigDecimal valor_capital = tdcuotas.getValorcapital();
        BigDecimal pagado_capital = tdcuotas.getPagadocapital();
        BigDecimal saldo_capital = tdcuotas.getSaldocapital();
        BigDecimal valor_interes = tdcuotas.getValorinteres();
        BigDecimal pagado_interes = tdcuotas.getPagadointeres();
        BigDecimal saldo_interes = tdcuotas.getSaldointeres();

        BigDecimal valor_cargos = tdcuotas.getValorcargos();
        BigDecimal pagado_cargos = tdcuotas.getPagadocargos();
        BigDecimal saldo_cargos = tdcuotas.getSaldocargos();

        BigDecimal suma = BigDecimal.ZERO;
        BigDecimal valortotal = BigDecimal.ZERO;

        if (tdcuotas != null) {
            pagado_cuota = tdcuotas.getPagadocuota();
            saldo_cuota = tdcuotas.getSaldocuota();

            // valortotal is the amount paid before this collection, which the tier tests add to
            // valor_cuota.
            valortotal = pagado_cuota;

            pagado_cuota = pagado_cuota.add(valor_cuota);
            saldo_cuota = saldo_cuota.subtract(valor_cuota);

            valor_capital = tdcuotas.getValorcapital();
            valor_interes = tdcuotas.getValorinteres();
            valor_cargos = tdcuotas.getValorcargos();

            // compareTo of 0 or 1 means the tier is greater than or equal to the cumulative paid
            // amount. In this first tier the whole new value goes to capital.
            if ((valor_capital.compareTo(valor_cuota.add(valortotal)) == 0) || (valor_capital.compareTo(valor_cuota.add(valortotal)) == 1)) {
                pagado_capital = pagado_capital.add(valor_cuota);
                saldo_capital = saldo_capital.subtract(valor_cuota);

            } else if (valor_capital.add(valor_interes).compareTo(valor_cuota.add(valortotal)) == 0 || (valor_capital.add(valor_interes).compareTo(valor_cuota.add(valortotal)) == 1)) {
                // Example with capital 80, interest 15 and charges 5: previously paid 70 plus 20
                // gives 90, above 80 but not above 95. Capital becomes fully paid and interest
                // paid becomes 90-80 = 10, leaving 5.
                suma = valor_cuota;

                pagado_capital = valor_capital;
                saldo_capital = BigDecimal.ZERO;
                pagado_interes = valortotal.add(valor_cuota).subtract(valor_capital);
                saldo_interes = valor_interes.subtract(pagado_interes);

            } else if (valor_capital.add(valor_interes.add(valor_cargos)).compareTo(valor_cuota.add(valortotal)) == 0 || (valor_capital.add(valor_interes.add(valor_cargos)).compareTo(valor_cuota.add(valortotal)) == 1)) {
                // Capital and interest are fully paid and the remainder of the cumulative total
                // goes to charges. Above capital plus interest plus charges no branch runs, and
                // the three splits keep their loaded values while the total paid and balance still
                // change.
                suma = valor_cuota;

                pagado_capital = valor_capital;
                saldo_capital = BigDecimal.ZERO;
                pagado_interes = valor_interes;
                saldo_interes = BigDecimal.ZERO;
                pagado_cargos = valortotal.add(valor_cuota).subtract(valor_capital.add(valor_interes));
                saldo_cargos = valor_cargos.subtract(pagado_cargos);
            }

            // The installment totals are always written, whichever tier ran.
            tdcuotas.setPagadocuota(pagado_cuota);
            tdcuotas.setSaldocuota(saldo_cuota);

            /*Reparto sobre el capital*/
            tdcuotas.setPagadocapital(pagado_capital);
            tdcuotas.setSaldocapital(saldo_capital);

            /*Reparto sobre el interés*/
            tdcuotas.setPagadointeres(pagado_interes);
            tdcuotas.setSaldointeres(saldo_interes);

            /*Reparto sobre cargos*/
            tdcuotas.setPagadocargos(pagado_cargos);
            tdcuotas.setSaldocargos(saldo_cargos);

            // fabono is refreshed here, but this path never sets fpago, even when the balance
            // reaches zero.
            tdcuotas.setFabono(ApplicationDates.getDBDate());

            Helper.update(tdcuotas);
        }
    }

    /* Realiza el insert en la table de tdcobrosformapago*/
    private void tdformaspago(Detail pDetail, Integer company, String numberDocument, String period) throws Exception {

        // Payment-method sequence starts at 0, unlike the detail sequence, and grows only for
        // saved rows.
        Table tablaDetalleTransaccion = pDetail.findTableByName("TDCOBROSFORMAPAGO");
        Long secuencia_pago = 0l;

        for (Record registroDetalleTransaccion : tablaDetalleTransaccion.getRecords()) {

            BigDecimal valor = registroDetalleTransaccion.findFieldByNameCreate("VALOR").getBigDecimalValue();

            // Only positive amounts produce a payment-method row; zero or negative ones are
            // skipped.
            if (valor.compareTo(BigDecimal.ZERO) > 0) {

                String formapago = registroDetalleTransaccion.findFieldByNameCreate("CFORMAPAGO").getStringValue();
                String ccodigobanco = registroDetalleTransaccion.findFieldByNameCreate("CCODIGOBANCO").getStringValue();
                String ccodigotarjeta = registroDetalleTransaccion.findFieldByNameCreate("CCODIGOTARJETA").getStringValue();
                String numero_documento_cobro = registroDetalleTransaccion.findFieldByNameCreate("NUMERO_DOCUMENTO_COBRO").getStringValue();
                String numerolote = registroDetalleTransaccion.findFieldByNameCreate("NUMEROLOTE").getStringValue();

                TdChargePayKey tdformaspagoKey = new TdChargePayKey(company, numberDocument, period, secuencia_pago, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                TdChargePay tdformaspago = new TdChargePay(tdformaspagoKey, formapago, valor, ApplicationDates.getDBTimestamp());

                // NUMERO_DOCUMENTO_COBRO is stored as the advance document number. For "ANT" rows
                // it is also the key of the advance that is drawn down.
                tdformaspago.setNumerodocumento_anticipo(numero_documento_cobro);
                tdformaspago.setCcodigobanco(ccodigobanco);
                tdformaspago.setNumerotarjetacredito(ccodigotarjeta);
                tdformaspago.setNumerotarjetacreditolote(numerolote);

                Helper.save(tdformaspago);

                secuencia_pago++;

                // For an advance payment the advance period comes from CPERIODO_FACTURA, the same
                // field executeReverse reads to find the advance again.
                if (formapago.equals("ANT")) {

                    String periodoAnticipo = registroDetalleTransaccion.findFieldByNameCreate("CPERIODO_FACTURA").getStringValue();
                    tdformaspago.setCperiodo_factura(periodoAnticipo);

                    updateAnticipo(company, numero_documento_cobro, periodoAnticipo, valor);

                }
            }
        }
    }

    /**
     * Draws down a customer advance: the balance drops and the used amount grows by the collected
     * value. For example balance 500 and used 0 with 120 collected give 380 and 120. No lower
     * limit is applied to the balance here.
     */
    public void updateAnticipo(Integer company, String numeroDocumento, String periodo, BigDecimal valorCobro) throws Exception {
        TadvancecustomersKey tanticipoKey = new TadvancecustomersKey(company, numeroDocumento, periodo, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tadvancecustomers tanticipo = (Tadvancecustomers) Helper.getBean(Tadvancecustomers.class, tanticipoKey);

        BigDecimal valorSaldoActual = tanticipo.getSaldoanticipo();
        BigDecimal valorUsadoActual = tanticipo.getValorusado();

        tanticipo.setSaldoanticipo(valorSaldoActual.subtract(valorCobro));
        tanticipo.setValorusado(valorUsadoActual.add(valorCobro));

        Helper.update(tanticipo);
    }

    /**
     * Returns the invoice's summed installment balance through UtilHB and HQL_SALDOCUOTAS. No rows
     * gives zero, which tdCobros treats as fully paid and executeReverse treats as not
     * outstanding.
     */
    public BigDecimal obtainBalanceCuotas(Integer company, String numerodocumento_factura, String cperiodo_factura) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_SALDOCUOTAS);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilhb.setInteger("vcpersona_compania", company);
        utilhb.setString("vnumerodocumento", numerodocumento_factura);
        utilhb.setString("vcperiodo", cperiodo_factura);
        BigDecimal balanceCuotas = (BigDecimal) (utilhb.getObject());
        return balanceCuotas == null ? BigDecimal.ZERO : balanceCuotas;
    }

    /**
     * Works from RequestData.getOrigin(), the original request, rather than pDetail, which is
     * returned unchanged. The header is annulled and the detail and payment rows are left in
     * place, while balances and statuses are restored.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        Detail detailOriginal = RequestData.getOrigin();
        Integer company = detailOriginal.getCompany();
        String period = detailOriginal.findFieldByNameCreate("CPERIODO").getStringValue();
        String numberDocument = detailOriginal.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();

        updateTcCobro(company, numberDocument, period);

        Table tdCuotasFactura = detailOriginal.findTableByName("TDCUOTASFACTURA");

        // Unlike the forward pass, every installment record is reversed, including ones with zero
        // VALOR. Those subtract nothing but still clear fpago and reset fabono.
        for (Record record : tdCuotasFactura.getRecords()) {
            BigDecimal valor_cuota = record.findFieldByNameCreate("VALOR").getBigDecimalValue();
            String numeroDocumentoFactura = record.findFieldByName("NUMERODOCUMENTO_FACTURA").getStringValue();
            Integer cuota = record.findFieldByName("CUOTA").getIntegerValue();
            String periodo = record.findFieldByName("CPERIODO_FACTURA").getStringValue();
            String forma_pago = record.findFieldByNameCreate("FORMAPAGO").getStringValue();

            tdCuotasReverse(company, numeroDocumentoFactura, cuota, periodo, valor_cuota, forma_pago);

            // If restoring the payment leaves a positive balance on the invoice, the invoice goes
            // back from COLLECTION to NORMAL.
            if (obtainBalanceCuotas(company, numeroDocumentoFactura, periodo).compareTo(BigDecimal.ZERO) > 0) {
                reverseTcFactura(company, numeroDocumentoFactura, periodo);
            }
        }

        Table tdCobrosFormaPago = detailOriginal.findTableByName("TDCOBROSFORMAPAGO");

        for (Record record : tdCobrosFormaPago.getRecords()) {
            String formaPago = record.findFieldByName("CFORMAPAGO").getStringValue();
            // Only advance-paid rows need undoing; every other payment form changed no balance
            // elsewhere.
            if (formaPago.equals("ANT")) {
                String numeroDocumentoCobro = record.findFieldByName("NUMERO_DOCUMENTO_COBRO").getStringValue();
                String periodoFactura = record.findFieldByName("CPERIODO_FACTURA").getStringValue();
                BigDecimal valor = record.findFieldByName("VALOR").getBigDecimalValue();

                reverseAnticipo(company, numeroDocumentoCobro, periodoFactura, valor);
            }
        }

        return pDetail;
    }

    /**
     * Mirror of updateAnticipo: the collected value is added back to the advance balance and
     * removed from the used amount.
     */
    public void reverseAnticipo(Integer company, String numeroDocumentoCobro, String periodoFactura, BigDecimal valorCobro) throws Exception {

        TadvancecustomersKey tanticipoKey = new TadvancecustomersKey(company, numeroDocumentoCobro, periodoFactura, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tadvancecustomers tanticipo = (Tadvancecustomers) Helper.getBean(Tadvancecustomers.class, tanticipoKey);

        BigDecimal valorSaldoActual = tanticipo.getSaldoanticipo();
        BigDecimal valorUsadoActual = tanticipo.getValorusado();

        tanticipo.setSaldoanticipo(valorSaldoActual.add(valorCobro));
        tanticipo.setValorusado(valorUsadoActual.subtract(valorCobro));

        Helper.update(tanticipo);
    }

    /**
     * Marks the collection header ANNULLED; if no header matches the key, nothing changes.
     */
    private void updateTcCobro(Integer company, String numberDocument, String period) throws Exception {
        TcChargeKey tcCobrosKey = new TcChargeKey(company, numberDocument, period, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        TcCharge tcCobros = (TcCharge) Helper.getBean(TcCharge.class, tcCobrosKey);

        if (tcCobros != null) {
            tcCobros.setCestatusdocumento(InventoryStatusType.ANNULLED.getStatus());
            Helper.update(tcCobros);
        }
    }

    /**
     * Only an invoice currently in COLLECTION returns to NORMAL, so invoices in any other status
     * keep it.
     */
    private void reverseTcFactura(Integer company, String numero_factura, String periodo_factura) throws Exception {
        TcBillKey tcfacturaKey = new TcBillKey(company, numero_factura, periodo_factura, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        TcBill tcfactura = (TcBill) Helper.getBean(TcBill.class, tcfacturaKey);

        if (tcfactura != null && InventoryStatusType.COLLECTION.getStatus().equals(tcfactura.getCestatusdocumento())) {
            tcfactura.setCestatusdocumento(InventoryStatusType.NORMAL.getStatus());
            Helper.update(tcfactura);
        }
    }

    /**
     * Subtracts the collected value from paid and adds it back to the balance. For "FINAN"
     * installments it recomputes the three-way split from what remains paid: capital 80, interest
     * 15, charges 5 with 85 still paid give 80, 5 and 0 paid and 0, 10 and 5 owed.
     */
    private void tdCuotasReverse(Integer company, String numero_factura, Integer cuota, String periodo_factura, BigDecimal valor_cuota, String forma_pago) throws Exception {
        TdQuotaBillKey tdcuotasKey = new TdQuotaBillKey(company, numero_factura, cuota, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, periodo_factura);
        TdQuotaBill tdcuotas = (TdQuotaBill) Helper.getBean(TdQuotaBill.class, tdcuotasKey);

        BigDecimal pagado_cuota = tdcuotas.getPagadocuota();
        Integer versionControl = tdcuotas.getVersioncontrol();
        BigDecimal saldo_cuota = tdcuotas.getSaldocuota();

        if (tdcuotas != null) {
            pagado_cuota = pagado_cuota.subtract(valor_cuota);
            saldo_cuota = saldo_cuota.add(valor_cuota);

            tdcuotas.setPagadocuota(pagado_cuota);
            tdcuotas.setSaldocuota(saldo_cuota);

            if ("FINAN".equals(forma_pago)) {
                // what is still paid covers capital first, then interest, then charges
                BigDecimal pagado_capital = pagado_cuota.min(tdcuotas.getValorcapital());
                BigDecimal pagado_interes = pagado_cuota.subtract(pagado_capital).min(tdcuotas.getValorinteres());
                BigDecimal pagado_cargos = pagado_cuota.subtract(pagado_capital).subtract(pagado_interes);
                tdcuotas.setPagadocapital(pagado_capital);
                tdcuotas.setSaldocapital(tdcuotas.getValorcapital().subtract(pagado_capital));
                tdcuotas.setPagadointeres(pagado_interes);
                tdcuotas.setSaldointeres(tdcuotas.getValorinteres().subtract(pagado_interes));
                tdcuotas.setPagadocargos(pagado_cargos);
                tdcuotas.setSaldocargos(tdcuotas.getValorcargos().subtract(pagado_cargos));
            }

            // When the installment's version control is 1, fabono is cleared; otherwise it is set
            // to today. fpago is cleared in every case.
            if (versionControl == 1) {
                tdcuotas.setFabono(null);
            } else {
                tdcuotas.setFabono(ApplicationDates.getDBDate());
            }

            tdcuotas.setFpago(null);

            Helper.update(tdcuotas);
        }
    }
}
