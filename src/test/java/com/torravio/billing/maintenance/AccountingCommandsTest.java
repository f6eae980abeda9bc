/*
 * Runs each accounting maintenance command against the financial.sql definitions and checks the
 * movements it posts to TMOVIMIENTOS, by item, account, amount, side, voucher and document. Each
 * test builds a request through runJob, which prefixes the shared header, and reads the result
 * back through movements. Several tests first seed two invoice quotas and their provisions through
 * provisions(). They then check how a payment or a provision reversal splits this year's share of
 * a provision from earlier years. Other tests cover reversals of whole messages, withholdings,
 * billing, credit notes, write-offs and a refusal that must leave no movement behind.
 */
package com.torravio.billing.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.inventory.InventoryStatusType;

class AccountingCommandsTest extends DatabaseTest {

    /**
     * Every job here runs for company 1, origin branch 1, office 2 and subsystem 24 on 2024-05-10.
     * That accounting date is why the first test expects partition 202405.
     */
    static final String HEADER = "company=1,user=U1,accountingDate=2024-05-10,originBranch=1,originOffice=2,subsystem=24,version=01";

    /**
     * The header, the command class under com.torravio.billing, the transaction and the message id
     * go into one comma-separated key=value string, and any extra entries follow them. The string
     * is split on commas again for run, so no entry value may contain a comma. An empty lines
     * array adds nothing after messageId.
     */
    static Detail runJob(String command, String transaction, String message, String... lines) throws Exception {
        return run((HEADER + ",command=com.torravio.billing." + command + ",transaction=" + transaction + ",messageId=" + message
                + (lines.length > 0 ? "," + String.join(",", lines) : "")).split(","));
    }

    /** The movements of a message: item account amount D/C voucher document. */
    static List<?> movements(String message) {
        // The FM9990.00 mask prints amounts with two decimals, and a missing voucher prints as
        // "-", so each movement compares as one plain string. Rows come in posting order by
        // STRANSACCION, and the expected lists follow that order.
        return rows("SELECT RUBRO || ' ' || CCUENTA || ' ' || TO_CHAR(VALORMONEDACUENTA, 'FM9990.00') || ' ' || DEBITOCREDITO || ' '"
                + " || COALESCE(NUMEROCOMPROBANTE, '-') || ' ' || NUMERODOCUMENTO FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = '" + message + "' ORDER BY STRANSACCION");
    }

    @BeforeEach
    void definitions() {
        // Every test starts from these definitions, and some load a further script on top.
        load("financial.sql");
    }

    /**
     * Quota 2 of invoice F0 from period 2022, with balance 100 and value 100. Tests pass the five
     * entries one by one so that one of them can swap the value entry.
     */
    private static final String[] QUOTA_F0 = {"table.TDCUOTASFACTURA.0.NUMERODOCUMENTO_FACTURA=F0", "table.TDCUOTASFACTURA.0.CUOTA=2",
        "table.TDCUOTASFACTURA.0.SALDOCUOTA=100", "table.TDCUOTASFACTURA.0.VALOR=100", "table.TDCUOTASFACTURA.0.CPERIODO_FACTURA=2022"};

    /** Quota F1-1 due this year with 10 provisioned this year; F0-2 due last year with 40 provisioned then and 20 this year. */
    private static void provisions() {
        // The provision movements all debit item 1 with voucher "invoice-quota". P1 and P3 are
        // dated 2024-04-30 in partition 202404, and P2 is dated 2023-12-31 in partition 202312.
        // That date split is what the tests expect to separate this year's share from earlier
        // ones.
        sql("INSERT INTO TDCUOTASFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CUOTA, FHASTA, CPERIODO, FVENCIMIENTO) VALUES"
                + " (1, 'F1', 1, FNCFHASTA, '2024', DATE '2024-03-01'), (1, 'F0', 2, FNCFHASTA, '2022', DATE '2023-01-15');"
                + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, FCONTABLE, CSUBSISTEMA_ORIGEN, CTRANSACCION_ORIGEN, CSUBSISTEMA_TRANSACCION,"
                + " CTRANSACCION, RUBRO, DEBITOCREDITO, CATEGORIA, CGRUPOBALANCE, NUMEROCOMPROBANTE, VALORMONEDACUENTA, REVERSO) VALUES"
                + " ('P1', 1, '202404', DATE '2024-04-30', '24', '2020', '24', '7020', 1, 'D', 'IN637', '4', 'F1-1', 10, '0'),"
                + " ('P2', 1, '202312', DATE '2023-12-31', '24', '2020', '24', '7020', 1, 'D', 'IN637', '4', 'F0-2', 40, '0'),"
                + " ('P3', 1, '202404', DATE '2024-04-30', '24', '2020', '24', '7020', 1, 'D', 'IN637', '4', 'F0-2', 20, '0')");
    }

