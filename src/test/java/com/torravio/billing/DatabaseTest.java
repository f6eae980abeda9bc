package com.torravio.billing;

import java.util.List;
import java.util.Properties;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeEach;

import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.processor.CommandRunner;

/** The shared test base: an in-memory H2 database (Oracle mode), SQL fixtures, and jobs run through the start's code. */
public abstract class DatabaseTest {

    /**
     * Runs before every test of every subclass and empties every base table, so each test sees
     * only the rows it loads.
     */
    @BeforeEach
    void emptyTables() {
        List<?> tables = rows("select table_name from information_schema.tables where table_schema = 'PUBLIC' and table_type = 'BASE TABLE'");
        // Foreign keys are off while truncating, so tables can be emptied in any order. They are
        // switched back on in the same script.
        StringBuilder script = new StringBuilder("SET REFERENTIAL_INTEGRITY FALSE;\n");
        for (Object table : tables) {
            script.append("TRUNCATE TABLE ").append(table).append(";\n");
        }
        HbSession.getInstance().runSql(script.append("SET REFERENTIAL_INTEGRITY TRUE;\n").toString());
    }

    /** Runs a fixture of src/test/resources/fixtures. */
    protected static void load(String fixture) {
        HbSession.getInstance().runScript("/fixtures/" + fixture);
    }

    protected static void sql(String script) {
        HbSession.getInstance().runSql(script);
    }

    /** Runs a request given as its lines (key=value), the way the start does. */
    protected static Detail run(String... lines) throws Exception {
        Properties request = new Properties();
        for (String line : lines) {
            // Splits at the first '=', so a value may itself contain '='. A line without '='
            // throws StringIndexOutOfBoundsException.
            int equals = line.indexOf('=');
            request.setProperty(line.substring(0, equals), line.substring(equals + 1));
        }
        return CommandRunner.run(request);
    }

    /**
     * Returns the first row, which is a single value for a one-column query, or null when there
     * are no rows.
     */
    protected static Object value(String sql) {
        List<?> rows = rows(sql);
        return rows.isEmpty() ? null : rows.get(0);
    }

    protected static List<?> rows(String sql) {
        // The list is fully read before the session closes.
        try (Session session = HbSession.getInstance().openSession()) {
            return session.createNativeQuery(sql).list();
        }
    }
}
