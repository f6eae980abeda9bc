// Stand-in for the Torravio platform's AccountHelper: reads accounts.
package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;

public class AccountHelper {

    public AccountHelper() {
    }

    public Taccount getAccount(Integer company, String ccuenta) throws Exception {
        TaccountKey key = new TaccountKey();
        key.setCcuenta(ccuenta);
        key.setCpersona_compania(company);
        key.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Taccount) Helper.getBean(Taccount.class, key);
    }
}
