// Stand-in for the Torravio platform's Helper: the thread-bound Hibernate session and transaction, and entity access.
package com.torravio.common;

import java.io.Serializable;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

import com.torravio.common.conectivity.HbSession;

public final class Helper {

    private static final ThreadLocal<Session> SESSION = new ThreadLocal<>();

    private Helper() {
    }

    public static Session getSession() {
        Session session = SESSION.get();
        if (session == null) {
            session = HbSession.getInstance().openSession();
            SESSION.set(session);
        }
        return session;
    }

    public static void setSession(Session session) {
        SESSION.set(session);
    }

    public static void closeSession() {
        Session session = SESSION.get();
        if (session != null) {
            SESSION.remove();
            session.close();
        }
    }

    public static void beginTransaction() {
        Transaction transaction = getSession().getTransaction();
        if (!transaction.isActive()) {
            transaction.begin();
        }
    }

    public static void commitTransaction() {
        getSession().getTransaction().commit();
    }

    public static void rollbackTransaction() {
        Transaction transaction = getSession().getTransaction();
        if (transaction.isActive()) {
            transaction.rollback();
        }
    }

    public static void flushTransaction() {
        getSession().flush();
    }

    public static Object getBean(Class<?> type, Object id) {
        return getSession().get(type, (Serializable) id);
    }

    public static void save(Object bean) {
        getSession().save(bean);
    }

    public static void update(Object bean) {
        getSession().update(bean);
    }

    public static void saveOrUpdate(Object bean) {
        getSession().saveOrUpdate(bean);
    }

    public static void delete(Object bean) {
        getSession().delete(bean);
    }

    @SuppressWarnings("deprecation")
    public static SQLQuery createSQLQuery(String sql) {
        return getSession().createSQLQuery(sql);
    }
}
