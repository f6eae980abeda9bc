/*
 * Checks that the virtualinfo ChangeNumberDocument command takes the number in NUMERODOCUMENTO_ITF
 * and writes it, with its trailing sequence, into the result fields and into the header and detail
 * tables. It reuses the billingPoint, runJob and record helpers of DocumentNumbersTest.
 */
package com.torravio.billing.maintenance.virtualinfo;

import static com.torravio.billing.maintenance.DocumentNumbersTest.billingPoint;
import static com.torravio.billing.maintenance.DocumentNumbersTest.record;
import static com.torravio.billing.maintenance.DocumentNumbersTest.runJob;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Detail;

class ChangeNumberDocumentTest extends DatabaseTest {

    @Test
    void theItfNumberGoesIntoHeaderAndDetailWithSeriesAndAuthorization() throws Exception {
        // Registers a billing point through the shared helper. Its 999 is expected back as
        // NUMEROAUTORIZACION.
        billingPoint("01", "001", 999);
        // TABLACABECERA also names TCNOEXISTE, which the request does not contain, and the job
        // must still complete.
        Detail result = runJob("maintenance.virtualinfo.ChangeNumberDocument", "field.NUMERODOCUMENTO_ITF=01-001-001-000000123", "field.CPUNTOTRA=001",
                "field.TABLACABECERA=TCFACTURA,TCNOEXISTE", "field.TABLADETALLE=TDFACTURA", "table.TCFACTURA.0.CCUENTA_CLIENTE=C1", "table.TDFACTURA.0.CCUENTA=I1");
        // SECUENCIA is the last segment of the number, 000000123, read as 123.
        assertEquals("01-001-001-000000123|123", result.findFieldByName("NUMERODOCUMENTO").getStringValue() + "|" + result.findFieldByName("SECUENCIA").getStringValue());
        assertEquals("2024|01-001-001-000000123|123|001-001|999",
                record(result, "TCFACTURA", "CPERIODO", "NUMERODOCUMENTO", "SECUENCIA", "NUMEROSERIE", "NUMEROAUTORIZACION"));
        // The detail row gets the same number and period as the header.
        assertEquals("01-001-001-000000123|2024", record(result, "TDFACTURA", "NUMERODOCUMENTO", "CPERIODO"));
    }
}
