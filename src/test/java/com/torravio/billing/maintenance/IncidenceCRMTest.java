/*
 * Tests opening a CRM incident and adding follow-ups to it, reusing runJob from
 * DocumentNumbersTest, so company and branch are both 1. The opening test checks the ID row, the
 * header fields and the assignment. The follow-up test seeds an open incident and runs three
 * follow-ups in order, because each one changes state that the next assertion checks.
 */
package com.torravio.billing.maintenance;

import static com.torravio.billing.maintenance.DocumentNumbersTest.runJob;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.inventory.InventoryStatusType;

class IncidenceCRMTest extends DatabaseTest {

    /**
     * Reads the assignee and status of incident CRM-1 as user|status.
     */
    private static final String INCIDENT = "SELECT CUSUARIO_ASIGNADO || '|' || CESTATUSDOCUMENTO FROM TCINCIDENCIASCRM WHERE NUMERODOCUMENTO = 'CRM-1'";

    @Test
    void anIncidentIsOpenedAssignedToTheUser() throws Exception {
        runJob("maintenance.IngressIncidenceCRM", "field.NUMERODOCUMENTO=CRM-1", "field.CPERIODO=2024", "field.CPUNTOTRABAJO=001",
                "field.CTIPODOCUMENTOINVENTARIO=CRM", "field.CUSUARIO=U1", "field.SECUENCIA=1", "field.CPERSONA_CLIENTE=55", "field.DESCRIPCION=Valor errado",
                "field.ASUNTO=Reclamo", "field.CMEDIOCRM=TEL", "field.TELEFONO=042555555", "field.EMAIL=c@example.com", "field.CTIPOCRM=REC",
                "field.CUSUARIO_ASIGNADO=U2", "field.INTERNO=0");
        // The ID row takes its branch 1 from the request header, since no field supplies one.
        assertEquals("CRM|1|001|1", value("SELECT CTIPODOCUMENTOINVENTARIO || '|' || CSUCURSAL || '|' || CPUNTOTRABAJO || '|' || SECUENCIA FROM TCINCIDENCIASCRMID WHERE NUMERODOCUMENTO = 'CRM-1'"));
        assertEquals("U1|55|Reclamo|Valor errado|TEL|REC|042555555|c@example.com|0", value("SELECT CUSUARIO || '|' || CPERSONA_CLIENTE || '|' || ASUNTO || '|' || DESCRIPCION"
                + " || '|' || CMEDIOCRM || '|' || CTIPOCRM || '|' || TELEFONO || '|' || EMAIL || '|' || INTERNO FROM TCINCIDENCIASCRM"));
        // The incident opens assigned to U2 from CUSUARIO_ASIGNADO, while CUSUARIO U1 is kept as
        // the user who entered it.
        assertEquals("U2|" + InventoryStatusType.OPEN.getStatus(), value(INCIDENT));
    }

    /**
     * CUSUARIO_ASIGNADO is always U3. As the test shows, it takes effect only when reassign is 1,
     * and close 1 finishes the incident.
     */
    private static void followUp(String user, String reassign, String close) throws Exception {
        runJob("maintenance.IngressIncidenceDetailCRM", "field.NUMERODOCUMENTO=CRM-1", "field.CPERIODO=2024", "field.DESCRIPCION=Revisado por " + user,
                "field.ASUNTO=Seguimiento", "field.CUSUARIO_TRANSACCION=" + user, "field.OTROUSUARIO=" + reassign, "field.CUSUARIO_ASIGNADO=U3",
                "field.FINALIZARINCIDENCIA=" + close);
    }

    @Test
    void followUpsAreNumberedInOrderAndMayReassignThenCloseTheIncident() throws Exception {
        sql("INSERT INTO TCINCIDENCIASCRM (CPERSONA_COMPANIA, NUMERODOCUMENTO, CPERIODO, FHASTA, CUSUARIO_ASIGNADO, CESTATUSDOCUMENTO)"
                + " VALUES (1, 'CRM-1', '2024', FNCFHASTA, 'U2', '" + InventoryStatusType.OPEN.getStatus() + "')");
        followUp("U2", "0", "0");
        assertEquals("U2|" + InventoryStatusType.OPEN.getStatus(), value(INCIDENT));
        followUp("U2", "1", "0");
        assertEquals("U3|" + InventoryStatusType.OPEN.getStatus(), value(INCIDENT));
        followUp("U3", "0", "1");
        assertEquals("U3|" + InventoryStatusType.CLOSED.getStatus(), value(INCIDENT));
        // Follow-ups are numbered 1, 2 and 3 in call order and record the transaction user, not
        // the assignee.
        assertEquals(List.of("1|U2|Revisado por U2", "2|U2|Revisado por U2", "3|U3|Revisado por U3"),
                rows("SELECT SECUENCIA || '|' || CUSUARIO || '|' || DESCRIPCION FROM TDINCIDENCIASCRM ORDER BY SECUENCIA"));
    }
}
