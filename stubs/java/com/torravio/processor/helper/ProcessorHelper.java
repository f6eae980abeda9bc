// Stand-in for the Torravio platform's ProcessorHelper: the commands configured for a transaction (TCOMANDOSGESTION), and running them.
package com.torravio.processor.helper;

import java.util.List;

import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.trans.Tcommandmanagement;
import com.torravio.processor.report.ReportCommand;

public final class ProcessorHelper {

    private static final String HQL_COMMANDS = "from Tcommandmanagement t where t.csubsistema = :subsystem"
            + " and t.ctransaccion = :transaction and t.versiontransaccion = :version order by t.orden";

    private static ProcessorHelper instance;

    private ProcessorHelper() {
    }

    public static synchronized ProcessorHelper getInstance() {
        if (instance == null) {
            instance = new ProcessorHelper();
        }
        return instance;
    }

    /** A report the request asks to produce in the background (field BATCH = "1"). */
    public boolean checkBatchReport(Detail detail) throws Exception {
        Field batch = detail.findFieldByName("BATCH");
        return batch != null && "1".equals(batch.getStringValue());
    }

    @SuppressWarnings("unchecked")
    public List<Tcommandmanagement> getTcommandmanagement(Detail detail) throws Exception {
        UtilHB utilhb = new UtilHB(HQL_COMMANDS);
        utilhb.setString("subsystem", detail.getSubsystem());
        utilhb.setString("transaction", detail.getTransaction());
        utilhb.setString("version", detail.getVersion());
        return utilhb.getList(false);
    }

    /** Runs the report commands among them: before the report (_PRE_REPORT = "1") or after it; the others belong to the transaction's own processing. */
    public Detail processSpecialCommands(Detail detail, List<Tcommandmanagement> commands, boolean reverse)
            throws Exception {
        Detail result = detail;
        for (Tcommandmanagement command : commands) {
            Object instance = Class.forName(command.getComando()).getDeclaredConstructor().newInstance();
            if (instance instanceof ReportCommand) {
                Field pre = result.findFieldByName("_PRE_REPORT");
                ReportCommand report = (ReportCommand) instance;
                result = pre != null && "1".equals(pre.getStringValue()) ? report.preReport(result) : report.postReport(result);
            }
        }
        return result;
    }
}
