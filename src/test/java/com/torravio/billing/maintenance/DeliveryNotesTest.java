/*
 * Exercises two delivery-note commands. The first records a note against an invoice and moves the
 * invoice's delivered and pending quantities. The second delivers an order loaded from
 * delivery-order.sql and either closes it or reopens it, creating a follow-up order for what
 * remains. Requests are a comma-split header plus job lines, and results are read back with value
 * and rows.
 */
package com.torravio.billing.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Detail;
import com.torravio.inventory.InventoryStatusType;

class DeliveryNotesTest extends DatabaseTest {

    private static final String HEADER = "company=2,user=U1,accountingDate=2024-05-10,originBranch=1,subsystem=06,transaction=4010,version=01,messageId=M1";

    static Detail runJob(String command, String... lines) throws Exception {
        return run((HEADER + ",command=com.torravio.billing.maintenance." + command + "," + String.join(",", lines)).split(","));
    }

    @Test
    void noteDeliveryBillingRecordsTheNoteAndMovesTheBillQuantities() throws Exception {
        // The invoice line starts with 5 ordered, 1 delivered and 4 still to deliver.
        sql("INSERT INTO TDFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, CCUENTA, FHASTA, CANTIDAD, CANTIDADENTERGADA, SALDOPOR_ENTREGAR) VALUES (2, 'FA-1', '2024', 'I1', FNCFHASTA, 5, 1, 4)");
        runJob("NoteDeliveryBilling", "field.NUMERODOCUMENTO=NF-1", "field.CPERIODO=2024", "field.CPUNTOTRABAJO=001", "field.CTIPODOCUMENTOINVENTARIO=NF",
                "field.CBODEGA=B1", "field.SECUENCIA=7", "field.CESTATUSDOCUMENTO=001", "field.NUMEROFACTURA=FA-1", "field.CPERIODOFACTURA=2024",
                "table.TNOTASENTREGA.0.CCUENTA=I1", "table.TNOTASENTREGA.0.CANTIDADAENTREGAR=3");
        // The note header keeps the sequence, the invoice it refers to, the warehouse and the
        // status given in the fields.
        assertEquals("7|FA-1|B1|001", value("SELECT SECUENCIA || '|' || NUMERODOCUMENTO_FACTURA || '|' || CBODEGA || '|' || CESTATUSDOCUMENTO FROM TCNOTASENTREGA WHERE NUMERODOCUMENTO = 'NF-1'"));
        assertEquals("NF", value("SELECT CTIPODOCUMENTOINVENTARIO FROM TCNOTASENTREGAID WHERE NUMERODOCUMENTO = 'NF-1'"));
        assertEquals("I1|3", value("SELECT CCUENTA || '|' || CANTIDAD FROM TDNOTASENTREGA WHERE NUMERODOCUMENTO = 'NF-1'"));
        // Delivering 3 units of I1 moves the invoice line from 1 delivered and 4 pending to 4
        // delivered and 1 pending.
        assertEquals("4|1", value("SELECT CANTIDADENTERGADA || '|' || SALDOPOR_ENTREGAR FROM TDFACTURA WHERE NUMERODOCUMENTO = 'FA-1'"));
    }

    /**
     * Runs NoteDelivery for order PP-1. ITEM1 delivers 5 with nothing pending, and ITEM2 splits 4
     * units between delivered and pending. For example, pendingOfItem2 "0" delivers all 4, while
     * "3" delivers 1 and leaves 3 pending at a unit price of 4.
     */
    private static Detail deliver(String pendingOfItem2) throws Exception {
        load("delivery-order.sql");
        return runJob("NoteDelivery", "field.ESTADODOCUMENTO=APROBADO", "field.CBODEGA=B1", "field.CESTATUSDOCUMENTO=001", "field.CCUENTACLIENTE=CLI1",
                "field.TIPODOC=PP", "field.NUMEROPEDIDO=PP-1", "field.CPERIODOPEDIDO=2024", "field.CPUNTOTRABAJO=001",
                "table.TNOTASENTREGA.0.CCUENTA=ITEM1", "table.TNOTASENTREGA.0.CANTIDADAENTREGAR=5", "table.TNOTASENTREGA.0.CANTIDADPENDIENTE=0",
                "table.TNOTASENTREGA.1.CCUENTA=ITEM2", "table.TNOTASENTREGA.1.CANTIDADAENTREGAR=" + (4 - Integer.parseInt(pendingOfItem2)),
                "table.TNOTASENTREGA.1.CANTIDADPENDIENTE=" + pendingOfItem2, "table.TNOTASENTREGA.1.PRECIOUNITARIO=4",
                "table.TCPEDIDO.0.CCUENTA_CLIENTE=CLI1", "table.TCPEDIDO.0.CLUGARENTREGA=BODEGA CLIENTE", "table.TCPEDIDO.0.OBSERVACIONES=SALDO",
                "table.TCPEDIDO.0.NUMERODOCUMENTO=PP-1", "table.TCPEDIDO.0.CPERIODO=2024");
    }

