// Stand-in for the Torravio platform's InventoryHelper: Detail helpers of the inventory (a field's text, values copied into records).
package com.torravio.inventory.common;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

public final class InventoryHelper {

    private InventoryHelper() {
    }

    public static String getDetailField(Detail detail, String name) throws Exception {
        Field field = detail.findFieldByName(name);
        return field == null ? null : field.getStringValue();
    }

    public static void processRecordValues(Detail detail, String value, String targets) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
