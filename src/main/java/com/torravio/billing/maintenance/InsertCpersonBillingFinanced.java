/*
 * Looks up the person code for the account in the ID field with a native SQL query. It writes that
 * code into CPERSONA_CLIENTE of every record in the table aliased ts0 and into CPERSONA of every
 * record aliased tsp0. When several rows match, the last one read is used. When none match,
 * cPersona keeps its previous value, which is empty on a new instance.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class InsertCpersonBillingFinanced extends MaintenanceCommand {

    private String queryCpersona = "select cpersona from TCUENTASPERSONAID where CCUENTA=:vid";

    /**
     * Instance field, so a value from an earlier call on the same instance remains when a later
     * query finds no rows.
     */
    private String cPersona = "";

    public Detail executeNormal(Detail detail) throws Exception {

        Table tsolicitud = detail.findTableByAlias("ts0");
        Table tsp = detail.findTableByAlias("tsp0");

        SQLQuery queryBus = Helper.createSQLQuery(queryCpersona);
        queryBus.setString("vid", detail.findFieldByNameCreate("ID").getStringValue());

        ScrollableResults scrollBus = queryBus.scroll();

        if (scrollBus != null) {
            // Each row overwrites cPersona, so only the last row read counts.
            while (scrollBus.next()) {
                cPersona = scrollBus.get(0).toString();
            }

            // The cursor is closed only after all rows have been read.
            scrollBus.close();
        }

        for (Record regSolicitud : tsolicitud.getRecords()) {
            regSolicitud.findFieldByName("CPERSONA_CLIENTE").setValue(cPersona);
        }

        for (Record regSolicitud : tsp.getRecords()) {
            regSolicitud.findFieldByName("CPERSONA").setValue(cPersona);
        }

        return detail;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        // Reversal changes nothing.
        return detail;
    }

}
