package com.torravio.billing.maintenance;

import java.util.ArrayList;
import java.util.List;

import com.torravio.dto.management.Detail;
import com.torravio.processor.CommandRunner;
import com.torravio.processor.maintenance.MaintenanceCommand;

/** A command the tests configure for a transaction that a job runs through the embedded processor: it keeps and prints each Detail it gets. */
public class CapturingCommand extends MaintenanceCommand {

    /**
     * Static, so details pile up across runs and tests; a test that counts or indexes it must
     * clear it first.
     */
    static final List<Detail> DETAILS = new ArrayList<>();

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        DETAILS.add(detail);
        System.out.print("-- " + detail.getSubsystem() + "/" + detail.getTransaction() + " got:\n" + CommandRunner.format(detail));
        return detail;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        // A reversal returns the detail unchanged and records nothing.
        return detail;
    }
}
