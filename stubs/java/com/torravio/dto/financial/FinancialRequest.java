// Stand-in for the Torravio platform's FinancialRequest: the items one financial posting carries, with its origin.
package com.torravio.dto.financial;

import java.util.ArrayList;
import java.util.List;

import com.torravio.dto.GeneralRequest;

public class FinancialRequest extends GeneralRequest {

    private static final long serialVersionUID = 1L;

    private String originSubsystem;
    private String originTransaction;
    private String originVersion;
    private String accountinNumber;
    private String document;
    private String description;
    private String reverseMessageId;
    private final List<ItemRequest> items = new ArrayList<>();

    public String getOriginSubsystem() {
        return originSubsystem;
    }

    public void setOriginSubsystem(String originSubsystem) {
        this.originSubsystem = originSubsystem;
    }

    public String getOriginTransaction() {
        return originTransaction;
    }

    public void setOriginTransaction(String originTransaction) {
        this.originTransaction = originTransaction;
    }

    public String getOriginVersion() {
        return originVersion;
    }

    public void setOriginVersion(String originVersion) {
        this.originVersion = originVersion;
    }

    public String getAccountinNumber() {
        return accountinNumber;
    }

    public void setAccountinNumber(String accountinNumber) {
        this.accountinNumber = accountinNumber;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The message a reversal undoes (MENSAJE_RVS of a reversed Detail), else null. */
    public String getReverseMessageId() {
        return reverseMessageId;
    }

    public void setReverseMessageId(String reverseMessageId) {
        this.reverseMessageId = reverseMessageId;
    }

    public List<ItemRequest> getItems() {
        return items;
    }

    public void addItem(ItemRequest item) {
        items.add(item);
    }

    public void cleanItems() {
        items.clear();
    }
}
