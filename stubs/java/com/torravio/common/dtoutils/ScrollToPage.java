// Stand-in for the Torravio platform's ScrollToPage: copies the rows of a scroll into a Table page, one column a field.
package com.torravio.common.dtoutils;

import org.hibernate.ScrollableResults;

import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

public class ScrollToPage {

    /** Replaces the table's records by the scroll's rows, up to the table's page size; one more row sets hasMorePages "1". */
    public ScrollToPage(ScrollableResults scroll, Table table, String[] columns) throws Exception {
        table.clearRecords();
        int size = table.getRequestedRecords() == null ? Integer.MAX_VALUE : table.getRequestedRecords();
        int number = 0;
        try {
            while (scroll.next()) {
                if (number == size) {
                    table.setHasMorePages("1");
                    return;
                }
                Object[] row = scroll.get();
                Record record = new Record(number++);
                for (int i = 0; i < columns.length; i++) {
                    record.addField(new Field(columns[i], row[i]));
                }
                table.addRecord(record);
            }
            table.setHasMorePages("0");
        } finally {
            scroll.close();
        }
    }
}
