/*
 * Annuls a special invoice through AnnulationBilling and checks each effect the command leaves
 * behind. It marks the invoice annulled and books the goods back into the warehouse under a new
 * annulment number. It resets the invoice quotas and raises a new order for the same goods. A
 * second test moves all the fixture rows to another company and adds a fully discounted line,
 * which must merge into the same order line. A third test shows a live charge against the invoice
 * refusing the whole annulment, leaving the invoice and warehouse untouched.
 */
package com.torravio.billing.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.inventory.InventoryStatusType;

class AnnulationBillingTest extends DatabaseTest {

    /**
     * Annuls invoice FA-1, which has one line: 5 × 10 = 50, less a discount of 5 gives 45, and VAT
     * 5.40 brings the total to 50.40. It uses warehouse B1, annulment type AF and point 001.
     */
    private static final String REQUEST = "company=2,user=U1,accountingDate=2024-06-01,originBranch=1,subsystem=06,transaction=4060,version=01,messageId=M8,"
            + "command=com.torravio.billing.maintenance.AnnulationBilling,field.NUMERODOCUMENTO=FA-1,field.CPERIODO=2024,field.CBODEGA=B1,"
            + "field.CTIPODOCUMENTOINVENTARIOANULACION=AF,field.CPUNTOTRABAJO=001,field.CSUCURSAL=1,table.TDFACTURA_ESPECIAL.0.CCUENTA=ITEM1,"
            + "table.TDFACTURA_ESPECIAL.0.CANTIDAD=5,table.TDFACTURA_ESPECIAL.0.PRECIOUNITARIO=10,table.TDFACTURA_ESPECIAL.0.SUBTOTAL=50,"
            + "table.TDFACTURA_ESPECIAL.0.DESCUENTO=5,table.TDFACTURA_ESPECIAL.0.SUBTOTAL_CON_DESCUENTO=45,table.TDFACTURA_ESPECIAL.0.VALORIVA=5.40,"
            + "table.TDFACTURA_ESPECIAL.0.TOTAL=50.40";

    @BeforeEach
    void billFromAnOrder() {
        load("bill-annulment.sql");
    }

    @Test
    void annulationBooksTheGoodsBackResetsTheQuotasAndReordersTheGoods() throws Exception {
        Detail result = run(REQUEST.split(","));
        // The annulment number joins type AF, point 001 and sequence 1, and the new order gets
        // number 31 of its series.
        assertEquals("AF-1-001-000000001 PP-1-001-000000031", result.findFieldByName("NUMERODOCUMENTO_ANULACION").getStringValue() + " "
                + result.findFieldByName("NUMERODOCUMENTO_PEDIDO").getStringValue());
        assertEquals(InventoryStatusType.ANNULLED.getStatus(), value("SELECT CESTATUSDOCUMENTO FROM TCFACTURA WHERE NUMERODOCUMENTO = 'FA-1'"));
        assertEquals("AF FA-1 B1", value("SELECT CTIPODOCUMENTOINVENTARIO || ' ' || NUMERODOCUMENTO_FACTURA || ' ' || CBODEGA FROM TCTRANSACCIONBODEGA WHERE NUMERODOCUMENTO = 'AF-1-001-000000001'"));
        // The goods come back as 5 units of ITEM1 at cost 3.5, in a warehouse transaction of type
        // AF linked to FA-1 in B1.
        assertEquals("ITEM1 5 3.5", value("SELECT CCUENTA || ' ' || CANTIDAD || ' ' || COSTO FROM TDTRANSACCIONBODEGA"));
        assertEquals(15, ((Number) value("SELECT CANTIDADACTUAL FROM TSALDOSINVENTARIO WHERE CCUENTA = 'ITEM1' AND CBODEGA = 'B1'")).intValue());
        // Both quota rows end with paid and balance at 0.
        assertEquals("[0 0, 0 0]", rows("SELECT PAGADOCUOTA || ' ' || SALDOCUOTA FROM TDCUOTASFACTURA").toString());
        assertEquals(InventoryStatusType.REGISTER_BY.getStatus() + " CLI1 ITF-77 PVP", value("SELECT CESTATUSDOCUMENTO || ' ' || CCUENTA_CLIENTE || ' ' || NUMERODOCUMENTO_ITF || ' ' || CTIPOPRECIO"
                + " FROM TCPEDIDO WHERE NUMERODOCUMENTO = 'PP-1-001-000000031'"));
        // The order line is stored under BALDOSA, quality Q1, with all 5 units pending and the
        // invoice total of 50.40.
        assertEquals("BALDOSA Q1 5 5 50.4", value("SELECT CCUENTA || ' ' || CCALIDAD || ' ' || CANTIDAD || ' ' || CANTIDAD_PENDIENTE || ' ' || VALORTOTAL FROM TDPEDIDO WHERE NUMERODOCUMENTO = 'PP-1-001-000000031'"));
    }