    @Test
    void aLineWithoutPendingQuantityHasNothingPending() throws Exception {
        // Unlike deliver, ITEM1 sends no CANTIDADPENDIENTE field, so only ITEM2 and its 3 pending
        // units end up on the new order PP-1-001-000000021.
        load("delivery-order.sql");
        runJob("NoteDelivery", "field.ESTADODOCUMENTO=APROBADO", "field.TIPODOC=PP", "field.NUMEROPEDIDO=PP-1", "field.CPERIODOPEDIDO=2024", "field.CPUNTOTRABAJO=001",
                "table.TNOTASENTREGA.0.CCUENTA=ITEM1", "table.TNOTASENTREGA.0.CANTIDADAENTREGAR=5", "table.TNOTASENTREGA.1.CCUENTA=ITEM2",
                "table.TNOTASENTREGA.1.CANTIDADAENTREGAR=1", "table.TNOTASENTREGA.1.CANTIDADPENDIENTE=3", "table.TNOTASENTREGA.1.PRECIOUNITARIO=4",
                "table.TCPEDIDO.0.CCUENTA_CLIENTE=CLI1", "table.TCPEDIDO.0.CLUGARENTREGA=B1", "table.TCPEDIDO.0.OBSERVACIONES=SALDO",
                "table.TCPEDIDO.0.NUMERODOCUMENTO=PP-1", "table.TCPEDIDO.0.CPERIODO=2024");
        assertEquals("[ITEM2 3]", rows("SELECT CCUENTA || ' ' || CANTIDAD FROM TDPEDIDO WHERE NUMERODOCUMENTO = 'PP-1-001-000000021'").toString());
    }

    @Test
    void noteDeliveryDeliversTheWholeOrderAndClosesIt() throws Exception {
        deliver("0");
        // The general delivery note is numbered NE-1-001-000000007 and refers back to order PP-1
        // in warehouse B1.
        assertEquals("NE-1-001-000000007|PP-1|B1", value("SELECT NUMERODOCUMENTO || '|' || NUMERODOCUMENTO_REFERENCIA || '|' || CBODEGA FROM TCNOTAENTREGAGENERAL"));
        assertEquals("[ITEM1 5, ITEM2 4]", rows("SELECT CCUENTA || ' ' || CANTIDAD FROM TDNOTAENTREGAGENERAL WHERE NUMERODOCUMENTO = 'NE-1-001-000000007' ORDER BY 1").toString());
        // With nothing pending, both order lines show their full quantity delivered and zero
        // pending, and the order header is closed.
        assertEquals("[ITEM1 5 0, ITEM2 4 0]", rows("SELECT CCUENTA || ' ' || CANTIDAD_ENTREGADA || ' ' || CANTIDAD_PENDIENTE FROM TDPEDIDO ORDER BY 1").toString());
        assertEquals("[PP-1 " + InventoryStatusType.CLOSED.getStatus() + "]", rows("SELECT NUMERODOCUMENTO || ' ' || CESTATUSDOCUMENTO FROM TCPEDIDO").toString());
    }

    @Test
    void noteDeliveryReopensTheOrderAndOrdersWhatIsStillPending() throws Exception {
        deliver("3");
        // A pending quantity keeps PP-1 open rather than closing it.
        assertEquals(InventoryStatusType.OPEN.getStatus(), value("SELECT CESTATUSDOCUMENTO FROM TCPEDIDO WHERE NUMERODOCUMENTO = 'PP-1'"));
        assertEquals("ITEM2 1 3", value("SELECT CCUENTA || ' ' || CANTIDAD_ENTREGADA || ' ' || CANTIDAD_PENDIENTE FROM TDPEDIDO WHERE NUMERODOCUMENTO = 'PP-1' AND CCUENTA = 'ITEM2'"));
        // The new order is registered for the same client and delivery place and refers back to
        // PP-1.
        assertEquals(InventoryStatusType.REGISTER_BY.getStatus() + " CLI1 BODEGA CLIENTE PP-1", value("SELECT CESTATUSDOCUMENTO || ' ' || CCUENTA_CLIENTE || ' ' || CLUGARENTREGA || ' ' || NUMERODOCUMENTO_REFERENCIA"
                + " FROM TCPEDIDO WHERE NUMERODOCUMENTO = 'PP-1-001-000000021'"));
        // Its single line carries the 3 pending units with quality Q1 and a total of 12, that is,
        // 3 units at the unit price of 4.
        assertEquals("[ITEM2 Q1 3 3 12]", rows("SELECT CCUENTA || ' ' || CCALIDAD || ' ' || CANTIDAD || ' ' || CANTIDAD_PENDIENTE || ' ' || VALORTOTAL FROM TDPEDIDO WHERE NUMERODOCUMENTO = 'PP-1-001-000000021'").toString());
        // The sequence 21 that forms the new order's number is stored in TCPEDIDOID.
        assertEquals(21, ((Number) value("SELECT SECUENCIA FROM TCPEDIDOID WHERE NUMERODOCUMENTO = 'PP-1-001-000000021'")).intValue());
    }
}
