/*
 * Records delivery notes against a customer order and then rebalances that order. A request whose
 * ESTADODOCUMENTO is not APROBADO writes nothing, except that ANULADO marks the order header
 * annulled. An approved request takes an "NE" number and walks the TNOTASENTREGA records. The
 * first line with a positive CANTIDADAENTREGAR writes the note header, and each such line writes a
 * note line. Order lines with any positive quantity are updated, and the order header is then set
 * closed or open from the stored lines. Last, buildNewOrder receives a clone taken before any of
 * this and opens a "PP" order for quantities still pending.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.billing.Tcdeliverynotesgeneral;
import com.torravio.hb.persistence.billing.TcdeliverynotesgeneralKey;
import com.torravio.hb.persistence.billing.Tcdeliverynotesgeneralid;
import com.torravio.hb.persistence.billing.TcdeliverynotesgeneralidKey;
import com.torravio.hb.persistence.billing.Tddeliverynotesgeneral;
import com.torravio.hb.persistence.billing.TddeliverynotesgeneralKey;
import com.torravio.hb.persistence.billing.cOrd.TcOrder;
import com.torravio.hb.persistence.billing.cOrd.TcOrderKey;
import com.torravio.hb.persistence.billing.cOrd.TcOrderid;
import com.torravio.hb.persistence.billing.cOrd.TcOrderidKey;
import com.torravio.hb.persistence.billing.dOrd.TdOrder;
import com.torravio.hb.persistence.billing.dOrd.TdOrderKey;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.inventory.helper.ItemsHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NoteDelivery extends MaintenanceCommand {
    /**
     * Selects the lines of one order, only the versions whose fhasta equals
     * DEFAULT_EXPIRY_TIMESTAMP. Each row is an Object[] in select order: index 0 ccuenta, 1
     * cantidad, 2 cantidad_entregada, 3 cantidad_pendiente, 4 cantidad_producir. updateStatusOrder
     * depends on indexes 3 and 4, so reordering the select list changes the status decision.
     */
    private static final String HQL_TDPEDIDO = " select  tdp.pk.ccuenta as cuenta, tdp.cantidad as cantidad, tdp.cantidad_entregada as cantidad_entregada, tdp.cantidad_pendiente as cantidad_pendiente, tdp.cantidad_producir as cantidad_producir from com.torravio.hb.persistence.billing.dOrd.TdOrder tdp where tdp.pk.numerodocumento =:vnumerodocumento and tdp.pk.cperiodo=:vcperiodo and tdp.pk.cpersona_compania=:vcompany and tdp.pk.fhasta =:vfhasta ";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        // The clone is made before any field is read or saved. buildNewOrder gets this copy, while
        // the caller gets pDetail back.
        Detail clonDetail = pDetail.cloneMe();
        Integer company = pDetail.getCompany();
        String cbodega = pDetail.findFieldByNameCreate("CBODEGA").getStringValue();
        String cestatus_documento = pDetail.findFieldByNameCreate("CESTATUSDOCUMENTO").getStringValue();
        String cuentacliente = pDetail.findFieldByNameCreate("CCUENTACLIENTE").getStringValue();
        String tipodoc = pDetail.findFieldByNameCreate("TIPODOC").getStringValue();
        String numerodocumento_pedido = pDetail.findFieldByNameCreate("NUMEROPEDIDO").getStringValue();
        String cperiodo_pedido = pDetail.findFieldByNameCreate("CPERIODOPEDIDO").getStringValue();
        String observaciones = pDetail.findFieldByNameCreate("OBSERVACIONES").getStringValue();
        String estado = pDetail.findFieldByNameCreate("ESTADODOCUMENTO").getStringValue();
        // A null estado also lands here, because equals is called on the literal. The order lines
        // are not touched in this branch, only the header status for ANULADO.
        if (!"APROBADO".equals(estado))
        {
            if ("ANULADO".equals(estado)) {
                updateTcpedidoAnnulled(company, numerodocumento_pedido, cperiodo_pedido);
            }
            return pDetail;
        }
        // The period is the first four characters of the database date's string form.
        // buildNewOrder derives its own period the same way.
        String periodo_NE = ApplicationDates.getDBDate().toString().substring(0, 4);
        String pointJob = pDetail.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue();
        Integer branch = pDetail.getOriginBranch();
        String typeDocument_NE = "NE";
        String user = pDetail.getUser();
        // The sequence and number are obtained once per approved request, before any line is
        // checked. The loop may still find no positive quantity, in which case no note header uses
        // them.
        Long sequence_NE = ItemsHelper.getInstance().obtainSequenceDocument(company, pointJob, branch, typeDocument_NE, periodo_NE, user);
        String numberDocument_NE = ItemsHelper.getInstance().obtainNumberDocument(sequence_NE, typeDocument_NE, branch, pointJob);
        // Makes tcNotaEntrega run at most once, on the first line with a positive quantity to
        // deliver, so every note line shares one header.
        boolean aplicoTcNotaEntrega = false;
        Table tablaDetalleTransaccion = pDetail.findTableByName("TNOTASENTREGA");
        for (Record registroDetalleTransaccion : tablaDetalleTransaccion.getRecords())
        {
            String ccuenta = registroDetalleTransaccion.findFieldByNameCreate("CCUENTA").getStringValue();
            BigDecimal cantidadAEntregar = registroDetalleTransaccion.findFieldByNameCreate("CANTIDADAENTREGAR").getBigDecimalValue();
            BigDecimal cantidadporProducir = registroDetalleTransaccion.findFieldByNameCreate("CANTIDADPORPRODUCIR").getBigDecimalValue();
            BigDecimal cantidadPendiente = registroDetalleTransaccion.findFieldByNameCreate("CANTIDADPENDIENTE").getBigDecimalValue();
            // Null quantities become zero so that the compareTo calls below cannot fail on null.
            if (cantidadAEntregar == null) {
                cantidadAEntregar = BigDecimal.ZERO;
            }
            if (cantidadporProducir == null) {
                cantidadporProducir = BigDecimal.ZERO;
            }
            if (cantidadPendiente == null) {
                cantidadPendiente = BigDecimal.ZERO;
            }
            // compareTo returning 1 means strictly greater than zero, so zero and negative
            // quantities write no note line.
            if ((cantidadAEntregar != null) && (cantidadAEntregar.compareTo(BigDecimal.ZERO) == 1))
            {
                if (!aplicoTcNotaEntrega)
                {
                    tcNotaEntrega(cuentacliente, company, numberDocument_NE, periodo_NE, branch, pointJob, typeDocument_NE, sequence_NE, numerodocumento_pedido, cperiodo_pedido, cbodega, cestatus_documento, observaciones, tipodoc);
                    aplicoTcNotaEntrega = true;
                }
                tdNotaEntrega(company, numberDocument_NE, periodo_NE, ccuenta, cantidadAEntregar);
            }
            // The order line is updated when any of the three quantities is positive. For example,
            // deliver 0, produce 0 and pending 3 still reaches tdPedido. It adds 0 to the
            // delivered total and stores 3 as pending. A line with all three at zero leaves its
            // order line as it was.
            if ((cantidadAEntregar.compareTo(BigDecimal.ZERO) == 1) || (cantidadporProducir.compareTo(BigDecimal.ZERO) == 1) || (cantidadPendiente.compareTo(BigDecimal.ZERO) == 1)) {
                tdPedido(company, numerodocumento_pedido, cperiodo_pedido, ccuenta, cantidadAEntregar, cantidadporProducir, cantidadPendiente);
            }
        }
        // Runs once, after the loop, and decides the header status from the order lines as the
        // query returns them.
        updateStatusOrder(company, numerodocumento_pedido, cperiodo_pedido);

        buildNewOrder(clonDetail);

        return pDetail;
    }

    /**
     * An empty query result leaves the header status unchanged. numFin counts lines from the start
     * until the first line whose pending or to-produce value is null or nonzero. For example, with
     * three lines where the second has pending 2, numFin stops at 1, which is not 3, so the order
     * is set open.
     */
    private void updateStatusOrder(Integer company, String numerodocumento_pedido, String cperiodo_pedido) throws Exception {
        List<Object[]> ltTdpedido = new ArrayList<Object[]>();
        ltTdpedido = getOrderProduction(company, numerodocumento_pedido, cperiodo_pedido);

        Integer numItems = 0;
        Integer numFin = 0;
        if (!ltTdpedido.isEmpty()) {
            numItems = ltTdpedido.size();
            // The order is closed only when no line has anything pending or left to produce
            for (Object[] item : ltTdpedido) {
                if(item[3] == null || ((BigDecimal) item[3]).compareTo(BigDecimal.ZERO) != 0
                        || item[4] == null || ((BigDecimal) item[4]).compareTo(BigDecimal.ZERO) != 0) {
                    break;
                }
                numFin++;
            }

            if(numItems.equals(numFin)) {
                updateTcpedidoClosed(company, numerodocumento_pedido, cperiodo_pedido);
            } else {
                updateTcpedidoOpen(company, numerodocumento_pedido, cperiodo_pedido);
            }
        }
    }

    /**
     * Binds the company, order number and period, and limits the query to current versions through
     * the expiry timestamp. It returns the rows as unchecked Object[] arrays in the column order
     * of HQL_TDPEDIDO.
     */
    public List<Object[]> getOrderProduction(Integer company, String numeroDocumento, String cperiodo) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_TDPEDIDO);
        utilhb.setInteger("vcompany", company);
        utilhb.setString("vnumerodocumento", numeroDocumento);
        utilhb.setString("vcperiodo", cperiodo);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        List<Object[]> ltTdpedido = new ArrayList<Object[]>();
        ltTdpedido = (List<Object[]>) utilhb.getList(false);

        return ltTdpedido;
    }

    /**
     * Saves two records with the same company, number and period. The first stores branch, work
     * point, type and sequence. The second is the header, whose key also carries tipodoc, the
     * order number and order period, and the expiry timestamp. It is stamped with the database
     * date and timestamp, and carries the warehouse and customer account.
     */
    private void tcNotaEntrega(String cuentacliente, Integer company, String numberDocument, String period, Integer branch, String pointJob, String typeDocument, Long sequence, String numerodocumento_pedido, String cperiodo_pedido, String cbodega, String cestatus_documento, String observaciones, String tipodoc) throws Exception {
        TcdeliverynotesgeneralidKey tcnotaidKey = new TcdeliverynotesgeneralidKey(company, numberDocument, period);
        Tcdeliverynotesgeneralid tcnotaid = new Tcdeliverynotesgeneralid(tcnotaidKey, branch, pointJob, typeDocument, sequence);
        Helper.save(tcnotaid);

        TcdeliverynotesgeneralKey tcnotaKey = new TcdeliverynotesgeneralKey(company, numberDocument, period, tipodoc, numerodocumento_pedido, cperiodo_pedido, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tcdeliverynotesgeneral tcnota = new Tcdeliverynotesgeneral(tcnotaKey, branch, pointJob, typeDocument, cestatus_documento, ApplicationDates.getDBDate(), ApplicationDates.getDBTimestamp(), cbodega, cuentacliente);
        tcnota.setCestatusdocumento(cestatus_documento);
        tcnota.setObservaciones(observaciones);
        Helper.save(tcnota);
    }

    /**
     * Writes one note line per account, with the quantity delivered in this request. Its key is
     * company, note number, period, account and the expiry timestamp.
     */
    private void tdNotaEntrega(Integer company, String numberDocument, String period, String ccuenta, BigDecimal cantidadAEntregar) throws Exception {
        TddeliverynotesgeneralKey tdnotaKey = new TddeliverynotesgeneralKey(company, numberDocument, period, ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tddeliverynotesgeneral tdnota = new Tddeliverynotesgeneral(tdnotaKey, ApplicationDates.getDBTimestamp());
        tdnota.setCantidad(cantidadAEntregar);
        Helper.save(tdnota);
    }

    /**
     * The order line key includes the account's quality from calidad, so that lookup runs for
     * every updated line. When no current line matches, nothing is written. The delivered amount
     * accumulates: stored 4 plus 2 delivered now gives 6. The to-produce and pending values are
     * replaced with the request's values, not added.
     */
    private void tdPedido(Integer company, String numerodocumento_pedido, String cperiodo_pedido, String ccuenta, BigDecimal cantidadAEntregar, BigDecimal cantidadporProducir, BigDecimal cantidadPendiente) throws Exception {
        TdOrderKey tdorderKey = new TdOrderKey(company, numerodocumento_pedido, cperiodo_pedido, ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, calidad(company, ccuenta));
        TdOrder tdpedido = (TdOrder) Helper.getBean(TdOrder.class, tdorderKey);
        if (tdpedido != null) {
            BigDecimal cantidadEntregada = tdpedido.getCantidad_entregada();
            tdpedido.setCantidad_entregada(cantidadEntregada.add(cantidadAEntregar));
            tdpedido.setCantidad_producir(cantidadporProducir);
            tdpedido.setCantidad_pendiente(cantidadPendiente);
            Helper.saveOrUpdate(tdpedido);
        }
    }

    /**
     * Reads the current inventory account record, keyed by expiry timestamp, company and account,
     * and returns its ccalidad. tdPedido and buildNewOrder both use it to build order line keys.
     */
    private String calidad(Integer company, String ccuenta) throws Exception {
        return ((com.torravio.hb.persistence.inventory.couIn.TcountInve) Helper.getBean(com.torravio.hb.persistence.inventory.couIn.TcountInve.class, new com.torravio.hb.persistence.inventory.couIn.TcountInveKey(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company, ccuenta))).getCcalidad();
    }

    /**
     * Loads the current order header and sets it to OPEN. A missing header is skipped without
     * error.
     */
    private void updateTcpedidoOpen(Integer company, String numerodocumento_pedido, String cperiodo_pedido) throws Exception {
        TcOrderKey tcpedidoKey = new TcOrderKey(company, numerodocumento_pedido, cperiodo_pedido, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        TcOrder tcpedido = (TcOrder) Helper.getBean(TcOrder.class, tcpedidoKey);
        if (tcpedido != null)
        {
            tcpedido.setCestatusdocumento(InventoryStatusType.OPEN.getStatus());
            Helper.update(tcpedido);
        }
    }

    /**
     * Same lookup as the other header updates, setting ANNULLED. It is reached only from the
     * non-approved path in executeNormal.
     */
    private void updateTcpedidoAnnulled(Integer company, String numerodocumento_pedido, String cperiodo_pedido) throws Exception {
        TcOrderKey tcpedidoKey = new TcOrderKey(company, numerodocumento_pedido, cperiodo_pedido, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        TcOrder tcpedido = (TcOrder) Helper.getBean(TcOrder.class, tcpedidoKey);
        if (tcpedido != null)
        {
            tcpedido.setCestatusdocumento(InventoryStatusType.ANNULLED.getStatus());
            Helper.update(tcpedido);
        }
    }

    /**
     * Called only when every order line returned by the query has zero pending and zero to
     * produce.
     */
    private void updateTcpedidoClosed(Integer company, String numerodocumento_pedido, String cperiodo_pedido) throws Exception {
        TcOrderKey tcpedidoKey = new TcOrderKey(company, numerodocumento_pedido, cperiodo_pedido, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        TcOrder tcpedido = (TcOrder) Helper.getBean(TcOrder.class, tcpedidoKey);
        if (tcpedido != null)
        {
            tcpedido.setCestatusdocumento(InventoryStatusType.CLOSED.getStatus());
            Helper.update(tcpedido);
        }
    }



    /**
     * Opens a follow-up "PP" order holding the quantities still pending in the request. It reads
     * from a second clone of the detail it is given and returns without saving anything when no
     * TNOTASENTREGA record has a positive CANTIDADPENDIENTE.
     */
    public void buildNewOrder(Detail pDetail) throws Exception {
        Detail detailclon = pDetail.cloneMe();
        Integer company = detailclon.getCompany();
        Table tcpedido_antes = detailclon.findTableByName("TCPEDIDO");
        tcpedido_antes.clearCriteria();
        String pointJob = detailclon.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue();
        Integer branch = detailclon.getOriginBranch();
        String typeDocument = "PP";
        String periodo = ApplicationDates.getDBDate().toString().substring(0, 4);
        String user = detailclon.getUser();

        String ccuenta_cliente = "";
        String lugarEntrega = "";
        String observaciones = "";
        String numberDocument_referencia = "";
        String periodo_referencia = "";
        Table tablaDetalleTransaccion = detailclon.findTableByName("TNOTASENTREGA");
        boolean nuevoPedido = false;
        // The first record with a positive pending quantity is enough to decide that a new order
        // is needed, so the scan stops there.
        for (Record registro : tablaDetalleTransaccion.getRecords()) {

            BigDecimal cantidadPendiente = registro.findFieldByNameCreate("CANTIDADPENDIENTE").getBigDecimalValue();
            if(cantidadPendiente != null && cantidadPendiente.compareTo(BigDecimal.ZERO) == 1) {
                nuevoPedido = true;
                break;
            }
        }
        if(!nuevoPedido) return;

        // Header fields are copied from TCPEDIDO. With several records the last one wins. With
        // none, the empty-string defaults above are used, including empty reference number and
        // period.
        for (Record registro : tcpedido_antes.getRecords()) {
            ccuenta_cliente = registro.findFieldByName("CCUENTA_CLIENTE").getStringValue();
            lugarEntrega = registro.findFieldByName("CLUGARENTREGA").getStringValue();
            observaciones = registro.findFieldByName("OBSERVACIONES").getStringValue();
            // The new order keeps the source order's number and period as its reference, which
            // links the two orders.
            numberDocument_referencia = registro.findFieldByName("NUMERODOCUMENTO").getStringValue();
            periodo_referencia = registro.findFieldByName("CPERIODO").getStringValue();
        }

        // The sequence is taken only after a new order is known to be needed, so a request with
        // nothing pending consumes no "PP" number.
        Long sequence = ItemsHelper.getInstance().obtainSequenceDocument(company, pointJob, branch, typeDocument, periodo, user);
        String numberDocument = ItemsHelper.getInstance().obtainNumberDocument(sequence, typeDocument, branch, pointJob);

        TcOrderidKey tcpedidoIDKey = new TcOrderidKey(company, numberDocument, periodo);
        TcOrderid tcpedidoID = new TcOrderid(tcpedidoIDKey, branch, pointJob, typeDocument, sequence);
        Helper.save(tcpedidoID);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ApplicationDates.getDBDate());
        calendar.add(Calendar.DAY_OF_YEAR, 15);
        calendar.getTime();

        TcOrderKey tcpedidokey = new TcOrderKey(company, numberDocument, periodo, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // Both date arguments are the database date, and the timestamp is taken separately.
        TcOrder tcpedido = new TcOrder(tcpedidokey, branch, pointJob, typeDocument, sequence, user, ApplicationDates.getDBDate(), ApplicationDates.getDBDate(), ApplicationDates.getDBTimestamp());
        tcpedido.setCcuenta_cliente(ccuenta_cliente);
        // The new header starts in REGISTER_BY status with pordefecto "0", and is saved before any
        // of its lines.
        tcpedido.setCestatusdocumento(InventoryStatusType.REGISTER_BY.getStatus());
        tcpedido.setClugarentrega(lugarEntrega);
        tcpedido.setObservaciones(observaciones);
        tcpedido.setNumerodocumento_referencia(numberDocument_referencia);
        tcpedido.setCperiodo_referencia(periodo_referencia);
        tcpedido.setPordefecto("0");
        Helper.save(tcpedido);

        // Only records with a positive pending quantity become lines of the new order. The full
        // pending amount is both the ordered and the pending quantity, and delivered and
        // to-produce start at zero. valortotal is pending times unit price, for example 3 × 2.50 =
        // 7.50.
        for (Record registro : tablaDetalleTransaccion.getRecords()) {
            String ccuenta = registro.findFieldByNameCreate("CCUENTA").getStringValue();
            BigDecimal cantidadPendiente = registro.findFieldByNameCreate("CANTIDADPENDIENTE").getBigDecimalValue();
            BigDecimal preciounitario = registro.findFieldByNameCreate("PRECIOUNITARIO").getBigDecimalValue();

            if (cantidadPendiente != null && cantidadPendiente.compareTo(BigDecimal.ZERO) == 1) {
                TdOrderKey tdpedidokey = new TdOrderKey(company, numberDocument, periodo, ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, calidad(company, ccuenta));
                TdOrder tdpedido = new TdOrder(tdpedidokey, ApplicationDates.getDBTimestamp());
                tdpedido.setCantidad(cantidadPendiente);
                tdpedido.setCantidad_entregada(BigDecimal.ZERO);
                tdpedido.setCantidad_producir(BigDecimal.ZERO);
                tdpedido.setCantidad_pendiente(cantidadPendiente);
                tdpedido.setPreciounitario(preciounitario);
                tdpedido.setValortotal(cantidadPendiente.multiply(preciounitario));
                Helper.save(tdpedido);
            }
        }

    }


    /**
     * The reverse path returns the detail unchanged and undoes none of the records saved by
     * executeNormal.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
