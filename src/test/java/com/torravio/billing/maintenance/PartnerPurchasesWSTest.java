/*
 * Tests the partner purchase command. It re-sends the purchase as a sale through another
 * transaction and then sends a payment request with its withholdings, and both reach
 * CapturingCommand. Each test reads the captured Details in call order, where index 0 is the sale
 * and index 1 the payment request.
 */
package com.torravio.billing.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;

class PartnerPurchasesWSTest extends DatabaseTest {

    /**
     * A single comma-split request. parameter names TOTROS, the table that the sale must not
     * carry, and the invoice has one line of 100 and a total of 112.
     */
    private static final String REQUEST = "company=2,user=U1,accountingDate=2024-05-10,originBranch=1,subsystem=06,transaction=4040,version=01,messageId=M6,"
            + "command=com.torravio.billing.maintenance.PartnerPurchasesWS,parameter=TOTROS,field.CPERSONA_PROVEEDOR=3,field.CPUNTOTRA=001,field.NUMERODOCUMENTO=OC-7,"
            + "field.CTIPOCONTRIBUYENTE_SUJETO=S,field.CTIPOCONTRIBUYENTE_EMPRESA=E,table.FINANCIERO.0.CODIGO=1,table.FINANCIERO.0.COMPANIA=2,table.FINANCIERO.0.CUENTA=C,"
            + "table.TCFACTURA.0.CCUENTA_CLIENTE=X,table.TCFACTURA.0.NUMEROAUTORIZACION=1122334455,table.TCFACTURA.0.CSUCURSAL=002,table.TCFACTURA.0.CPUNTOTRABAJO=003,"
            + "table.TCFACTURA.0.SECUENCIA=15,table.TCFACTURA.0.TOTALGENERAL=112,table.TDFACTURA.0.CPERSONA_COMPANIA=2,table.TDFACTURA.0.CCUENTA=ITEM1,"
            + "table.TDFACTURA.0.CANTIDAD=10,table.TDFACTURA.0.PRECIOUNITARIO=10,table.TDFACTURA.0.DESCUENTO=0,table.TDFACTURA.0.TOTAL=100,table.TOTROS.0.X=1";

    @BeforeEach
    void partnerAndTaxes() {
        // DETAILS is static and shared by all tests, so it is emptied before each one.
        CapturingCommand.DETAILS.clear();
        load("partner-purchase.sql");
    }

    @Test
    void partnerPurchaseSellsThroughThePartnerAndRunsThePaymentRequestWithItsWithholdings() throws Exception {
        Detail result = run(REQUEST.split(","));
        assertEquals("1", result.findFieldByName("WS").getStringValue());
        // Exactly two commands reached CapturingCommand: the sale first, then the payment request.
        assertEquals(2, CapturingCommand.DETAILS.size());
        Detail sale = CapturingCommand.DETAILS.get(0);
        // The sale runs as company 3, the supplier person, on 06/4040. Its client, detail company
        // and financial account are replaced by values from the fixture.
        assertEquals("3 06/4040 0990000000001 3 0990000000001", sale.getCompany() + " " + sale.getSubsystem() + "/" + sale.getTransaction() + " "
                + sale.findTableByName("TCFACTURA").findRecordByNumber(0).findFieldByName("CCUENTA_CLIENTE").getStringValue() + " "
                + sale.findTableByName("TDFACTURA").findRecordByNumber(0).findFieldByName("CPERSONA_COMPANIA").getStringValue() + " "
                + sale.findTableByName("FINANCIERO").findRecordByNumber(0).findFieldByName("CUENTA").getStringValue());
        // TOTROS, named by parameter, is removed from the sale.
        assertNull(sale.findTableByName("TOTROS"));
        Detail payment = CapturingCommand.DETAILS.get(1);
        assertEquals("00/1128", payment.getSubsystem() + "/" + payment.getTransaction());
        Record header = payment.findTableByName("TCSOLICITUDPAGO").findRecordByNumber(0);
        // Sequence 15 is padded to nine digits, and branch 002 and point 003 become the
        // establishment and emission point.
        assertEquals("000000015 002 003 0991111111001 112", header.findFieldByName("NUMERODOCUMENTOFACTURACION").getStringValue() + " "
                + header.findFieldByName("NUMEROESTABLECIMIENTO").getStringValue() + " " + header.findFieldByName("NUMEROPUNTOEMISION").getStringValue() + " "
                + header.findFieldByName("CCUENTA_PROVEEDOR").getStringValue() + " " + header.findFieldByName("TOTALGENERAL").getStringValue());
        Record withholding = payment.findTableByName("TDSOLICITUDPAGORETENCION").findRecordByNumber(0);
        // VAT is 12, and the VAT withholding of 3.6 is 30% of it. The source withholding of 1 is
        // 1% of the 100 line, under concept 312.
        assertEquals("12 3.6 312 1 5", withholding.findFieldByName("VALORIVA").getStringValue() + " " + withholding.findFieldByName("VALORETENCIONIVA").getStringValue()
                + " " + withholding.findFieldByName("CCONCEPTORF").getStringValue() + " " + withholding.findFieldByName("VALORETENCIONFUENTE").getStringValue()
                + " " + withholding.findFieldByName("VALORICE").getStringValue());
        // The payment request carries eight financial records.
        assertEquals(8, payment.findTableByName("FINANCIERO").getRecordCount());
    }

