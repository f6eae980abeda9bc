// Stand-in for the Torravio platform's Helper: the thread-bound Hibernate session and transaction, and entity access.
package com.torravio.common;

import java.io.Serializable;
import java.sql.Connection;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.engine.spi.SessionImplementor;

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
        Session session = getSession();
        if (holdsCursors(session)) {
            session.flush();
            session.doWork(Connection::commit);
        } else {
            session.getTransaction().commit();
        }
    }

    /** An open scrolled cursor: commit and roll back on the connection, which keeps it open (batch jobs commit per row). */
    private static boolean holdsCursors(Session session) {
        return ((SessionImplementor) session).getJdbcCoordinator().getResourceRegistry().hasRegisteredResources();
    }

    public static void rollbackTransaction() {
        Session session = getSession();
        Transaction transaction = session.getTransaction();
        if (transaction.isActive() && holdsCursors(session)) {
            session.clear();
            session.doWork(Connection::rollback);
        } else if (transaction.isActive()) {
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
