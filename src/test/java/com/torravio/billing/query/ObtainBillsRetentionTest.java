/*
 * Tests ObtainBillsRetention against the data loaded from retention.sql. For customer C1 with the
 * document filter F%, the first TCFACTURARETENCION record must be bill F1 with withholding values
 * 3.60 in VALORRI and 1.00 in VALORRF.
 */
package com.torravio.billing.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Record;

class ObtainBillsRetentionTest extends DatabaseTest {

    @Test
    void listsTheCustomersBillsWithTheirWithholdings() throws Exception {
        load("retention.sql");
        Record bill = run("company=1", "user=U1", "accountingDate=2024-05-10", "originBranch=1", "subsystem=24", "transaction=2002", "version=01",
                "messageId=MQ", "command=com.torravio.billing.query.ObtainBillsRetention", "field.CCUENTA_CLIENTE=C1", "field.RETENCION_NUMERODOCUMENTO=F%",
                "table.TCFACTURARETENCION.alias=TCFACTURARETENCION").findTableByName("TCFACTURARETENCION").findRecordByNumber(0);
        assertEquals("F1", bill.findFieldByName("NUMERODOCUMENTO").getStringValue());
        // BigDecimal.equals also compares scale, so the values must come back with exactly two
        // decimals.
        assertEquals(new BigDecimal("3.60"), bill.findFieldByName("VALORRI").getBigDecimalValue());
        assertEquals(new BigDecimal("1.00"), bill.findFieldByName("VALORRF").getBigDecimalValue());
    }
}
