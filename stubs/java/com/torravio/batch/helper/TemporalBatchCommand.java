// Stand-in for the Torravio platform's TemporalBatchCommand: a batch command run once over a whole accounting day.
package com.torravio.batch.helper;

import com.torravio.dto.batch.BatchRequest;

public interface TemporalBatchCommand {

    void execute(BatchRequest batchRequest) throws Exception;

    String executeAction(BatchRequest batchRequest) throws Exception;
}
