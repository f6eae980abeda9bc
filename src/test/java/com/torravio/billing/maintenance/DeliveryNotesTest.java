package com.torravio.billing.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Detail;

class DeliveryNotesTest extends DatabaseTest {

    private static final String HEADER = "company=2,user=U1,accountingDate=2024-05-10,originBranch=1,subsystem=06,transaction=4010,version=01,messageId=M1";

    static Detail runJob(String command, String... lines) throws Exception {
        return run((HEADER + ",command=com.torravio.billing.maintenance." + command + "," + String.join(",", lines)).split(","));
    }

    @Test
    void noteDeliveryBillingRecordsTheNoteAndMovesTheBillQuantities() throws Exception {
        sql("INSERT INTO TDFACTURA (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, CCUENTA, FHASTA, CANTIDAD, CANTIDADENTERGADA, SALDOPOR_ENTREGAR) VALUES (2, 'FA-1', '2024', 'I1', FNCFHASTA, 5, 1, 4)");
        runJob("NoteDeliveryBilling", "field.NUMERODOCUMENTO=NF-1", "field.CPERIODO=2024", "field.CPUNTOTRABAJO=001", "field.CTIPODOCUMENTOINVENTARIO=NF",
                "field.CBODEGA=B1", "field.SECUENCIA=7", "field.CESTATUSDOCUMENTO=001", "field.NUMEROFACTURA=FA-1", "field.CPERIODOFACTURA=2024",
                "table.TNOTASENTREGA.0.CCUENTA=I1", "table.TNOTASENTREGA.0.CANTIDADAENTREGAR=3");
        assertEquals("7|FA-1|B1|001", value("SELECT SECUENCIA || '|' || NUMERODOCUMENTO_FACTURA || '|' || CBODEGA || '|' || CESTATUSDOCUMENTO FROM TCNOTASENTREGA WHERE NUMERODOCUMENTO = 'NF-1'"));
        assertEquals("NF", value("SELECT CTIPODOCUMENTOINVENTARIO FROM TCNOTASENTREGAID WHERE NUMERODOCUMENTO = 'NF-1'"));
        assertEquals("I1|3", value("SELECT CCUENTA || '|' || CANTIDAD FROM TDNOTASENTREGA WHERE NUMERODOCUMENTO = 'NF-1'"));
        assertEquals("4|1", value("SELECT CANTIDADENTERGADA || '|' || SALDOPOR_ENTREGAR FROM TDFACTURA WHERE NUMERODOCUMENTO = 'FA-1'"));
    }
}
