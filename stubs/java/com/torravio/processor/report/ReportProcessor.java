// Stand-in for the Torravio platform's ReportProcessor: produces the report a Detail asks for.
package com.torravio.processor.report;

import com.torravio.dto.management.Detail;
import com.torravio.processor.AbstractProcessor;

public class ReportProcessor extends AbstractProcessor {

    public ReportProcessor() {
    }

    @Override
    public Detail process(Detail detail) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
