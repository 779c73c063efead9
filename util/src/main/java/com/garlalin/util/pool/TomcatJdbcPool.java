/*
 * Builds a Tomcat JDBC pool DataSource from prefixed properties and binds it in JNDI unless the
 * name already resolves. It then borrows and returns one connection and registers the pool's JMX
 * bean under "ConnectionPool:name=" plus the pool name. loadPoolConfiguration maps each setting
 * through PropFetcher, which reads keyPrefix plus the setting name and falls back to a coded
 * default. A failed test connection or JMX registration is rethrown as NamingException. An already
 * bound name or a lost bind race returns null.
 */
package com.garlalin.util.pool;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolConfiguration;
import org.apache.tomcat.jdbc.pool.PoolProperties;

public class TomcatJdbcPool {
    private static final Logger logger = Logger.getLogger(TomcatJdbcPool.class);


    static public String createAndBindDataSource(String keyPrefix, String dataSourceJndiName, Properties props, String connectUri) throws NamingException {
        if( ManualPool.isBound(dataSourceJndiName) ) {
            //already registered
            return null;
        }

        PoolConfiguration poolConf = loadPoolConfiguration(keyPrefix, props, connectUri);

        DataSource ds = new DataSource();
        ds.setPoolProperties(poolConf);

        //register pool now
        boolean bound = ManualPool.bindDataSourceIfNotBound(dataSourceJndiName, ds);

        if (bound){
            // open and close one connection to verify the pool works before JMX registration
            try {
                // The first borrow builds the underlying pool and opens initialSize connections
                // (10 by default). ds.getPool() below relies on that pool existing.
                Connection dbConnection = ds.getConnection();
                dbConnection.close();
                //imperfect, will wait for a connection if there are too many
            } catch (Throwable t) {
                logger.error("Problem testing connection pool: "+t.getMessage(), t);
                throw new NamingException("Problem testing connection pool: "+t.getMessage());
            }

            try {
                MBeanServer mBeanServer  =  ManagementFactory.getPlatformMBeanServer();

                // register for JMX
                ObjectName objectname = new ObjectName("ConnectionPool:name=" + poolConf.getName());
                // The pool name is the prefix plus "pool", so two data sources with the same
                // prefix share one ObjectName, and only the first one registered keeps its JMX
                // entry.
                if (!mBeanServer.isRegistered(objectname)) {
                    mBeanServer.registerMBean(ds.getPool().getJmxPool(), objectname);
                }
            } catch (Throwable t) {
                logger.error("Problem with JMX registration: "+t.getMessage(), t);
                throw new NamingException("Problem with JMX registration: "+t.getMessage());
            }
            return "Registered data source '"+dataSourceJndiName+"'. "+poolReport(poolConf);
        }
        return null;
    }


    public static String poolReport(PoolConfiguration pool) {
        if (pool == null) return "null pool";
        String poolStr = pool.toString();
        //remove password references
        poolStr = poolStr.replaceAll("password=.*?;", "password=REDACTED;");
        return "DB pool: "+poolStr;
    }

