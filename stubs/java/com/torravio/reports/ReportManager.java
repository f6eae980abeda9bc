// Stand-in for the Torravio platform's report renderer (ReportManager): writes a one-page PDF (PDFBox) with the template's title and the report parameters; no Jasper templates.
package com.torravio.reports;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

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

    /** The template stands in for a compiled Jasper report: its text is the report's title. */
    public void evalReport() throws Exception {
        if (!"PDF".equals(type)) {
            throw new IllegalArgumentException("Report type " + type + " is not rendered here");
        }
        String title = new String(template.readAllBytes(), StandardCharsets.UTF_8).trim();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 10);
                text.setLeading(14);
                text.newLineAtOffset(50, 740);
                text.showText(printable(title));
                for (Map.Entry<String, Object> parameter : new TreeMap<>(parameters).entrySet()) {
                    text.newLine();
                    text.showText(printable(parameter.getKey() + ": " + parameter.getValue()));
                }
                text.endText();
            }
            document.save(out);
        }
    }

    private static String printable(String line) {
        return line.replaceAll("[^\\x20-\\x7E\\u00A0-\\u00FF]", "?");
    }

    public String getContentType() {
        return "application/pdf";
    }
}
