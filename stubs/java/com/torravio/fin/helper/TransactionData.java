// Stand-in for the Torravio platform's TransactionData: the data a financial transaction has loaded, held per thread.
package com.torravio.fin.helper;

public class TransactionData {

    public TransactionData() {
    }

    public void clean() {
        throw new UnsupportedOperationException("not yet in");
    }
}
