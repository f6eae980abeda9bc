// Stand-in for the Torravio platform's ReportManager: fills a report template with parameters and writes the output.
package com.torravio.reports;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class ReportManager {

    private final InputStream template;
    private final OutputStream out;
    private final String type;
    private final Map<String, Object> parameters;

    public ReportManager(InputStream template, OutputStream out, String type, Map<String, Object> parameters) {
        this.template = template;
        this.out = out;
        this.type = type;
        this.parameters = parameters;
    }

    public void evalReport() throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public String getContentType() {
        throw new UnsupportedOperationException("not yet in");
    }
}
