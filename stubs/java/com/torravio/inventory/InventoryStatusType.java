// Stand-in for the Torravio platform's InventoryStatusType: the document status codes the module names.
package com.torravio.inventory;

public enum InventoryStatusType {

    NORMAL("001"),
    APPROVED("002"),
    ANNULLED("003"),
    COLLECTION("004"),
    RETENTIONCHARGED("005"),
    CLOSED("006"),
    OPEN("008"),
    QUOTED("009"),
    BAGGAGE("010"),
    REGISTER("011"),
    REGISTER_BY("013");

    private final String status;

    InventoryStatusType(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