    @Test
    void chargeClientsFinancialPostsThePaymentAndReversesThisYearsProvisionShare() throws Exception {
        provisions();
        // Paying 50 of F1-1's balance of 100 is half, so half of this year's provision of 10 is
        // reversed. That gives 5.00 on items 19/20 with document F1-1, next to cash 100 on items
        // 1/2 and the deposit of 50 from account BANCO-7 on items 9/10.
        runJob("maintenance.ChargeClientsFinancial", "2001", "MC1", "field.CCUENTA_CLIENTE=C1", "field.NUMERODOCUMENTO=COB-1",
                "table.tefectivo1.0.VALOR=100", "table.tdepositos1.0.VALOR=50", "table.tdepositos1.0.NUMEROCUENTA=BANCO-7",
                "table.TDCUOTASFACTURA.0.NUMERODOCUMENTO_FACTURA=F1", "table.TDCUOTASFACTURA.0.CUOTA=1", "table.TDCUOTASFACTURA.0.SALDOCUOTA=100",
                "table.TDCUOTASFACTURA.0.VALOR=50", "table.TDCUOTASFACTURA.0.CPERIODO_FACTURA=2024");
        assertEquals(List.of("1 C1 100.00 D COB-1 COB-1", "2 C1 100.00 C COB-1 COB-1", "9 BANCO-7 50.00 D COB-1 COB-1", "10 C1 50.00 C COB-1 COB-1",
                "19 C1 5.00 D COB-1 F1-1", "20 C1 5.00 C COB-1 F1-1"), movements("MC1"));
        // The provision reversal keeps the request's origin 24/2001 but is posted under
        // transaction 24/3001.
        assertEquals("24/2001 24/3001 202405", value("SELECT CSUBSISTEMA_ORIGEN || '/' || CTRANSACCION_ORIGEN || ' ' || CSUBSISTEMA_TRANSACCION || '/'"
                + " || CTRANSACCION || ' ' || PARTICION FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = 'MC1' AND RUBRO = 20"));
    }

    @Test
    void aQuotaDueLastYearAlsoReversesTheProvisionOfEarlierYears() throws Exception {
        provisions();
        // Paying F0-2 in full (100 of 100) reverses both shares in full: this year's 20 on items
        // 19/20 and the 40 from 2023 on items 21/22. No cash or deposit rows are given, so only
        // these four movements appear.
        runJob("maintenance.ChargeClientsFinancial", "2001", "MC1", "field.CCUENTA_CLIENTE=C1", "field.NUMERODOCUMENTO=COB-1", QUOTA_F0[0],
                QUOTA_F0[1], QUOTA_F0[2], QUOTA_F0[3], QUOTA_F0[4]);
        assertEquals(List.of("19 C1 20.00 D COB-1 F0-2", "20 C1 20.00 C COB-1 F0-2", "21 C1 40.00 D COB-1 F0-2", "22 C1 40.00 C COB-1 F0-2"),
                movements("MC1"));
    }

    @Test
    void reverseProvisionReversesThePaidShareOfBothPeriods() throws Exception {
        provisions();
        // Only the value entry changes to 50, so half of each share is reversed: 10 of this year's
        // 20 and 20 of last year's 40. No voucher is posted, which is why the column shows "-".
        runJob("maintenance.ReverseProvision", "2005", "MRP", "field.CCUENTA_CLIENTE=C1", QUOTA_F0[0], QUOTA_F0[1], QUOTA_F0[2],
                QUOTA_F0[3].replace("100", "50"), QUOTA_F0[4]);
        assertEquals(List.of("19 C1 10.00 D - F0-2", "20 C1 10.00 C - F0-2", "21 C1 20.00 D - F0-2", "22 C1 20.00 C - F0-2"),
                movements("MRP"));
    }

