// Stand-in for the Torravio platform's UtilHB: an HQL statement with named parameters, run as a list, a unique result or a scroll.
package com.torravio.common.hb;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.query.Query;

import com.torravio.common.Helper;

@SuppressWarnings("rawtypes")
public class UtilHB {

    private String sentence;
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private Integer page;
    private Integer recordperpage;

    public UtilHB() {
    }

    public UtilHB(String sentence) {
        this.sentence = sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setString(String name, String value) {
        parameters.put(name, value);
    }

    public void setInteger(String name, Integer value) {
        parameters.put(name, value);
    }

    public void setLong(String name, Long value) {
        parameters.put(name, value);
    }

    public void setBigDecimal(String name, BigDecimal value) {
        parameters.put(name, value);
    }

    public void setTimestamp(String name, Timestamp value) {
        parameters.put(name, value);
    }

    public void setDate(String name, java.util.Date value) {
        parameters.put(name, value == null || value instanceof Date ? value : new Date(value.getTime()));
    }

    /** The page to read (1 is the first), with setRecordperpage. */
    public void setPage(Integer page) {
        this.page = page;
    }

    public void setRecordperpage(Integer recordperpage) {
        this.recordperpage = recordperpage;
    }

    private Query<?> query(boolean readOnly) {
        Query<?> query = Helper.getSession().createQuery(sentence);
        query.setReadOnly(readOnly);
        // a parameter the statement does not name is left out, as the platform did
        for (String name : query.getParameterMetadata().getNamedParameterNames()) {
            query.setParameter(name, parameters.get(name));
        }
        if (recordperpage != null) {
            query.setFirstResult(((page == null ? 1 : page) - 1) * recordperpage);
            query.setMaxResults(recordperpage);
        }
        return query;
    }

    public List getList(boolean readOnly) {
        return query(readOnly).list();
    }

    public List getList() {
        return getList(false);
    }

    public Object getObject() {
        return query(false).uniqueResult();
    }

    public ScrollableResults getScroll() {
        return query(true).scroll(ScrollMode.FORWARD_ONLY);
    }
}
