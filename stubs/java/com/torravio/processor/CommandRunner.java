// Stand-in for the Torravio platform's dispatcher: the start. Builds a Detail from a request file, runs the command by its base class, prints the result.
package com.torravio.processor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import com.torravio.batch.helper.AbstractBatchProcessorCommand;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.inventory.AbstractReverse;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.query.QueryCommand;
import com.torravio.processor.report.ReportCommand;

public final class CommandRunner {

    private CommandRunner() {
    }

    /** mvn exec:java -Dexec.args="request.properties [data.sql ...]" */
    public static void main(String[] args) throws Exception {
        Properties request = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            request.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        for (int i = 1; i < args.length; i++) {
            HbSession.getInstance().runSql(new String(Files.readAllBytes(Paths.get(args[i])), StandardCharsets.UTF_8));
        }
        try {
            System.out.print(format(run(request)));
        } catch (TorravioException e) {
            System.out.println("ERROR " + e.getCode() + " " + e.getMessage());
            System.exit(1);
        } finally {
            Helper.closeSession();
        }
        System.exit(0);
    }

    /** Builds the Detail of the request and runs its command in one transaction, as the platform does. */
    public static Detail run(Properties request) throws Exception {
        Detail detail = readDetail(request);
        Helper.beginTransaction();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try {
            RequestData.setSession(detail);
            RequestData.setOrigin(detail);
            Detail result = execute(request, detail);
            Helper.commitTransaction();
            awaitThreadsStartedSince(before);
            return result;
        } catch (Exception | Error e) {
            Helper.rollbackTransaction();
            throw e;
        } finally {
            Helper.getSession().clear();
        }
    }

