// Stand-in for the Torravio platform's BalanceData: the balances a transaction has loaded, held per thread.
package com.torravio.balance.helper;

public class BalanceData {

    public BalanceData() {
    }

    /** Nothing is cached here: the stand-in engine reads balances from the database each time. */
    public void clean() {
    }
}
