// Stand-in for the Torravio platform's InventoryHelper: Detail helpers of the inventory (a field's text, values copied into records).
package com.torravio.inventory.common;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

public final class InventoryHelper {

    private InventoryHelper() {
    }

    /** The text of a Detail field, null when the field is missing. */
    public static String getDetailField(Detail detail, String name) throws Exception {
        Field field = detail.findFieldByName(name);
        return field == null ? null : field.getStringValue();
    }

    /**
     * Copies the value to every target of the comma-separated list: "TABLE.FIELD" sets the field in every record of
     * the table (found by name, else by alias; a missing table is skipped), a plain "FIELD" sets the Detail field.
     */
    public static void processRecordValues(Detail detail, String value, String targets) throws Exception {
        if (targets == null) {
            return;
        }
        for (String target : targets.split(",")) {
            String[] parts = target.trim().split("\\.");
            if (parts.length == 1) {
                detail.findFieldByNameCreate(parts[0]).setValue(value);
                continue;
            }
            Table table = detail.findTableByName(parts[0]);
            if (table == null) {
                table = detail.findTableByAlias(parts[0]);
            }
            if (table != null) {
                for (Record record : table.getRecords()) {
                    record.findFieldByNameCreate(parts[1]).setValue(value);
                }
            }
        }
    }
}