    /** Waits for the background threads a command started (and those they started) before the result is printed. */
    private static void awaitThreadsStartedSince(Set<Thread> before) throws InterruptedException {
        boolean waited = true;
        while (waited) {
            waited = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && !thread.isDaemon() && thread != Thread.currentThread()) {
                    thread.join();
                    waited = true;
                }
            }
        }
    }

    private static Detail execute(Properties request, Detail detail) throws Exception {
        Class<?> type = Class.forName(request.getProperty("command"));
        String parameter = request.getProperty("parameter");
        if (Thread.class.isAssignableFrom(type)) {
            // the transaction's configured commands run first; the thread gets their Detail
            detail = new RequestProcessorEmbedded(detail).process();
            String[] values = request.getProperty("args", "").isEmpty() ? new String[0] : request.getProperty("args").split(",");
            Object[] arguments = new Object[values.length + 1];
            arguments[0] = detail;
            System.arraycopy(values, 0, arguments, 1, values.length);
            for (Constructor<?> constructor : type.getConstructors()) {
                if (constructor.getParameterCount() == arguments.length) {
                    Helper.commitTransaction();
                    Thread job = (Thread) constructor.newInstance(arguments);
                    job.start();
                    job.join();
                    Helper.beginTransaction();
                    return detail;
                }
            }
            throw new IllegalArgumentException("No constructor (Detail, " + values.length + " values) in " + type.getName());
        }
        Object command = type.getDeclaredConstructor().newInstance();
        boolean reverse = Boolean.parseBoolean(request.getProperty("reverse"));
        if (command instanceof MaintenanceCommand) {
            MaintenanceCommand maintenance = (MaintenanceCommand) command;
            maintenance.setParameter(parameter);
            return reverse ? maintenance.executeReverse(detail) : maintenance.executeNormal(detail);
        }
        if (command instanceof QueryCommand) {
            ((QueryCommand) command).setParameter(parameter);
            return ((QueryCommand) command).execute(detail);
        }
        if (command instanceof ReportCommand) {
            return ((ReportCommand) command).postReport(((ReportCommand) command).preReport(detail));
        }
        if (command instanceof AbstractReverse) {
            return ((AbstractReverse) command).reverse(detail);
        }
        if (command instanceof AbstractProcessor) {
            return ((AbstractProcessor) command).process(detail);
        }
        if (command instanceof AbstractBatchProcessorCommand) {
            Helper.commitTransaction();
            ((AbstractBatchProcessorCommand) command).execute(detail);
            Helper.beginTransaction();
            return detail;
        }
        if (command instanceof TemporalBatchCommand) {
            Helper.commitTransaction();
            ((TemporalBatchCommand) command).execute(detail.getBatchrequest());
            Helper.beginTransaction();
            return detail;
        }
        throw new IllegalArgumentException(type.getName() + " is not a command");
    }

    /** The Detail of a request: header keys, field.NAME=value, table.NAME.alias=ALIAS and table.NAME.N.FIELD=value. */
    public static Detail readDetail(Properties request) {
        Detail detail = new Detail();
        detail.setCompany(integer(request.getProperty("company")));
        detail.setUser(request.getProperty("user"));
        detail.setOriginBranch(integer(request.getProperty("originBranch")));
        detail.setOriginOffice(integer(request.getProperty("originOffice")));
        String accountingDate = request.getProperty("accountingDate");
        detail.setAccountingDate(accountingDate == null ? null : Date.valueOf(accountingDate));
        detail.setLanguage(request.getProperty("language", detail.getLanguage()));
        detail.setTerminal(request.getProperty("terminal"));
        detail.setSessionid(request.getProperty("sessionid"));
        detail.setMessageId(request.getProperty("messageId"));
        detail.setSubsystem(request.getProperty("subsystem"));
        detail.setTransaction(request.getProperty("transaction"));
        detail.setVersion(request.getProperty("version"));
        detail.setReverse(Boolean.parseBoolean(request.getProperty("reverse")));
        BatchRequest batchRequest = new BatchRequest();
        batchRequest.setAccountingdate(detail.getAccountingDate());
        detail.setBatchrequest(batchRequest);
        for (String key : new TreeSet<>(request.stringPropertyNames())) {
            String value = request.getProperty(key);
            String[] parts = key.split("\\.", 4);
            if (parts[0].equals("field") && parts.length >= 2) {
                detail.addField(new Field(key.substring(6), value.isEmpty() ? null : value));
            } else if (parts[0].equals("table") && parts.length >= 3) {
                Table table = detail.findTableByName(parts[1]);
                if (table == null) {
                    table = new Table(parts[1], request.getProperty("table." + parts[1] + ".alias", parts[1]));
                    detail.addTable(table);
                }
                if (parts.length == 4) {
                    int number = Integer.parseInt(parts[2]);
                    Record record = table.findRecordByNumber(number);
                    if (record == null) {
                        record = new Record(number);
                        table.addRecord(record);
                    }
                    record.addField(new Field(parts[3], value));
                }
            }
        }
        return detail;
    }

    /** The Detail in the request format, one value a line. */
    public static String format(Detail detail) {
        List<String> lines = new ArrayList<>();
        lines.add("company=" + detail.getCompany());
        lines.add("accountingDate=" + detail.getAccountingDate());
        if (detail.getResponse() != null) {
            lines.add("response=" + detail.getResponse());
        }
        for (Field field : detail.getFields()) {
            lines.add("field." + field.getName() + "=" + text(field));
        }
        for (Table table : detail.getTables()) {
            lines.add("table." + table.getName() + ".alias=" + table.getAlias() + (table.isReadonly() ? " (read-only)" : ""));
            for (Record record : table.getRecords()) {
                for (Field field : record.getFields()) {
                    lines.add("table." + table.getName() + "." + record.getNumber() + "." + field.getName() + "=" + text(field));
                }
            }
        }
        return String.join(System.lineSeparator(), lines) + System.lineSeparator();
    }

    private static String text(Field field) {
        String value = field.getStringValue();
        return value == null ? "" : value.replace("\n", "\\n");
    }

    private static Integer integer(String value) {
        return value == null ? null : Integer.valueOf(value);
    }
}
