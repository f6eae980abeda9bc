// Stand-in for Oracle's column types on H2: numbers are NUMBER columns, so native SQL reads them as BigDecimal as on Oracle.
package com.torravio.common.conectivity;

import java.sql.Types;

import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.pagination.LimitHandler;
import org.hibernate.dialect.pagination.SQL2008StandardLimitHandler;

public class OracleModeH2Dialect extends H2Dialect {

    public OracleModeH2Dialect() {
        registerColumnType(Types.INTEGER, "number(10,0)");
        registerColumnType(Types.BIGINT, "number(19,0)");
        registerColumnType(Types.NUMERIC, "number");
        registerColumnType(Types.DOUBLE, "number");
        // schema.sql's DIAS(to, from): Oracle's date difference as a number of days, usable in HQL aggregates
        registerFunction("dias", new org.hibernate.dialect.function.StandardSQLFunction("dias", org.hibernate.type.StandardBasicTypes.DOUBLE));
    }

    /** H2 in Oracle mode has no LIMIT: pages are read with OFFSET ... FETCH, as on Oracle 12. */
    @Override
    public LimitHandler getLimitHandler() {
        return SQL2008StandardLimitHandler.INSTANCE;
    }
}
