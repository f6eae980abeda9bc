/*
 * Drives the charge, retention and credit-note commands against a database seeded with invoice F1,
 * which has two quotas of 100 and an unused advance of 200, then reads the rows back as compact
 * strings. Each request is a list of key=value lines. runJob adds a fixed header, quota builds one
 * form row per quota paid, and concat joins the pieces in order. QUOTAS, ADVANCE and BILL render
 * paid/balance per quota, advance balance/used and the invoice status. Reversal tests resend the
 * same request with reverse=true and expect the earlier state back.
 */
package com.torravio.billing.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.torravio.billing.DatabaseTest;
import com.torravio.common.exception.TorravioException;

/** Customer payments: quotas lowered, advances used, invoices collected; the Peru and Electrobahia variants and their reversal. */
class PaymentsTest extends DatabaseTest {

    /**
     * Quotas render as paid/balance in quota order, joined by spaces, so a fresh invoice reads
     * "0/100 0/100".
     */
    private static final String QUOTAS = "SELECT LISTAGG(CAST(PAGADOCUOTA AS INT) || '/' || CAST(SALDOCUOTA AS INT), ' ') WITHIN GROUP (ORDER BY CUOTA) FROM TDCUOTASFACTURA";
    /**
     * The seeded advance reads "200/0"; using 50 of it gives "150/50".
     */
    private static final String ADVANCE = "SELECT CAST(SALDOANTICIPO AS INT) || '/' || CAST(VALORUSADO AS INT) FROM TCANTICIPOCLIENTES";
    /**
     * Only one invoice is seeded, so this reads a single status.
     */
    private static final String BILL = "SELECT CESTATUSDOCUMENTO FROM TCFACTURA";

    @BeforeEach
    void invoiceWithTwoQuotas() {
        // The invoice carries VAT of 36 and its two items perceptions of 3 and 1, the totals the
        // variant charge test splits over the quotas.
        StringBuilder script = new StringBuilder("INSERT INTO TCFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CESTATUSDOCUMENTO, VALORIVA) VALUES (1, 'F1', '2024', FNCFHASTA, '001', 36);"
                + "INSERT INTO TDFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, CCUENTA, FHASTA, VALORPERCEPCION) VALUES (1, 'F1', '2024', 'IT1', FNCFHASTA, 3), (1, 'F1', '2024', 'IT2', FNCFHASTA, 1);"
                + "INSERT INTO TCANTICIPOCLIENTES (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, SALDOANTICIPO, VALORUSADO) VALUES (1, 'ANT-1', '2024', FNCFHASTA, 200, 0);");
        // Two quotas of 100 make an invoice total of 200, which the full-payment and annulling
        // tests pay off exactly.
        for (int quota = 1; quota <= 2; quota++) {
            script.append("INSERT INTO TDCUOTASFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CUOTA, FHASTA, CPERIODO, VALORCUOTA, PAGADOCUOTA, SALDOCUOTA, VERSIONCONTROL)"
                    + " VALUES (1, 'F1', " + quota + ", FNCFHASTA, '2024', 100, 0, 100, 1);");
        }
        sql(script.toString());
    }

    /**
     * The command gets the maintenance package prefix, so a subpackage command is passed as
     * "subpackage.ChargeClients". The header fixes company 1, charge COB-1 and period 2024 ahead
     * of the caller's lines.
     */
    private static void runJob(String command, String... lines) throws Exception {
        List<String> request = new ArrayList<>(Arrays.asList("command=com.torravio.billing.maintenance." + command, "company=1", "user=U1",
                "accountingDate=2024-05-10", "originBranch=1", "messageId=M1", "field.NUMERODOCUMENTO=COB-1", "field.CPERIODO=2024"));
        request.addAll(Arrays.asList(lines));
        run(request.toArray(new String[0]));
    }