    @Test
    void anotherCompanysAnnulationReordersAFullyDiscountedLineWithTheOthers() throws Exception {
        // Every fixture table is moved to company 3, so the run for company 3 finds its data only
        // through the request's company.
        for (String table : "TCFACTURA TCNOTAENTREGAGENERAL TCEMBARQUE TCPEDIDO TCPEDIDOID TDPEDIDO TCUENTAINVENTARIO TPARAMETROSSISTEMACOMPANIA TDCUOTASFACTURA TMOVIMIENTOSINVENTARIO TSECUENCIAPUNTOINVENTARIO TSALDOSINVENTARIO".split(" ")) {
            sql("UPDATE " + table + " SET CPERSONA_COMPANIA = 3");
        }
        // ITEM2 has parent BALDOSA and quality Q1, like the existing order line.
        sql("INSERT INTO TCUENTAINVENTARIO (CCUENTA, CPERSONA_COMPANIA, FHASTA, CCALIDAD, CCUENTA_PADRE) VALUES ('ITEM2', 3, FNCFHASTA, 'Q1', 'BALDOSA')");
        String line = ",table.TDFACTURA_ESPECIAL.1.";
        // The second line is 1 × 10 = 10 with a discount of 10, so its net, VAT and total are 0.
        run((REQUEST.replace("company=2", "company=3") + line + "CCUENTA=ITEM2" + line + "CANTIDAD=1" + line + "PRECIOUNITARIO=10" + line + "SUBTOTAL=10" + line + "DESCUENTO=10"
                + line + "SUBTOTAL_CON_DESCUENTO=0" + line + "VALORIVA=0" + line + "TOTAL=0").split(","));
        // The merged line adds up both lines: quantity 5 + 1 = 6, subtotal 50 + 10 = 60 and
        // discount 5 + 10 = 15. Net 45, VAT 5.4 and total 50.4 stay as they were.
        assertEquals("6 6 60 15 45 5.4 50.4", value("SELECT CANTIDAD || ' ' || CANTIDAD_PENDIENTE || ' ' || CAST(SUBTOTAL AS INT) || ' ' || VALORDESCUENTO || ' ' || SUBTOTAL_CONDESCUENTO || ' ' || VALORIVA || ' ' || VALORTOTAL"
                + " FROM TDPEDIDO WHERE NUMERODOCUMENTO = 'PP-1-001-000000031'"));
        assertEquals("[0 0, 0 0]", rows("SELECT PAGADOCUOTA || ' ' || SALDOCUOTA FROM TDCUOTASFACTURA").toString());
    }

    @Test
    void annulationRefusesABillWithALiveCharge() {
        // Both charges cover quota 1 of FA-1, but only CB-1, with status 001, is named in the
        // refusal. CB-0 has status 003.
        sql("INSERT INTO TCCOBROS (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CTIPODOCUMENTOINVENTARIO, CESTATUSDOCUMENTO) VALUES"
                + " (2, 'CB-0', '2024', FNCFHASTA, 'CO', '003'), (2, 'CB-1', '2024', FNCFHASTA, 'CO', '001');"
                + "INSERT INTO TDCOBROS (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, NUMERODOCUMENTO_FACTURA, CPERIODO_FACTURA, CUOTA, SECUENCIA) VALUES"
                + " (2, 'CB-0', '2024', FNCFHASTA, 'FA-1', '2024', 1, 1), (2, 'CB-1', '2024', FNCFHASTA, 'FA-1', '2024', 1, 1)");
        TorravioException error = assertThrows(TorravioException.class, () -> run(REQUEST.split(",")));
        assertEquals("TORRAVIO LA FACTURA TIENE COBROS: NUMERO DE COBRO: CB-1 PERIODO 2024", error.getCode() + " " + error.getMessage());
        // The refusal leaves the invoice at status 001 and writes no warehouse transaction.
        assertEquals("001", value("SELECT CESTATUSDOCUMENTO FROM TCFACTURA WHERE NUMERODOCUMENTO = 'FA-1'"));
        assertEquals(0, rows("SELECT 1 FROM TCTRANSACCIONBODEGA").size());
    }
}