    /**
     * Keys are the prefix plus the setting name: prefix "db." with "maxActive" reads
     * "db.maxActive" and falls back to 50. The driver class comes from the unprefixed jdbcDrivers
     * property. Read-only, the interceptors and JMX are fixed and can't be changed through
     * properties.
     */
    public static PoolConfiguration loadPoolConfiguration(String prefix, Properties props, String connectUri) {
        PropFetcher pf = new PropFetcher(prefix, props);
        PoolConfiguration conf = new PoolProperties();

        conf.setAbandonWhenPercentageFull(pf.getInt("abandonWhenPercentageFull", 0));
        conf.setCommitOnReturn(pf.getBool("commitOnReturn", false));
        conf.setDefaultReadOnly(Boolean.FALSE);
        conf.setDriverClassName(props.getProperty("jdbcDrivers", "com.mysql.jdbc.Driver"));
        conf.setFairQueue(pf.getBool("fairQueue", false));
        // With no initSQL property, the value is null and no statement runs on new connections.
        conf.setInitSQL(pf.getString("initSQL", null));
        conf.setInitialSize(pf.getInt("initialSize", 10));
        // ConnectionState caches connection attributes such as auto-commit so repeated setters
        // skip the database. StatementFinalizer closes statements left open when a connection is
        // returned.
        conf.setJdbcInterceptors(
                "org.apache.tomcat.jdbc.pool.interceptor.ConnectionState;"+
                        "org.apache.tomcat.jdbc.pool.interceptor.StatementFinalizer"
        );
        conf.setJmxEnabled(true);
        conf.setLogAbandoned(pf.getBool("logAbandoned", false));
        conf.setLogValidationErrors(pf.getBool("logValidationErrors", true));
        conf.setMaxActive(pf.getInt("maxActive", 50));
        conf.setMaxAge(pf.getLong("maxAge", 0));
        conf.setMaxIdle(pf.getInt("maxIdle", 25));
        // maxWait is in milliseconds: a borrower waits up to 30000 ms, that is 30 s, for a free
        // connection before the borrow fails.
        conf.setMaxWait(pf.getInt("maxWait", 30000));
        conf.setMinEvictableIdleTimeMillis(pf.getInt("minEvictableIdleTimeMillis", 60000));
        conf.setMinIdle(pf.getInt("minIdle", 5));
        conf.setName(prefix+"pool");
        conf.setPassword(pf.getString("password", null));
        conf.setPropagateInterruptState(pf.getBool("propagateInterruptState", false));
        // With removeAbandoned on and abandonWhenPercentageFull at 0, a connection held longer
        // than removeAbandonedTimeout (600 s, ten minutes) is reclaimed however full the pool is.
        conf.setRemoveAbandoned(pf.getBool("removeAbandoned",true));
        conf.setRemoveAbandonedTimeout(pf.getInt("removeAbandonedTimeout", 600));
        conf.setRollbackOnReturn(pf.getBool("rollbackOnReturn", false));
        conf.setSuspectTimeout(pf.getInt("suspectTimeout", 300));
        // testOnBorrow runs the validation query on borrow, but validationInterval 30000 limits
        // this to at most once per 30 s per connection.
        conf.setTestOnBorrow(pf.getBool("testOnBorrow", true));
        conf.setTestOnConnect(pf.getBool("testOnConnect", false));
        conf.setTestOnReturn(pf.getBool("testOnReturn", false));
        conf.setTestWhileIdle(pf.getBool("testWhileIdle", false));
        conf.setTimeBetweenEvictionRunsMillis(pf.getInt("timeBetweenEvictionRunsMillis", 60000));
        conf.setUrl(connectUri);
        conf.setUseDisposableConnectionFacade(pf.getBool("useDisposableConnectionFacade", true));
        conf.setUseEquals(pf.getBool("useEquals", false));
        conf.setUseLock(pf.getBool("useLock",false));
        // Credentials use the keys "user" and "password" after the prefix, for example "db.user".
        conf.setUsername(pf.getString("user", null));
        conf.setValidationInterval(pf.getLong("validationInterval", 30000));
        conf.setValidationQuery(pf.getString("validationQuery", "SELECT 1"));

        return conf;
    }


    /**
     * Number parse failures propagate as NumberFormatException out of loadPoolConfiguration, and
     * getString returns its default, possibly null, when the key is absent.
     */
    static private class PropFetcher {
        private final String prefix;
        private final Properties props;

        private PropFetcher(String prefix, Properties props) {
            this.prefix = prefix;
            this.props = props;
        }
        private int getInt(String propName, int defaultInt) {
            // Defaults pass through text and back, so only a present value can fail to parse, and
            // an empty value throws rather than falling back.
            return Integer.parseInt(props.getProperty(prefix+propName, String.valueOf(defaultInt)));
        }
        private long getLong(String propName, long defaultLong) {
            return Long.parseLong(props.getProperty(prefix+propName, String.valueOf(defaultLong)));
        }
        private boolean getBool(String propName, boolean defaultBool) {
            // Anything other than case-insensitive "true" reads as false, whatever the default.
            return Boolean.parseBoolean(props.getProperty(prefix+propName, String.valueOf(defaultBool)));
        }
        private String getString(String propName, String defaultString) {
            return props.getProperty(prefix+propName, defaultString);
        }
    }
}
