// Stand-in for the Torravio platform's AccountHelper: reads accounts.
package com.torravio.fin.helper;

import com.torravio.hb.persistence.acco.Taccount;

public class AccountHelper {

    public AccountHelper() {
    }

    public Taccount getAccount(Integer company, String ccuenta) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
