// Stand-in for the Torravio platform's RequestProcessorEmbedded: runs another transaction's Detail inside the current one: the maintenance commands configured for its subsystem, transaction and version (TCOMANDOSGESTION), in their order.
package com.torravio.processor;

import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.trans.Tcommandmanagement;
import com.torravio.processor.helper.ProcessorHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class RequestProcessorEmbedded {

    private final Detail detail;

    public RequestProcessorEmbedded(Detail detail) {
        this.detail = detail;
    }

    public Detail process() throws Exception {
        Detail result = detail;
        for (Tcommandmanagement command : ProcessorHelper.getInstance().getTcommandmanagement(detail)) {
            Object instance = Class.forName(command.getComando()).getDeclaredConstructor().newInstance();
            if (instance instanceof MaintenanceCommand) {
                MaintenanceCommand maintenance = (MaintenanceCommand) instance;
                result = result.isReverse() ? maintenance.executeReverse(result) : maintenance.executeNormal(result);
            }
        }
        return result;
    }
}
