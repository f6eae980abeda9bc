// Stand-in for the Torravio platform's BalanceData: the balances a transaction has loaded, held per thread.
package com.torravio.balance.helper;

public class BalanceData {

    public BalanceData() {
    }

    public void clean() {
        throw new UnsupportedOperationException("not yet in");
    }
}
