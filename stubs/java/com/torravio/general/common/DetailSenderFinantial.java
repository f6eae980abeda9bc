// Stand-in for the Torravio platform's DetailSenderFinantial: sends the financial part of a Detail for posting.
package com.torravio.general.common;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;

public class DetailSenderFinantial {

    public DetailSenderFinantial() {
    }

    public void process(Detail detail, FinancialRequest financialRequest, String account) throws Exception {
        // the movements are already posted by FinancialTransaction; nothing the module reads is sent on from here
    }
}
