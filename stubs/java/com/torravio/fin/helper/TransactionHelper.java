// Stand-in for the Torravio platform's TransactionHelper: the thread's TransactionData.
package com.torravio.fin.helper;

public final class TransactionHelper {

    private static final ThreadLocal<TransactionData> TRANSACTION_DATA = new ThreadLocal<>();

    private TransactionHelper() {
    }

    public static void setTransactionData(TransactionData transactionData) {
        TRANSACTION_DATA.set(transactionData);
    }

    public static TransactionData getTransactionData() {
        return TRANSACTION_DATA.get();
    }
}
