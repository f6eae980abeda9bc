// Stand-in for the Torravio platform's Table: a named, aliased list of Records with paging values.
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Table implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String alias;
    private final List<Record> records = new ArrayList<>();
    private boolean readonly;
    private Integer pageNumber = 1;
    private Integer requestedRecords = 10;
    private String hasMorePages;
    private boolean special;
    private boolean financial;
    private final Map<String, Object> criteria = new LinkedHashMap<>();

    public Table(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public List<Record> getRecords() {
        return records;
    }

    public void addRecord(Record record) {
        records.add(record);
    }

    public void clearRecords() {
        records.clear();
    }

    public int getRecordCount() {
        return records.size();
    }

    public int size() {
        return records.size();
    }

    public Record findRecordByNumber(int number) {
        for (Record record : records) {
            if (record.getNumber() == number) {
                return record;
            }
        }
        return null;
    }

    public void removeRecordByNumber(int number) {
        records.remove(findRecordByNumber(number));
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getRequestedRecords() {
        return requestedRecords;
    }

    public void setRequestedRecords(Integer requestedRecords) {
        this.requestedRecords = requestedRecords;
    }

    /** "1" when a query has more pages to read, else "0". */
    public String getHasMorePages() {
        return hasMorePages;
    }

    public void setHasMorePages(String hasMorePages) {
        this.hasMorePages = hasMorePages;
    }

    /** A table the platform leaves to the commands (not persisted by the platform itself). */
    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public boolean isFinancial() {
        return financial;
    }

    public void setFinancial(boolean financial) {
        this.financial = financial;
    }

    /** The query criteria of the table (field name to value). */
    public Map<String, Object> getCriteria() {
        return criteria;
    }

    public void clearCriteria() {
        criteria.clear();
    }

    public Table cloneMe() {
        Table copy = new Table(name, alias);
        for (Record record : records) {
            copy.addRecord(record.cloneMe());
        }
        copy.readonly = readonly;
        copy.pageNumber = pageNumber;
        copy.requestedRecords = requestedRecords;
        return copy;
    }
}
