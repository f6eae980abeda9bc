// Stand-in for the Torravio platform's ThreadBatchReport: the pre-report commands, the report saved as a file under rutaReportes + carpetaOtros (REPORTE = its name), the post-report commands, in its own thread and session.
package com.torravio.processor.report;

import java.io.File;
import java.util.Base64;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FileUtils;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.trans.Tcommandmanagement;
import com.torravio.processor.helper.ProcessorHelper;

public class ThreadBatchReport extends Thread {

    private final List<Tcommandmanagement> commands;
    private final Detail detail;

    public ThreadBatchReport(List<Tcommandmanagement> commands, Detail detail) {
        this.commands = commands;
        this.detail = detail;
    }

    @Override
    public void run() {
        Helper.setSession(HbSession.getInstance().openSession());
        RequestData.setSession(detail);
        RequestData.setOrigin(detail);
        try {
            Helper.beginTransaction();
            detail.findFieldByNameCreate("_PRE_REPORT").setValue("1");
            Detail report = ProcessorHelper.getInstance().processSpecialCommands(detail, commands, false);
            new ReportProcessor().executeReportExternal(report);
            Configuration config = PropertiesHandler.getConfig("reports");
            String name = report.findFieldByName("NAME").getStringValue() + "_" + report.getMessageId() + "."
                    + report.findFieldByName("TYPE").getStringValue().toLowerCase();
            File folder = new File(config.getString("rutaReportes") + config.getString("carpetaOtros"));
            FileUtils.writeByteArrayToFile(new File(folder, name), Base64.getDecoder().decode(report.findFieldByName("REPORTE").getStringValue()));
            report.findFieldByName("REPORTE").setValue(name);
            report.findFieldByNameCreate("_PRE_REPORT").setValue("0");
            ProcessorHelper.getInstance().processSpecialCommands(report, commands, false);
            Helper.commitTransaction();
        } catch (Exception e) {
            Helper.rollbackTransaction();
            TorravioLogger.getLogger().error("Batch report " + detail.findFieldByNameCreate("NAME").getStringValue(), e);
        } finally {
            Helper.closeSession();
        }
    }
}
