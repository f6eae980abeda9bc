// Stand-in for the Torravio platform's AutomaticWS, the partner company's system: runs the Detail as the partner's transaction through the embedded processor and answers the resulting Detail.
package com.torravio.inventory.maintenance;

import com.torravio.common.RequestData;
import com.torravio.dto.management.Detail;
import com.torravio.processor.RequestProcessorEmbedded;

public class AutomaticWS {

    public AutomaticWS() {
    }

    public Detail processWS(Detail detail) throws Exception {
        Detail caller = RequestData.getDetail();
        RequestData.setSession(detail);
        try {
            return new RequestProcessorEmbedded(detail).process();
        } finally {
            RequestData.setSession(caller);
        }
    }
}
