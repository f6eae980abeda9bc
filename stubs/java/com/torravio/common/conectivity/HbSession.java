// Stand-in for the Torravio platform's HbSession: the Hibernate SessionFactory over H2 (Oracle mode), schema.sql run once.
package com.torravio.common.conectivity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public final class HbSession {

    private static HbSession instance;

    private final SessionFactory factory;

    private HbSession() {
        System.setProperty("org.jboss.logging.provider", "slf4j");
        Configuration configuration = new Configuration().configure();
        String url = System.getProperty("torravio.db.url");
        if (url != null) {
            configuration.setProperty("hibernate.connection.url", url);
        }
        factory = configuration.buildSessionFactory();
        runScript("/schema.sql");
    }

    public static synchronized HbSession getInstance() {
        if (instance == null) {
            instance = new HbSession();
        }
        return instance;
    }

    public Session openSession() {
        return factory.openSession();
    }

    /** Runs the ;-separated statements of a SQL script in its own transaction. */
    public void runScript(String resource) {
        try (InputStream in = HbSession.class.getResourceAsStream(resource)) {
            runSql(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
    }

    public void runSql(String script) {
        try (Session session = openSession()) {
            session.beginTransaction();
            for (String statement : script.replaceAll("(?m)^--.*$", "").split(";\\s*(\\n|$)")) {
                if (!statement.isBlank()) {
                    session.createNativeQuery(statement).executeUpdate();
                }
            }
            session.getTransaction().commit();
        }
    }
}
