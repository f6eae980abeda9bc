// Stand-in for the Torravio platform's ReportCommand: a command run before (preReport) and after (postReport) a report.
package com.torravio.processor.report;

import java.io.Serializable;

import com.torravio.dto.management.Detail;

public abstract class ReportCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract Detail preReport(Detail detail) throws Exception;

    public abstract Detail postReport(Detail detail) throws Exception;
}