    /** A TDCUOTASFACTURA record paying `value` of quota `quota` of F1, with the form's view of the quota (paid 0, balance 100). */
    private static String[] quota(int record, int quota, int value) {
        // record is the row index in the form table and quota is the invoice's quota number; every
        // call here pairs record n with quota n + 1. The paid and balance values are those of a
        // fresh quota, so a test on a part-paid quota must rewrite them.
        String prefix = "table.TDCUOTASFACTURA." + record + ".";
        return new String[] {prefix + "VALOR=" + value, prefix + "VALORCUOTA=100", prefix + "CPERIODO_FACTURA=2024", prefix + "NUMERODOCUMENTO_FACTURA=F1",
            prefix + "CUOTA=" + quota, prefix + "PAGADOCUOTA=0", prefix + "SALDOCUOTA=100"};
    }

    /**
     * Flattens the parts in the order given, so their lines keep that order.
     */
    private static String[] concat(String[]... parts) {
        return Arrays.stream(parts).flatMap(Arrays::stream).toArray(String[]::new);
    }

    @Test
    void chargeClientsPartialPaymentLowersTheQuotasAndUsesTheAdvance() throws Exception {
        // Cash of 80 and advance of 50 make the charge 130. That pays all 100 of quota 1 and 30 of
        // quota 2. The advance line names the seeded row ANT-1 of 2024.
        runJob("ChargeClients", concat(quota(0, 1, 100), quota(1, 2, 30), new String[] {"field.VALORCOBRO=130",
            "table.EF.alias=tefectivo1", "table.EF.0.VALOR=80", "table.EF.0.CFORMAPAGO=EFE",
            "table.AN.alias=tanticipos1", "table.AN.0.VALOR=50", "table.AN.0.CFORMAPAGO=ANT", "table.AN.0.NUMERODOCUMENTO_ANTICIPO=ANT-1", "table.AN.0.CPERIODO_ANTICIPO=2024"}));
        assertEquals("100/0 30/70", value(QUOTAS));
        assertEquals("150/50", value(ADVANCE));
        // Quota 2 still has 70 open, so the invoice keeps status 001.
        assertEquals("001", value(BILL));
        assertEquals("COB|130|001", value("SELECT CLASE || '|' || CAST(VALORCOBRO AS INT) || '|' || CESTATUSDOCUMENTO FROM TCCOBROS"));
        // There is one detail row per quota paid, in record order.
        assertEquals("1:100 2:30", value("SELECT LISTAGG(CUOTA || ':' || CAST(VALOR AS INT), ' ') WITHIN GROUP (ORDER BY SECUENCIA) FROM TDCOBROS"));
        // Payment lines are numbered from 1 in form order, cash before advance.
        assertEquals("1:EFE 2:ANT", value("SELECT LISTAGG(SECUENCIA || ':' || CFORMAPAGO, ' ') WITHIN GROUP (ORDER BY SECUENCIA) FROM TDCOBROSFORMAPAGO"));
    }

    @Test
    void chargeClientsFullPaymentMarksTheInvoiceCollected() throws Exception {
        // Cash of 200 covers both quotas, and no field.VALORCOBRO is sent.
        runJob("ChargeClients", concat(quota(0, 1, 100), quota(1, 2, 100), new String[] {"table.EF.alias=tefectivo1", "table.EF.0.VALOR=200", "table.EF.0.CFORMAPAGO=EFE"}));
        assertEquals("100/0 100/0", value(QUOTAS));
        assertEquals("004", value(BILL));
    }

