// Stand-in for the Torravio platform's ThreadLocalManager: loads and clears the thread's financial data.
package com.torravio.fin.helper;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;

public final class ThreadLocalManager {

    private ThreadLocalManager() {
    }

    public static void fillThreadLocal() throws Exception {
        TransactionHelper.setTransactionData(new TransactionData());
        TransactionBalance.setBalanceData(new BalanceData());
    }

    public static void cleanThreadLocal() throws Exception {
        TransactionHelper.getTransactionData().clean();
        TransactionBalance.getBalanceData().clean();
        TransactionHelper.setTransactionData(null);
        TransactionBalance.setBalanceData(null);
    }
}
