// Stand-in for the Torravio platform's RequestProcessorEmbedded: runs another transaction's Detail inside the current one.
package com.torravio.processor;

import com.torravio.dto.management.Detail;

public class RequestProcessorEmbedded {

    private final Detail detail;

    public RequestProcessorEmbedded(Detail detail) {
        this.detail = detail;
    }

    public Detail process() throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
