/*
 * Runs maintenance commands for client accounts and persons against a seeded database, then checks
 * both the rows they leave and the Detail they return. Each test seeds tables with sql, builds a
 * request from a fixed header plus command-specific field and table entries, and reads results
 * back with value or from the returned Detail.
 */
package com.torravio.billing.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;
import com.torravio.dto.management.Detail;

class CustomerCommandsTest extends DatabaseTest {

    /**
     * Shared request header. Every entry is key=value and entries are separated by commas, so no
     * value here or in a job line may contain a comma.
     */
    private static final String HEADER = "company=2,user=USER1,accountingDate=2024-05-10,originBranch=1,subsystem=06,transaction=4001,version=01,messageId=M2";

    private static Detail runJob(String command, String... lines) throws Exception {
        // The header and the job lines are joined and then split again on commas, so a line such
        // as field.X=a,b would become two entries. The command name is prefixed with this package.
        return run((HEADER + ",command=com.torravio.billing.maintenance." + command + "," + String.join(",", lines)).split(","));
    }

    @Test
    void updateSalesPersonMovesTheClientsAndDropsTheTables() throws Exception {
        sql("INSERT INTO TCUENTACLIENTE (FHASTA, CPERSONA_COMPANIA, CCUENTA, CCUENTA_VENDEDOR) VALUES (FNCFHASTA, 2, 'C1', 'V1');"
                + "INSERT INTO TCUENTACLIENTE (FHASTA, CPERSONA_COMPANIA, CCUENTA, CCUENTA_VENDEDOR) VALUES (FNCFHASTA, 2, 'C2', 'V3')");
        // CAMBIARTODOS=0 and only C1 is listed in TCUENTACLIENTE, so C1 moves from V1 to V2. C2 is
        // on V3, not on the origin V1, so it must stay where it is.
        Detail result = runJob("UpdateSalesPerson", "field.CAMBIARTODOS=0", "field.CCUENTAVENDEDORORIGEN=V1", "field.CCUENTAVENDEDORDESTINO=V2", "table.TCUENTACLIENTE.0.CCUENTA=C1");
        assertEquals("V2", value("SELECT CCUENTA_VENDEDOR FROM TCUENTACLIENTE WHERE CCUENTA = 'C1'"));
        assertEquals("V3", value("SELECT CCUENTA_VENDEDOR FROM TCUENTACLIENTE WHERE CCUENTA = 'C2'"));
        // The returned Detail must come back with no tables at all.
        assertTrue(result.getTables().isEmpty());
    }

    @Test
    void insertCpersonBillingFinancedWritesThePersonOfTheAccount() throws Exception {
        sql("INSERT INTO TCUENTASPERSONAID (CCUENTA, CPERSONA) VALUES ('0999', 55)");
        // The blank CPERSONA_CLIENTE and CPERSONA fields are found by table alias and filled with
        // 55, the person that TCUENTASPERSONAID maps to account 0999.
        Detail result = runJob("InsertCpersonBillingFinanced", "field.ID=0999", "table.TSOLICITUD.alias=ts0", "table.TSOLICITUD.0.CPERSONA_CLIENTE=",
                "table.TSOLICITUDPERSONAS.alias=tsp0", "table.TSOLICITUDPERSONAS.0.CPERSONA=");
        assertEquals("55", result.findTableByAlias("ts0").findRecordByNumber(0).findFieldByName("CPERSONA_CLIENTE").getValue());
        assertEquals("55", result.findTableByAlias("tsp0").findRecordByNumber(0).findFieldByName("CPERSONA").getValue());
    }

    @Test
    void updatePersonBillingInformationFillsOnlyWhatIsMissing() throws Exception {
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (55, FNCFHASTA, '0999');"
                + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION) VALUES (55, 1, FNCFHASTA, 'HA', NULL);"
                + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION) VALUES (55, 2, FNCFHASTA, 'CE', 'old@b.c');"
                + "INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA, NUMEROTELEFONO) VALUES (55, 1, FNCFHASTA, '00000000')");
        runJob("UpdatePersonBillingInformation", "field.ID=0999", "field.DIRECCION=Av 1", "field.CORREOELEC=a@b.c", "field.TELEFONO=0991234567");
        assertEquals("Av 1", value("SELECT DIRECCION FROM TPERSONADIRECCIONES WHERE CTIPODIRECCION = 'HA'"));
        assertEquals("old@b.c", value("SELECT DIRECCION FROM TPERSONADIRECCIONES WHERE CTIPODIRECCION = 'CE'"));
        assertEquals("0991234567", value("SELECT NUMEROTELEFONO FROM TPERSONATELEFONOS WHERE CPERSONA = 55"));
    }

    @Test
    void updatePersonBillingInformationOfAnUnknownIdentificationChangesNothing() throws Exception {
        sql("INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION) VALUES (55, 1, FNCFHASTA, 'HA', NULL)");
        runJob("UpdatePersonBillingInformation", "field.ID=0888", "field.DIRECCION=Av 1");
        // No TPERSONA row has identification 0888, so the null address of person 55 must stay
        // null.
        assertEquals(null, value("SELECT DIRECCION FROM TPERSONADIRECCIONES"));
    }

    @Test
    void setReadOnlyTableMarksTheConfiguredTable() throws Exception {
        // Built inline because parameter names the table to mark. Only TCFACTURA becomes
        // read-only; TDFACTURA is in the same request and does not.
        Detail result = run((HEADER + ",command=com.torravio.billing.maintenance.SetReadOnlyTable,parameter=TCFACTURA,table.TCFACTURA.0.NUMERODOCUMENTO=F-1,table.TDFACTURA.0.CANTIDAD=1").split(","));
        assertTrue(result.findTableByName("TCFACTURA").isReadonly());
        assertTrue(!result.findTableByName("TDFACTURA").isReadonly());
    }
}
