// Stand-in for the Torravio platform's ThreadLocalManager: loads and clears the thread's financial data.
package com.torravio.fin.helper;

public final class ThreadLocalManager {

    private ThreadLocalManager() {
    }

    public static void fillThreadLocal() throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public static void cleanThreadLocal() throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