    @Test
    void chargeClientsPartPaymentLeavesTheQuotaUnpaidAndCountsAFinancedQuotasInterestOnce() throws Exception {
        // Quota 2 becomes a part-paid financed quota: 90 of 100 paid, its capital of 80 fully paid
        // and 10 of its 20 interest paid.
        sql("UPDATE TDCUOTASFACTURA SET PAGADOCUOTA = 90, SALDOCUOTA = 10, VALORCAPITAL = 80, PAGADOCAPITAL = 80, SALDOCAPITAL = 0, VALORINTERES = 20, PAGADOINTERES = 10,"
                + " SALDOINTERES = 10, VALORCARGOS = 0, PAGADOCARGOS = 0, SALDOCARGOS = 0 WHERE CUOTA = 2");
        // The form's view of quota 2 is matched to the updated row by joining its lines with
        // commas, swapping in paid 90 and balance 10, and splitting again. This works only while
        // no line holds a comma.
        String[] financed = String.join(",", quota(1, 2, 5)).replace("PAGADOCUOTA=0", "PAGADOCUOTA=90").replace("SALDOCUOTA=100", "SALDOCUOTA=10").split(",");
        runJob("ChargeClients", concat(quota(0, 1, 60), financed, new String[] {"table.TDCUOTASFACTURA.1.FORMAPAGO=FINAN", "table.EF.alias=tefectivo1", "table.EF.0.VALOR=65", "table.EF.0.CFORMAPAGO=EFE"}));
        // Quota 1 takes 60 of the 65 in cash, and quota 2 goes from 90 to 95 paid with 5 open.
        assertEquals("60/40 95/5", value(QUOTAS));
        // Capital is already paid, so the 5 goes to interest, which goes from 10 to 15 paid with 5
        // open; neither quota gets a payment date.
        assertEquals("[1 open 0/0, 2 open 15/5]", rows("SELECT CUOTA || ' ' || NVL2(FPAGO, 'paid', 'open') || ' ' || CAST(COALESCE(PAGADOINTERES, 0) AS INT) || '/' || CAST(COALESCE(SALDOINTERES, 0) AS INT)"
                + " FROM TDCUOTASFACTURA ORDER BY CUOTA").toString());
    }

    @Test
    void peruChargeRecordsTheVatAndPerceptionSharesAndItsReversalGivesEverythingBack() throws Exception {
        // This variant takes its payment lines from a TDCOBROSFORMAPAGO table. The advance line
        // names ANT-1 through NUMERO_DOCUMENTO_COBRO and CPERIODO_FACTURA.
        String[] request = concat(quota(0, 1, 100), quota(1, 2, 50), new String[] {"table.TDCOBROSFORMAPAGO.0.VALOR=100", "table.TDCOBROSFORMAPAGO.0.CFORMAPAGO=EFE",
            "table.TDCOBROSFORMAPAGO.1.VALOR=50", "table.TDCOBROSFORMAPAGO.1.CFORMAPAGO=ANT", "table.TDCOBROSFORMAPAGO.1.NUMERO_DOCUMENTO_COBRO=ANT-1",
            "table.TDCOBROSFORMAPAGO.1.CPERIODO_FACTURA=2024"});
        runJob("keramikosperu.ChargeClients", request);
        // IGV 36 and perception 3+1 over 2 quotas: a whole quota takes 18 and 2, half a quota 9 and 1
        assertEquals("100:18:2 50:9:1", value("SELECT LISTAGG(CAST(VALOR AS INT) || ':' || CAST(VALORIVACOBRADO AS INT) || ':' || CAST(VALORPERCEPCIONCOBRADO AS INT), ' ') WITHIN GROUP (ORDER BY SECUENCIA) FROM TDCOBROS"));
        assertEquals("100/0 50/50", value(QUOTAS));
        // As with the base command, 50 of the advance is used.
        assertEquals("150/50", value(ADVANCE));
        // The same request is resent with reverse=true appended.
        runJob("keramikosperu.ChargeClients", concat(request, new String[] {"reverse=true"}));
        assertEquals("0/100 0/100", value(QUOTAS));
        assertEquals("200/0", value(ADVANCE));
        assertEquals("003", value("SELECT CESTATUSDOCUMENTO FROM TCCOBROS"));
        // No quota keeps a payment or credit date after the reversal.
        assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM TDCUOTASFACTURA WHERE FPAGO IS NOT NULL OR FABONO IS NOT NULL")).longValue());
    }

