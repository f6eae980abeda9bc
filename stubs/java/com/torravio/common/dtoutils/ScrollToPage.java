// Stand-in for the Torravio platform's ScrollToPage: copies the rows of a scroll into a Table page, one column a field.
package com.torravio.common.dtoutils;

import org.hibernate.ScrollableResults;

import com.torravio.dto.management.Table;

public class ScrollToPage {

    public ScrollToPage(ScrollableResults scroll, Table table, String[] columns) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
