// Stand-in for the Torravio platform's FinancialHelper: financial look-ups (transaction of an event).
package com.torravio.fin.helper;

import com.torravio.common.Helper;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.hb.persistence.trans.TsubsystemtransactioneventKey;

public final class FinancialHelper {

    private static FinancialHelper instance;

    private FinancialHelper() {
    }

    public static synchronized FinancialHelper getInstance() {
        if (instance == null) {
            instance = new FinancialHelper();
        }
        return instance;
    }

    public Tsubsystemtransactionevent getTsubsystemtransactionevent(String subsystem, String event, Integer company)
            throws Exception {
        TsubsystemtransactioneventKey key = new TsubsystemtransactioneventKey();
        key.setCsubsistema(subsystem);
        key.setCevento(event);
        key.setCpersona_compania(company);
        return (Tsubsystemtransactionevent) Helper.getBean(Tsubsystemtransactionevent.class, key);
    }
}