    @Test
    void electrobahiaChargeRecordsTheFormsInvoiceAndItsReversalGivesTheQuotasBack() throws Exception {
        // One 200 cash line pays both quotas and carries the invoice's period, zero surcharge and
        // discount, and CUOTAFACTURA 1.
        String[] request = concat(quota(0, 1, 100), quota(1, 2, 100), new String[] {"table.TDCOBROSFORMAPAGO.0.VALOR=200", "table.TDCOBROSFORMAPAGO.0.CFORMAPAGO=EFE",
            "table.TDCOBROSFORMAPAGO.0.PERIODOFACTURA=2024", "table.TDCOBROSFORMAPAGO.0.RECARGO=0", "table.TDCOBROSFORMAPAGO.0.DESCUENTO=0",
            "table.TDCOBROSFORMAPAGO.0.CUOTAFACTURA=1", "table.TDCOBROSFORMAPAGO.0.CUOTASTARJETA=0"});
        runJob("electrobahia.ChargeClients", request);
        assertEquals("100/0 100/0", value(QUOTAS));
        assertEquals("004", value(BILL));
        // The payment line keeps sequence 0 as sent, whereas the base command numbers from 1. Its
        // CPERIODO_FACTURA comes from PERIODOFACTURA.
        assertEquals("0:EFE:200:2024", value("SELECT SECUENCIA || ':' || CFORMAPAGO || ':' || CAST(VALOR AS INT) || ':' || CPERIODO_FACTURA FROM TDCOBROSFORMAPAGO"));
        runJob("electrobahia.ChargeClients", concat(request, new String[] {"reverse=true"}));
        assertEquals("0/100 0/100", value(QUOTAS));
        assertEquals("003", value("SELECT CESTATUSDOCUMENTO FROM TCCOBROS"));
    }

    /** Charge `number` paying quotas 1 and 2 (financed) and 3 (plain) of F1. */
    private static String[] financed(String number, int first, int second, int third) {
        // Each call marks quotas 1 and 2 FINAN and adds a zero cash line. The given number follows
        // runJob's default COB-1 line.
        return concat(quota(0, 1, first), quota(1, 2, second), quota(2, 3, third), new String[] {"field.NUMERODOCUMENTO=" + number,
            "table.TDCUOTASFACTURA.0.FORMAPAGO=FINAN", "table.TDCUOTASFACTURA.1.FORMAPAGO=FINAN", "table.TDCOBROSFORMAPAGO.0.VALOR=0", "table.TDCOBROSFORMAPAGO.0.CFORMAPAGO=EFE"});
    }

    @ParameterizedTest
    @ValueSource(strings = {"electrobahia.ChargeClients", "keramikosperu.ChargeClients"})
    void financedQuotasSplitWhatIsPaidInAllAndAReversalGivesTheSplitAndTheInvoiceStatusBack(String command) throws Exception {
        // Only quotas 1 and 2 are read, because quota 3 gets no split.
        String interestAndCharges = "SELECT LISTAGG(CAST(PAGADOINTERES AS INT) || '/' || CAST(SALDOINTERES AS INT) || ' ' || CAST(PAGADOCARGOS AS INT) || '/' || CAST(SALDOCARGOS AS INT), ', ')"
                + " WITHIN GROUP (ORDER BY CUOTA) FROM TDCUOTASFACTURA WHERE CUOTA < 3";
        // The update gives the existing quotas capital 60, interest 30 and charges 10, all unpaid.
        // Quota 3 is inserted afterwards and so has no split.
        sql("UPDATE TDCUOTASFACTURA SET VALORCAPITAL=60, PAGADOCAPITAL=0, SALDOCAPITAL=60, VALORINTERES=30, PAGADOINTERES=0, SALDOINTERES=30, VALORCARGOS=10, PAGADOCARGOS=0, SALDOCARGOS=10;"
                + "INSERT INTO TDCUOTASFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CUOTA, FHASTA, CPERIODO, VALORCUOTA, PAGADOCUOTA, SALDOCUOTA, VERSIONCONTROL) VALUES (1, 'F1', 3, FNCFHASTA, '2024', 100, 0, 100, 1)");
        // COB-1 pays 70, 95 and 60, and no quota reaches 100.
        runJob(command, financed("COB-1", 70, 95, 60));
        assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM TDCUOTASFACTURA WHERE FPAGO IS NOT NULL")).longValue());
        // COB-2 brings quota 1 to 70 + 15 = 85 and quota 2 to 95 + 5 = 100.
        runJob(command, financed("COB-2", 15, 5, 0));
        // capital 60 first, then interest 30, then charges 10
        assertEquals("25/5 0/10, 30/0 10/0", value(interestAndCharges));
        // COB-3 pays the last 15 of quota 1 and 40 more on quota 3 (60 + 40 = 100), settling every
        // quota.
        String[] last = financed("COB-3", 15, 0, 40);
        runJob(command, last);
        assertEquals("004", value(BILL));
        // Reversing only COB-3 restores the split left by COB-2 and status 001.
        runJob(command, concat(last, new String[] {"reverse=true"}));
        assertEquals("25/5 0/10, 30/0 10/0", value(interestAndCharges));
        // Quota 1 returns to 85, quota 2 stays paid by the two earlier charges, and quota 3
        // returns to 60.
        assertEquals("85/15 100/0 60/40 001", value(QUOTAS) + " " + value(BILL));
    }

