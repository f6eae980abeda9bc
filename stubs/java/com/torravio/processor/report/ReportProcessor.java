// Stand-in for the Torravio platform's ReportProcessor: the module's own copy of it, SecondReportProcessor, does the work.
package com.torravio.processor.report;

import com.torravio.billing.report.SecondReportProcessor;

public class ReportProcessor extends SecondReportProcessor {
}
