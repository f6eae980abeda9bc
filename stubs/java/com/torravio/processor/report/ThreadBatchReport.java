// Stand-in for the Torravio platform's ThreadBatchReport: produces a report in its own thread (batch report).
package com.torravio.processor.report;

import java.util.List;

import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.trans.Tcommandmanagement;

public class ThreadBatchReport extends Thread {

    private final List<Tcommandmanagement> commands;
    private final Detail detail;

    public ThreadBatchReport(List<Tcommandmanagement> commands, Detail detail) {
        this.commands = commands;
        this.detail = detail;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("not yet in");
    }
}