    /**
     * Puts 10 under VALORRF and the rest of the total under VALORRI, for F1 of 2024.
     */
    private static String[] retention(int total) {
        return new String[] {"table.TRETENCION.0.NUMERODOCUMENTO=F1", "table.TRETENCION.0.CPERIODO=2024", "table.TRETENCION.0.VALORRI=" + (total - 10),
            "table.TRETENCION.0.VALORRF=10", "table.TRETENCION.0.NUMERORETENCION=001-001-1", "table.TRETENCION.0.TOTAL=" + total};
    }

    @Test
    void retentionIsSpreadOverTheOpenQuotasAndRefusedAboveTheBalance() throws Exception {
        // A retention of 130 is spread in quota order: 100 to quota 1 and 30 to quota 2.
        runJob("ChargeClientsRetention", retention(130));
        assertEquals("100/0 30/70", value(QUOTAS));
        assertEquals("005", value(BILL));
        // Each part becomes its own payment line: REI for 130 - 10 = 120 and REF for 10.
        assertEquals("1:REI:120 2:REF:10", value("SELECT LISTAGG(SECUENCIA || ':' || CFORMAPAGO || ':' || CAST(VALOR AS INT), ' ') WITHIN GROUP (ORDER BY SECUENCIA) FROM TDCOBROSFORMAPAGO"));
        assertEquals("RET", value("SELECT CLASE FROM TCCOBROS"));
        // The first charge is cleared, but the quotas keep its payments.
        sql("DELETE FROM TCCOBROS; DELETE FROM TCCOBROSID; DELETE FROM TDCOBROS; DELETE FROM TDCOBROSFORMAPAGO");
        // Only 70 is open, so a retention of 80 is refused with PAU001 and the quotas are
        // unchanged.
        TorravioException error = assertThrows(TorravioException.class, () -> runJob("ChargeClientsRetention", retention(80)));
        assertEquals("PAU001", error.getCode());
        assertEquals("100/0 30/70", value(QUOTAS));
    }

    /**
     * value fills VALORCOBRO, VALOR and a single NC payment line, and annul is sent as ANULAR.
     * Extra lines, such as a form quota table or sequence fields, come after these.
     */
    private static void creditNote(int value, String annul, String... lines) throws Exception {
        List<String> request = new ArrayList<>(Arrays.asList("field.SRI=1", "field.NUMERODOTRANBODEGA=DEV-1", "field.CPERIODOTRANBODEGA=2024", "field.VALORCOBRO=" + value,
                "field.FECHAVALOR=2024-05-10", "field.NUMCREDITO=F1", "field.COMPANIA=1", "field.PERIODO=2024", "field.ANULAR=" + annul, "field.VALOR=" + value,
                "table.TDCOBROSFORMAPAGO.0.VALOR=" + value, "table.TDCOBROSFORMAPAGO.0.CFORMAPAGO=NC"));
        request.addAll(Arrays.asList(lines));
        runJob("NotesCreditCancellation", request.toArray(new String[0]));
    }

