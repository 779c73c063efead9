/*
 * Tests ManualPool.createAndBindDataSource against the MariaDB server that must already be
 * running. It reads properties under a prefix, builds a DBCP pool (or a Tomcat JDBC pool when
 * prefix + tomcatJdbc is set), binds it under a JNDI name and returns a description. Each test
 * binds under a fresh base made by Container.contexts, and answer checks a bound pool by running
 * one query.
 */
package com.garlalin.util.pool;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.junit.Test;

/**
 * Pools bound in JNDI, against the MariaDB server that scripts/services starts.
 */
public class PoolTest {
    static private final String URL = "jdbc:mariadb://127.0.0.1:3306/garlalin?user=garlalin&password=garlalin";

    static private String base() throws NamingException {
        // nanoTime keeps each test's names apart in the shared in-memory JNDI.
        String base = "java:comp/env/jdbc" + System.nanoTime();

        Container.contexts(base);
        return base;
    }

    static private int answer(String name) throws Exception {
        DataSource ds = (DataSource)new InitialContext().lookup(name);

        // try-with-resources closes the result set and the connection, even when the assertion
        // fails. The query 6 * 7 gives 42.
        try( Connection c = ds.getConnection(); ResultSet rs = c.createStatement().executeQuery("SELECT 6 * 7") ) {
            assertTrue(rs.next());
            return rs.getInt(1);
        }
    }

    @Test
    public void eachPoolGivesWorkingConnections() throws Exception {
        String base = base();
        Properties props = new Properties();

        props.setProperty("dbcp.url", URL);
        props.setProperty("dbcp.maxActive", "7");
        props.setProperty("tomcat.url", URL);
        // The upper-case "TRUE" still selects the Tomcat pool, as the instanceof check below
        // shows.
        props.setProperty("tomcat.tomcatJdbc", "TRUE");
        props.setProperty("tomcat.maxActive", "9");
        props.setProperty("jdbcDrivers", "org.mariadb.jdbc.Driver");
        String dbcp = ManualPool.createAndBindDataSource("dbcp.", base + "/dbcp", props, null);
        String tomcat = ManualPool.createAndBindDataSource("tomcat.", base + "/tomcat", props, null);

        // The description starts with the bound name and lists settings, so the DBCP one shows
        // maxActive=7.
        assertTrue(dbcp, dbcp.startsWith("Registered data source '" + base + "/dbcp'. ") && dbcp.contains("maxActive=7"));
        assertTrue(tomcat, tomcat.startsWith("Registered data source '" + base + "/tomcat'. ") && tomcat.contains("9"));
        assertEquals(42, answer(base + "/dbcp"));
        assertEquals(42, answer(base + "/tomcat"));
        assertTrue(new InitialContext().lookup(base + "/dbcp") instanceof org.apache.commons.dbcp.PoolingDataSource);
        assertTrue(new InitialContext().lookup(base + "/tomcat") instanceof org.apache.tomcat.jdbc.pool.DataSource);
        // When the name is already bound, the call returns null and leaves the existing pool
        // there.
        assertNull("a name already bound is left as it is", ManualPool.createAndBindDataSource("tomcat.", base + "/dbcp", props, null));
    }

    @Test
    public void theConnectUriWinsAndAMissingOneIsANamingError() throws Exception {
        String base = base();
        Properties props = new Properties();

        // A url that is only spaces counts as missing, and the message names the full prefixed
        // property.
        props.setProperty("blank.url", "  ");
        try {
            ManualPool.createAndBindDataSource("blank.", base + "/blank", props, null);
            fail("a blank url is missing");
        }
        catch( NamingException expected ) {
            assertEquals("No connection information: missing the blank.url property", expected.getMessage());
        }
        // A connection URI passed as the last argument is used when the property is blank, and the
        // pool built from it works.
        assertNotNull(ManualPool.createAndBindDataSource("blank.", base + "/given", props, URL));
        assertEquals(42, answer(base + "/given"));
    }
}
