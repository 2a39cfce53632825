/*
 * Base for database-backed tests. Each test gets the single Spring application context, built
 * lazily from applicationContext.xml and shared by every test in the JVM, along with a
 * DomainFactory, a SimpleJdbcTemplate on its DataSource and a freshly emptied database. Helpers
 * create stored accounts with matching users, access controls from the factory, and unstored
 * messages, so tests can build known rows with little setup.
 */
package org.quavodor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sql.DataSource;

import org.junit.Before;
import org.quavodor.domain.Account;
import org.quavodor.domain.DomainFactory;
import org.quavodor.domain.SimpleUser;
import org.quavodor.domain.SimpleUserTable;
import org.quavodor.domain.accesscontrol.AccessControl;
import org.quavodor.domain.accesscontrol.OwnerOnly;
import org.quavodor.domain.accesscontrol.Public;
import org.quavodor.domain.communication.Message;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Runs against the application's own context on MariaDB, emptied before each test.
 */
public abstract class ContextTestCase {

    /**
     * Static so the context is built once per JVM and reused by every test class; nothing here
     * closes it.
     */
    private static ApplicationContext sharedContext;

    protected ApplicationContext context;

    protected DomainFactory domainFactory;

    protected SimpleJdbcTemplate jdbc;

    /**
     * synchronized so that two first callers cannot each build a context.
     */
    public static synchronized ApplicationContext domainContext() {
        if (sharedContext == null) {
            sharedContext = new ClassPathXmlApplicationContext("applicationContext.xml");
        }
        return sharedContext;
    }

    /**
     * Runs before each test, so context, domainFactory and jdbc are null in subclass field
     * initializers and only usable inside test methods.
     */
    @Before
    public void setUpContext() throws SQLException {
        context = domainContext();
        domainFactory = (DomainFactory) context.getBean("domainFactory");
        DataSource dataSource = (DataSource) context.getBean("dataSource");
        jdbc = new SimpleJdbcTemplate(dataSource);
        // Runs last because it needs the DataSource bean; afterwards no rows from an earlier test
        // remain.
        emptyDatabase(dataSource);
    }

    public static void emptyDatabase(DataSource dataSource) throws SQLException {
        Connection connection = dataSource.getConnection();
        try {
            Statement statement = connection.createStatement();
            List<String> tables = new ArrayList<String>();
            // SHOW TABLES is MySQL and MariaDB syntax. Names are collected first because reusing
            // the same Statement for TRUNCATE closes this ResultSet.
            ResultSet rs = statement.executeQuery("SHOW TABLES");
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
            // Foreign key checks are off while truncating so that tables can be emptied in any
            // order; they are switched back on before the connection is closed.
            statement.execute("SET FOREIGN_KEY_CHECKS = 0");
            for (String table : tables) {
                statement.execute("TRUNCATE TABLE " + table);
            }
            statement.execute("SET FOREIGN_KEY_CHECKS = 1");
        } finally {
            // Closing in finally returns the connection even when a statement fails.
            connection.close();
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> T bean(String name) {
        return (T) context.getBean(name);
    }

    /**
     * An available account with a user of the same id, as the application installs its admin.
     */
    protected SimpleUser user(String code) throws Exception {
        Account account = domainFactory.prototype(new Account(code + "@example.com", "secret",
                Account.Status.AVAILABLE, Account.Role.ROLE_USER));
        // encrypt must come before store, because AccountTest shows store refusing an unencrypted
        // password with IllegalStateException.
        account.encrypt();
        account.store();
        SimpleUser user = domainFactory.prototype(new SimpleUser(account.getId(), code, code.toUpperCase()));
        ((SimpleUserTable) bean("simpleUserTable")).install(user);
        return user;
    }

    protected AccessControl control(Class<? extends AccessControl> type) {
        return domainFactory.prototype(type);
    }

    /**
     * An unstored public message of this owner and author, with an English subject.
     */
    protected Message message(int ownerId, String subject) {
        // Owner and author share one id. The first control is Public and the second OwnerOnly; the
        // message is not stored.
        Message message = domainFactory.prototype(new Message(ownerId, ownerId, control(Public.class),
                control(OwnerOnly.class)));
        message.setSubject(subject, Locale.ENGLISH);
        return message;
    }
}
