// Stand-in for the Torravio platform's ProcessorHelper: the commands configured for a transaction, and running them.
package com.torravio.processor.helper;

import java.util.List;

import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.trans.Tcommandmanagement;

public final class ProcessorHelper {

    private static ProcessorHelper instance;

    private ProcessorHelper() {
    }

    public static synchronized ProcessorHelper getInstance() {
        if (instance == null) {
            instance = new ProcessorHelper();
        }
        return instance;
    }

    public boolean checkBatchReport(Detail detail) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public List<Tcommandmanagement> getTcommandmanagement(Detail detail) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public Detail processSpecialCommands(Detail detail, List<Tcommandmanagement> commands, boolean reverse)
            throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
