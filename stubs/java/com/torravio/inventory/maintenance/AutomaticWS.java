// Stand-in for the Torravio platform's AutomaticWS: runs a Detail as a web-service request and returns the answer.
package com.torravio.inventory.maintenance;

import com.torravio.dto.management.Detail;

public class AutomaticWS {

    public AutomaticWS() {
    }

    public Detail processWS(Detail detail) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