    @Test
    void aLineOfTheSameItemTypeWithAnotherVatRateTakesThatRatesVatWithholding() throws Exception {
        // ITEM2 has the same item type B but rate 3 at 14%, with a 70% VAT withholding configured
        // for agent type E and subject type S.
        sql("INSERT INTO TCUENTAINVENTARIO (CCUENTA, CPERSONA_COMPANIA, FHASTA, CTIPOITEM, CTARIFAIVA) VALUES ('ITEM2', 2, FNCFHASTA, 'B', '3');"
                + "INSERT INTO TTARIFAIVA (CTARIFAIVA, FHASTA, PORCENTAJETARIFAIVA) VALUES ('3', FNCFHASTA, 14);"
                + "INSERT INTO TCONFIGURACIONRETENCIONIVAITEM (CPERSONA_COMPANIA, CPORCENTAJERETENCIONIVA, CTARIFAIVA, CTIPOCONTRIBUYENTE_AGENTE, CTIPOCONTRIBUYENTE_SUJETO, CTIPOITEM, FHASTA)"
                + " VALUES (2, '2', '3', 'E', 'S', 'B', FNCFHASTA);"
                + "INSERT INTO TPORCENTAJERETENCIONIVA (CTARIFAIVA, CPORCENTAJERETENCIONIVA, FHASTA, CODIGOSRI, PORCENTAJERETENCIONIVA) VALUES ('3', '2', FNCFHASTA, '2', 70)");
        run((REQUEST + ",table.TDFACTURA.1.CPERSONA_COMPANIA=2,table.TDFACTURA.1.CCUENTA=ITEM2,table.TDFACTURA.1.CANTIDAD=1,table.TDFACTURA.1.PRECIOUNITARIO=100,table.TDFACTURA.1.DESCUENTO=0,"
                + "table.TDFACTURA.1.TOTAL=100").split(","));
        // ITEM2's line gets its own withholding record 1, with VAT 14 on 100 and 9.8 withheld,
        // which is 70% of 14.
        Record withholding = CapturingCommand.DETAILS.get(1).findTableByName("TDSOLICITUDPAGORETENCION").findRecordByNumber(1);
        assertEquals("14 2 9.8", withholding.findFieldByName("VALORIVA").getStringValue() + " " + withholding.findFieldByName("CPORCENTAJERETENCIONIVA").getStringValue()
                + " " + withholding.findFieldByName("VALORETENCIONIVA").getStringValue());
    }

    @Test
    void partnerPurchaseRefusesAnItemWithoutItsWithholdingConcept() {
        sql("DELETE FROM TCONCEPTORETENCIONFUENTEITEM");
        TorravioException error = assertThrows(TorravioException.class, () -> run(REQUEST.split(",")));
        // Without the withholding concept rows, the payment request fails with this message after
        // the sale was already captured, so only one Detail is kept.
        assertEquals("PAREMETRO NO ENVIADO", error.getMessage());
        assertEquals(1, CapturingCommand.DETAILS.size());
    }
}
