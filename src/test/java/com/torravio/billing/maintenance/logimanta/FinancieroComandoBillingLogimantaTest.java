/*
 * Exercises the logimanta FinancieroComandoBillingLogimanta command, which posts accounting
 * movements for a bill. Each test loads financial.sql and bill.sql, runs the command with a shared
 * request plus its own detail lines, and reads back the TMOVIMIENTOS rows written under message
 * ML1.
 */
package com.torravio.billing.maintenance.logimanta;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;

class FinancieroComandoBillingLogimantaTest extends DatabaseTest {

    /**
     * The fixtures are loaded on every call, before the run. The extra lines choose the detail
     * table named by DETALLEFINANCIERO and fill it. The inventory total of 60 is the amount
     * expected back as the cost posting.
     */
    private static void runJob(String... lines) throws Exception {
        load("financial.sql");
        load("bill.sql");
        List<String> request = new ArrayList<>(List.of("company=1", "user=U1", "accountingDate=2024-05-10", "originBranch=1", "subsystem=24", "transaction=1002",
                "version=01", "messageId=ML1", "command=com.torravio.billing.maintenance.logimanta.FinancieroComandoBillingLogimanta", "field.NUMERODOCUMENTO=F2",
                "field.ID=C1", "field._ANTICIPO=0", "table.TMOVIMIENTOSINVENTARIO.0.TOTAL=60"));
        request.addAll(List.of(lines));
        run(request.toArray(new String[0]));
    }

    @Test
    void postsSaleVatDiscountAndCostToTheServiceItems() throws Exception {
        runJob("field.DETALLEFINANCIERO=TDFACTURA", "table.TDFACTURA.0.CANTIDAD=1", "table.TDFACTURA.0.PRECIOUNITARIO=100",
                "table.TDFACTURA.0.DESCUENTO=5", "table.TDFACTURA.0.CCUENTA=IT1");
        // One item at price 100 with discount 5 gives a sale of 95 credited to IT1, 11.40 (12% of
        // 95) credited to customer C1, the discount of 5 debited, and the cost of 60 debited. The
        // rows are listed in STRANSACCION order.
        assertEquals(List.of("1 IT1 95.00 C F2", "5 C1 11.40 C F2", "3 IT1 5.00 D F2", "9 IT1 60.00 D F2"),
                rows("SELECT RUBRO || ' ' || CCUENTA || ' ' || TO_CHAR(VALORMONEDACUENTA, 'FM9990.00') || ' ' || DEBITOCREDITO || ' ' || NUMERODOCUMENTO"
                        + " FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = 'ML1' ORDER BY STRANSACCION"));
    }

    @Test
    void anotherDetailTablePostsTheDiscountOfTheHeaderRate() throws Exception {
        // With a different detail table, the header DESCUENTO of 0.10 is applied as a rate: 10% of
        // 100 gives a discount of 10.00 and a sale of 90.00.
        runJob("field.DETALLEFINANCIERO=TDNOTAENTREGA", "field.DESCUENTO=0.10", "table.TDNOTAENTREGA.0.CANTIDAD=1", "table.TDNOTAENTREGA.0.PRECIOUNITARIO=100",
                "table.TDNOTAENTREGA.0.CCUENTA=IT1");
        // RUBRO 1 and 3 are the sale and discount rows, as seen in the previous test. LISTAGG
        // joins them in posting order.
        assertEquals("90.00 10.00", value("SELECT LISTAGG(TO_CHAR(VALORMONEDACUENTA, 'FM9990.00'), ' ') WITHIN GROUP (ORDER BY STRANSACCION) FROM TMOVIMIENTOS WHERE RUBRO IN (1, 3)"));
    }
}
