package com.torravio.billing.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Marca como solo lectura la tabla indicada en el parametro del comando.
 */
public class SetReadOnlyTable extends MaintenanceCommand
{
    /* (non-Javadoc)
     * @see com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio.dto.management.Detail)
     */
    public Detail executeNormal(Detail detail) throws Exception
    {
        // The command parameter is the name of the table to lock.
        String table = getParameter();
        // Only the flag changes; the records are left untouched.
        detail.findTableByName(table)
            .setReadonly(true);
        return detail;
    }

    /* (non-Javadoc)
     * @see com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com.torravio.dto.management.Detail)
     */
    public Detail executeReverse(Detail detail) throws Exception
    {
        // Reversal does not clear the read-only flag.
        return detail;
    }
}
