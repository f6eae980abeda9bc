// Stand-in for the Torravio platform's RuleHelper: evaluates a rule kept as data (TREGLASRANGOS: a variable's range -> result values).
package com.torravio.rules.helper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

import com.torravio.common.conectivity.HbSession;

public final class RuleHelper {

    private static final String SQL_RULE = "select VARIABLE, DESDE, HASTA, RESULTADO, VALOR from TREGLASRANGOS where CREGLA = :rule";

    private static RuleHelper instance;

    private RuleHelper() {
    }

    public static synchronized RuleHelper getInstance() {
        if (instance == null) {
            instance = new RuleHelper();
        }
        return instance;
    }

    public Map<String, Object> executeRule(Integer rule, Map<String, Object> variables) throws Exception {
        return executeRule(rule, variables, true);
    }

    /** The results of the rule's rows whose range holds the variable's value; the flag changes nothing here. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> executeRule(Integer rule, Map<String, Object> variables, boolean flag)
            throws Exception {
        Map<String, Object> results = new HashMap<>();
        List<Object[]> rows;
        try (Session session = HbSession.getInstance().openSession()) {
            rows = session.createNativeQuery(SQL_RULE).setParameter("rule", rule).list();
        }
        for (Object[] row : rows) {
            Object value = variables.get((String) row[0]);
            if (value == null) {
                continue;
            }
            BigDecimal number = new BigDecimal(value.toString());
            if (number.compareTo((BigDecimal) row[1]) >= 0 && (row[2] == null || number.compareTo((BigDecimal) row[2]) <= 0)) {
                results.put((String) row[3], row[4]);
            }
        }
        return results;
    }
}