    @Test
    void eachProvisionReversalIsPostedUnderItsOwnEventsTransaction() throws Exception {
        provisions();
        // This moves the REVERSE_PAYMENT_PROVISION_LAST event to transaction 3002 and defines
        // items 21 and 22 there. Items 19/20 are expected to stay under 3001 while 21/22 follow
        // the event, for both commands.
        sql("UPDATE TSUBSISTEMATRANSACCIONEVENTOS SET CTRANSACCION = '3002' WHERE CEVENTO = 'REVERSE_PAYMENT_PROVISION_LAST';"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, RUBRO_PAR, DEBITOCREDITO, CATEGORIA, CGRUPOBALANCE)"
                + " VALUES ('24', '3002', '01', 21, 22, 'D', 'GAPROV', '5'), ('24', '3002', '01', 22, 21, 'C', 'IN066', '4')");
        runJob("maintenance.ReverseProvision", "2005", "MRP", "field.CCUENTA_CLIENTE=C1", QUOTA_F0[0], QUOTA_F0[1], QUOTA_F0[2],
                QUOTA_F0[3].replace("100", "50"), QUOTA_F0[4]);
        runJob("maintenance.ChargeClientsFinancial", "2001", "MC1", "field.CCUENTA_CLIENTE=C1", "field.NUMERODOCUMENTO=COB-1", QUOTA_F0[0],
                QUOTA_F0[1], QUOTA_F0[2], QUOTA_F0[3], QUOTA_F0[4]);
        String items = "SELECT LISTAGG(CTRANSACCION || ':' || RUBRO, ' ') WITHIN GROUP (ORDER BY STRANSACCION) FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = ";
        assertEquals("3001:19 3001:20 3002:21 3002:22", value(items + "'MRP'"));
        assertEquals("3001:19 3001:20 3002:21 3002:22", value(items + "'MC1'"));
    }

    @Test
    void reversingAChargeMirrorsItsMovementsAndReverseChargeAnnulsIt() throws Exception {
        // The charge header COB-1 starts with status 001, so its annulment can be seen later.
        sql("INSERT INTO TCCOBROS (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CESTATUSDOCUMENTO) VALUES (1, 'COB-1', '2024', FNCFHASTA, '001')");
        runJob("maintenance.ChargeClientsFinancial", "2001", "MC1", "field.CCUENTA_CLIENTE=C1", "field.NUMERODOCUMENTO=COB-1",
                "table.tefectivo1.0.VALOR=100", "table.TDCUOTASFACTURA.alias=TDCUOTASFACTURA");
        // Reversing MC1 under message MR1 mirrors each movement with debit and credit swapped.
        runJob("maintenance.ChargeClientsFinancial", "2001", "MR1", "reverse=true", "field.FINANCIAL_REVERSE=1", "field.MENSAJE_RVS=MC1");
        runJob("maintenance.ReverseCharge", "2001", "MR1", "reverse=true", "field.MENSAJE_RVS=MC1");
        assertEquals(List.of("1 C1 100.00 C COB-1 COB-1", "2 C1 100.00 D COB-1 COB-1"), movements("MR1"));
        // Ordered by message, MC1's rows come first: they point at MR1 and keep flag 0. MR1's rows
        // point back at MC1 with flag 1.
        assertEquals(List.of("MR1 0", "MR1 0", "MC1 1", "MC1 1"),
                rows("SELECT NUMEROMENSAJE_REVERSO || ' ' || REVERSO FROM TMOVIMIENTOS ORDER BY NUMEROMENSAJE, STRANSACCION"));
        assertEquals(InventoryStatusType.ANNULLED.getStatus(), value("SELECT CESTATUSDOCUMENTO FROM TCCOBROS WHERE NUMERODOCUMENTO = 'COB-1'"));
        // A second reversal of the already reversed MC1 posts nothing.
        runJob("maintenance.ChargeClientsFinancial", "2001", "MR2", "reverse=true", "field.FINANCIAL_REVERSE=1", "field.MENSAJE_RVS=MC1");
        assertEquals(List.of(), movements("MR2"));
    }

    @Test
    void chargeClientsFinancialRetentionPostsTheWithholdingsToTheBranchItems() throws Exception {
        load("retention.sql");
        // VALORRI 3.60 goes to items 1/2 and VALORRF 1 to items 3/4. The withholding at source is
        // posted first, so items 3 and 4 lead the list.
        runJob("maintenance.ChargeClientsFinancialRetention", "2002", "MRET", "field.CCUENTA_CLIENTE=C1", "field.NUMERODOCUMENTO=RET-1",
                "table.TRETENCION.0.NUMERODOCUMENTO=F1", "table.TRETENCION.0.CPERIODO=2024", "table.TRETENCION.0.VALORRI=3.60", "table.TRETENCION.0.VALORRF=1");
        assertEquals(List.of("3 C1 1.00 D RET-1 RET-1", "4 C1 1.00 C RET-1 RET-1", "1 C1 3.60 D RET-1 RET-1", "2 C1 3.60 C RET-1 RET-1"),
                movements("MRET"));
        // Once the criteria row with condition CONDICIONA is deleted, the next run fails with a
        // message naming branch 1, the header's origin branch.
        sql("DELETE FROM TRUBROSCRITERIOS WHERE CONDICION = 'CONDICIONA'");
        TorravioException error = assertThrows(TorravioException.class, () -> runJob("maintenance.ChargeClientsFinancialRetention", "2002", "MRET2",
                "field.CCUENTA_CLIENTE=C1", "table.TRETENCION.0.NUMERODOCUMENTO=F1", "table.TRETENCION.0.CPERIODO=2024",
                "table.TRETENCION.0.VALORRI=3.60", "table.TRETENCION.0.VALORRF=1"));
        assertEquals("RUBROS NO DEFINIDOS PARA LA SUCURSAL 1 EN LA TABLA TRUBROSCRITERIOS", error.getMessage());
    }

    @Test
    void theWithholdingsOfAnInvoiceOfTwoItemsAreChargedOnce() throws Exception {
        load("retention.sql");
        // Invoice F1 gets a second line, IT2. The withholdings 5.31 and 1.48 are still each posted
        // once, not once per invoice line.
        sql("INSERT INTO TDFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, CCUENTA, FHASTA, CANTIDAD, PRECIOUNITARIO) VALUES (1, 'F1', '2024', 'IT2', FNCFHASTA, 1, 50);"
                + "INSERT INTO TCUENTAINVENTARIO (FHASTA, CPERSONA_COMPANIA, CCUENTA, CTIPOITEM, CTARIFAIVA) VALUES (FNCFHASTA, 1, 'IT2', 'B', '2')");
        runJob("maintenance.ChargeClientsFinancialRetention", "2002", "MRET", "field.CCUENTA_CLIENTE=C1", "field.NUMERODOCUMENTO=RET-1",
                "table.TRETENCION.0.NUMERODOCUMENTO=F1", "table.TRETENCION.0.CPERIODO=2024", "table.TRETENCION.0.VALORRI=5.31", "table.TRETENCION.0.VALORRF=1.48");
        assertEquals(List.of("3 C1 1.48 D RET-1 RET-1", "4 C1 1.48 C RET-1 RET-1", "1 C1 5.31 D RET-1 RET-1", "2 C1 5.31 C RET-1 RET-1"),
                movements("MRET"));
    }

    @Test
    void financieroComandoBillingPostsSaleVatCostAndAdvance() throws Exception {
        load("bill.sql");
        // The sale 2 × 50 = 100 debits client C1 and credits IT1 on items 1/2, and VAT 12 goes on
        // items 3/4. The cost 2 × 30 = 60 from the inventory movement goes on items 5/6, and the
        // advance TOTALAMOUNT 20 on item 9.
        runJob("maintenance.FinancieroComandoBilling", "1001", "MB1", "field.DETALLEFINANCIERO=TDFACTURA", "field.CSUCURSAL_DISTRIBUIR=3",
                "field.COFICINA_DISTRIBUIR=4", "field.CUENTACLIENTE=C1", "field._ANTICIPO=1", "field.TOTALAMOUNT=20", "field.ID=C1",
                "field.NUMERODOCUMENTO=F1", "table.TDFACTURA.0.CANTIDAD=2", "table.TDFACTURA.0.PRECIOUNITARIO=50", "table.TDFACTURA.0.DESCUENTO=0",
                "table.TDFACTURA.0.NUMERODOCUMENTO=F1", "table.TDFACTURA.0.CCUENTA=IT1", "table.TMOVIMIENTOSINVENTARIO.0.CANTIDAD=2",
                "table.TMOVIMIENTOSINVENTARIO.0.PRECIO=30");
        assertEquals(List.of("1 C1 100.00 D F1 F1", "2 IT1 100.00 C F1 F1", "3 C1 12.00 D F1 F1", "4 C1 12.00 C F1 F1", "5 IT1 60.00 D F1 F1",
                "6 IT1 60.00 C F1 F1", "9 C1 20.00 D F1 F1"), movements("MB1"));
        // The item credit takes branch 3 and office 4 from the distribute fields. The client debit
        // carries client person 77.
        assertEquals("3 4 77", value("SELECT CSUCURSAL_CUENTA || ' ' || COFICINA_CUENTA || ' ' || (SELECT CPERSONA_CLIENTE FROM TMOVIMIENTOS WHERE RUBRO = 1)"
                + " FROM TMOVIMIENTOS WHERE RUBRO = 2"));
    }

    @Test
    void creditNoteWithoutInventoryPostsNetAndVatAndItsReversalMirrorsThem() throws Exception {
        load("bill.sql");
        // The net 112 − 12 = 100 is posted as a debit to IT1 on item 1, and VAT 12 as a credit to
        // C1 on item 5. Message MN1R swaps both sides.
        runJob("maintenance.FinancieroComandoBillingsinInventario", "1003", "MN1", "field.NUMERODOCUMENTO=NC-1", "field.CPORCENTAJEIVA=3",
                "field.ITEM=IT1", "field.CCUENTA_CLIENTE=C1", "table.TCDEVOLUCIONVENTA.0.TOTALGENERAL=112", "table.TCDEVOLUCIONVENTA.0.VALORIVA=12");
        runJob("maintenance.FinancieroComandoBillingsinInventario", "1003", "MN1R", "reverse=true", "field.FINANCIAL_REVERSE=1", "field.MENSAJE_RVS=MN1");
        assertEquals(List.of("1 IT1 100.00 D NC-1 NC-1", "5 C1 12.00 C NC-1 NC-1"), movements("MN1"));
        assertEquals(List.of("1 IT1 100.00 C NC-1 NC-1", "5 C1 12.00 D NC-1 NC-1"), movements("MN1R"));
    }

    @Test
    void lowAccountsReceivableWritesOffTheQuotaAndUsesItsProvision() throws Exception {
        load("bill.sql");
        // The request table arrives under alias E-CUENTAS. The balance 80 goes on items 1/2 and
        // the provision 20 on items 3/4, with voucher and document F1-1 built from invoice F1 and
        // quota 1.
        runJob("maintenance.LowAccountsReceivableBilling", "3108", "MLOW", "table.ECUENTAS.alias=E-CUENTAS", "table.ECUENTAS.0.FACTURA=F1",
                "table.ECUENTAS.0.CUOTA=1", "table.ECUENTAS.0.SALDO_CUOTA=80", "table.ECUENTAS.0.VALOR_PROVISION=20");
        assertEquals(List.of("1 C1 80.00 D F1-1 F1-1", "2 C1 80.00 C F1-1 F1-1", "3 C1 20.00 D F1-1 F1-1", "4 C1 20.00 C F1-1 F1-1"), movements("MLOW"));
        assertEquals(4L, ((Number) value("SELECT COUNT(*) FROM TMOVIMIENTOS WHERE CSUBSISTEMA_ORIGEN = '24' AND CTRANSACCION_ORIGEN = '3108'")).longValue());
    }

    @Test
    void financialAnnulationBillingReversesTheSpecialBillUnderTheAnnulmentVoucher() throws Exception {
        // Under voucher AF-1 with document F1, the subtotal 100 credits C1 and debits IT1, and VAT
        // 12 goes on items 3/4.
        runJob("maintenance.FinancialAnnulationBilling", "1004", "MA1", "field.NUMERODOCUMENTO=F1", "field.NUMERODOCUMENTO_ANULACION=AF-1",
                "field.CCUENTA_CLIENTE=C1", "table.TDFACTURA_ESPECIAL.0.SUBTOTAL=100", "table.TDFACTURA_ESPECIAL.0.VALORIVA=12", "table.TDFACTURA_ESPECIAL.0.CCUENTA=IT1");
        assertEquals(List.of("1 C1 100.00 C AF-1 F1", "2 IT1 100.00 D AF-1 F1", "3 C1 12.00 C AF-1 F1", "4 C1 12.00 D AF-1 F1"), movements("MA1"));
    }

    @Test
    void anItemWithoutDefinitionRefusesThePostingAndLeavesNothing() {
        // Under transaction 1009 the command fails with code FIN001, and no movement of message
        // MA1 remains.
        TorravioException error = assertThrows(TorravioException.class, () -> runJob("maintenance.FinancialAnnulationBilling", "1009", "MA1",
                "field.NUMERODOCUMENTO=F1", "field.NUMERODOCUMENTO_ANULACION=AF-1", "field.CCUENTA_CLIENTE=C1", "table.TDFACTURA_ESPECIAL.0.SUBTOTAL=100",
                "table.TDFACTURA_ESPECIAL.0.VALORIVA=12", "table.TDFACTURA_ESPECIAL.0.CCUENTA=IT1"));
        assertEquals("FIN001", error.getCode());
        assertEquals(List.of(), movements("MA1"));
    }
}