    @Test
    void creditNotePaysTheQuotasInOrderAndLinksTheReturn() throws Exception {
        sql("INSERT INTO TCTRANSACCIONBODEGA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CESTATUSDOCUMENTO) VALUES (1, 'DEV-1', '2024', FNCFHASTA, '001')");
        // A note of 150 without annulment pays in quota order, 100 then 50, leaving the invoice at
        // 001.
        creditNote(150, "0");
        assertEquals("100/0 50/50", value(QUOTAS));
        assertEquals("001", value(BILL));
        assertEquals("1:100 2:50", value("SELECT LISTAGG(CUOTA || ':' || CAST(VALOR AS INT), ' ') WITHIN GROUP (ORDER BY SECUENCIA) FROM TDCOBROS"));
        assertEquals("PAGO|NC", value("SELECT CLASE || '|' || CFORMAPAGO FROM TCCOBROS, TDCOBROSFORMAPAGO"));
        // The return DEV-1 moves to 011 and is linked to the charge COB-1.
        assertEquals("011|COB-1", value("SELECT CESTATUSDOCUMENTO || '|' || NUMERODOCUMENTO_NC FROM TCTRANSACCIONBODEGA"));
    }

    @Test
    void creditNoteCoveringTheWholeInvoiceAnnulsItWhenAsked() throws Exception {
        // The note covers both quotas and ANULAR is 1, so the invoice goes to 003 rather than 004.
        creditNote(200, "1");
        assertEquals("100/0 100/0", value(QUOTAS));
        assertEquals("003", value(BILL));
    }

    @Test
    void aCreditNoteLeavingAQuotaUnpaidNeitherAnnulsNorCollectsTheInvoice() throws Exception {
        // A note of 100 with ANULAR=1 would leave quota 2 open, so it is refused with FAC001.
        TorravioException refused = assertThrows(TorravioException.class, () -> creditNote(100, "1"));
        assertEquals("FAC001", refused.getCode().trim());
        // A TDCUOTASFAC row points 100 at quota 2, while the note itself carries 0.
        creditNote(0, "0", "table.TDCUOTASFAC.0.VALOR=100", "table.TDCUOTASFAC.0.CPERIODO_FACTURA=2024", "table.TDCUOTASFAC.0.NUMERODOCUMENTO_FACTURA=F1",
                "table.TDCUOTASFAC.0.CUOTA=2");
        // Quota 2 is paid rather than the first open quota, and with quota 1 open the invoice
        // stays 001.
        assertEquals("0/100 100/0", value(QUOTAS));
        assertEquals("001", value(BILL));
    }

    @Test
    void aCreditNoteOfTheInterfaceTakesItsNumberFromTheSequence() throws Exception {
        sql("INSERT INTO TSECUENCIAPUNTOINVENTARIO (CPERSONA_COMPANIA, CPUNTOTRABAJO, CSUCURSAL, CTIPODOCUMENTOINVENTARIO, FHASTA, CPERIODO, SECUENCIAACTUAL)"
                + " VALUES (1, 'P1', 1, 'NC', FNCFHASTA, '2024', 4)");
        // With SRI=0 the number comes from the P1/NC sequence, prefixed with CTIPODOCINVNOELECTRO.
        creditNote(100, "0", "field.SRI=0", "field.CPUNTOTRABAJO=P1", "field.CTIPODOCUMENTOINVENTARIO=NC", "field.CTIPODOCINVNOELECTRO=NCI");
        // The number joins the prefix, a 1 matching the branch, P1 and 4 + 1 = 5 padded to nine
        // digits; SECUENCIA stores 5.
        assertEquals("NCI-1-P1-000000005|5", value("SELECT NUMERODOCUMENTO || '|' || SECUENCIA FROM TCCOBROS"));
        assertEquals("100/0 0/100", value(QUOTAS));
    }
}
