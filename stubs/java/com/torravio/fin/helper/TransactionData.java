// Stand-in for the Torravio platform's TransactionData: the data a financial transaction has loaded, held per thread.
package com.torravio.fin.helper;

public class TransactionData {

    public TransactionData() {
    }

    /** Nothing is cached here: the stand-in engine reads what it needs from the database each time. */
    public void clean() {
    }
}
