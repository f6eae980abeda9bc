// Stand-in for the Torravio platform's TransactionBalance: the thread's BalanceData.
package com.torravio.balance.helper;

public final class TransactionBalance {

    private static final ThreadLocal<BalanceData> BALANCE_DATA = new ThreadLocal<>();

    private TransactionBalance() {
    }

    public static void setBalanceData(BalanceData balanceData) {
        BALANCE_DATA.set(balanceData);
    }

    public static BalanceData getBalanceData() {
        return BALANCE_DATA.get();
    }
}
