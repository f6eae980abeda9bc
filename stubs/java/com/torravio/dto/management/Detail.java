// Stand-in for the Torravio platform's Detail: the request a command receives (header values, fields and tables).
package com.torravio.dto.management;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.torravio.dto.GeneralRequest;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;

public class Detail extends GeneralRequest {

    private static final long serialVersionUID = 1L;

    private final Map<String, Field> fields = new LinkedHashMap<>();
    private final List<Table> tables = new ArrayList<>();
    private String type = "MAN";
    private String accountinNumber;
    private boolean reverse;
    private GeneralResponse response;
    private BatchRequest batchrequest;

    public Field findFieldByName(String name) {
        return fields.get(name);
    }

    public Field findFieldByNameCreate(String name) {
        return fields.computeIfAbsent(name, Field::new);
    }

    public void addField(Field field) {
        fields.put(field.getName(), field);
    }

    public Collection<Field> getFields() {
        return fields.values();
    }

    public void removeFields() {
        fields.clear();
    }

    public Table findTableByName(String name) {
        for (Table table : tables) {
            if (table.getName().equals(name)) {
                return table;
            }
        }
        return null;
    }

    public Table findTableByAlias(String alias) {
        for (Table table : tables) {
            if (alias.equals(table.getAlias())) {
                return table;
            }
        }
        return null;
    }

    public List<Table> getTables() {
        return tables;
    }

    public void addTable(Table table) {
        tables.add(table);
    }

    public void removeTables() {
        tables.clear();
    }

    public void removeTable(String name) {
        tables.remove(findTableByName(name));
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccountinNumber() {
        return accountinNumber;
    }

    public void setAccountinNumber(String accountinNumber) {
        this.accountinNumber = accountinNumber;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public GeneralResponse getResponse() {
        return response;
    }

    public void setResponse(GeneralResponse response) {
        this.response = response;
    }

    public BatchRequest getBatchrequest() {
        return batchrequest;
    }

    public void setBatchrequest(BatchRequest batchrequest) {
        this.batchrequest = batchrequest;
    }

    /** A fresh financial request carrying this Detail's header as its origin. */
    public FinancialRequest toFinancialRequest() {
        FinancialRequest request = new FinancialRequest();
        copyHeader(request);
        request.setOriginSubsystem(getSubsystem());
        request.setOriginTransaction(getTransaction());
        request.setOriginVersion(getVersion());
        request.setAccountinNumber(accountinNumber);
        Field document = findFieldByName("NUMERODOCUMENTO");
        request.setDocument(document == null ? null : document.getStringValue());
        Field reversed = findFieldByName("MENSAJE_RVS");
        request.setReverseMessageId(reverse && reversed != null ? reversed.getStringValue() : null);
        return request;
    }

    public Detail cloneMe() {
        Detail copy = new Detail();
        copyHeader(copy);
        for (Field field : fields.values()) {
            copy.addField(field.cloneMe());
        }
        for (Table table : tables) {
            copy.addTable(table.cloneMe());
        }
        copy.type = type;
        copy.accountinNumber = accountinNumber;
        copy.reverse = reverse;
        copy.batchrequest = batchrequest;
        return copy;
    }
}
