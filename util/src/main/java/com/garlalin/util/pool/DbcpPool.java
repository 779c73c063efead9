/*
 * Builds a Commons DBCP object pool from prefixed properties with built-in defaults, wraps it in a
 * PoolingDataSource and binds it in JNDI unless the name already resolves. createPool reads each
 * setting as keyPrefix plus a property name and falls back to dbDefaults. createDataSource
 * attaches a DriverManager-based connection factory for the JDBC URL to that pool.
 * createAndBindDataSource combines both with ManualPool's lookup and bind helpers. When two
 * threads bind the same name at once, the loser closes its own pool and returns null, so only a
 * successful bind yields the poolReport text.
 */
package com.garlalin.util.pool;

import java.util.HashMap;
import java.util.Properties;

import javax.naming.NamingException;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class DbcpPool {
    private static final Logger logger = Logger.getLogger(DbcpPool.class);

    // Properties
    public static final String MAX_ACTIVE = "maxActive"; // maxActive 50
    public static final String MAX_WAIT   = "maxWait";   // maxWait 10000
    public static final String TEST_ON_BORROW = "testOnBorrow"; // testOnBorrow false
    public static final String VALIDATION_QUERY = "validationQuery"; // validationQuery select 1
    public static final String TEST_WHILE_IDLE  = "testWhileIdle"; // testWhileIdle true
    public static final String MAX_IDLE = "maxIdle"; // maxIdle 25
    public static final String MIN_IDLE = "minIdle"; // minIdle 10
    public static final String MIN_EVICTABLE_IDLE_TIME_MILLIS = "minEvictableIdleTimeMillis"; // minEvictableIdleTimeMillis 10000
    public static final String TIME_BETWEEN_EVICTION_RUNS_MILLIS = "timeBetweenEvictionRunsMillis"; // timeBetweenEvictionRunsMillis 10000
    public static final String NUM_TESTS_PER_EVICTION_RUN = "numTestsPerEvictionRun"; // numTestsPerEvictionRun 25

    // Defaults
    private static final HashMap<String,String> dbDefaults = new HashMap<String,String>();

    // Setup the default DB properties
    static {
        // Every key that createPool reads has an entry here, so an absent property never reaches
        // the parsers as null. VALIDATION_QUERY is only taken straight from this map by
        // createDataSource and never looked up in props.
        dbDefaults.put(MAX_ACTIVE, "50");
        dbDefaults.put(MAX_WAIT, "10000");
        dbDefaults.put(TEST_ON_BORROW, "false");
        dbDefaults.put(VALIDATION_QUERY, "SELECT 1");
        dbDefaults.put(TEST_WHILE_IDLE, "true");
        dbDefaults.put(MAX_IDLE, "25");
        dbDefaults.put(MIN_IDLE, "10");
        dbDefaults.put(MIN_EVICTABLE_IDLE_TIME_MILLIS, "10000");
        dbDefaults.put(TIME_BETWEEN_EVICTION_RUNS_MILLIS, "10000");
        dbDefaults.put(NUM_TESTS_PER_EVICTION_RUN, "25");
    }


    /**
     * @param keyPrefix       the variable name prefix in the props to describe/config this objectPool.
     * @param props           config properties for the pool
     * @return new report or null if already registered
     */
    public static String createAndBindDataSource(String keyPrefix, String dataSourceJndiName, Properties props, String connectUri) throws NamingException {
        // The lookup and the later bind are separate JNDI calls, so another thread can still bind
        // between them; the else branch below covers that case.
        if( ManualPool.isBound(dataSourceJndiName) ) {
            //already registered
            return null;
        }

        GenericObjectPool pool = createPool(keyPrefix, props);
        // No connection properties are passed, so user and password can only come from the JDBC
        // URL. The null query selects the SELECT 1 default.
        PoolingDataSource ds = createDataSource(pool, connectUri, null, null);


        //register pool now
        boolean bound = ManualPool.bindDataSourceIfNotBound(dataSourceJndiName, ds);

        if (bound){
            return "Registered data source '"+dataSourceJndiName+"'. "+poolReport(pool);

        } else {
            // This pool was never bound, so nothing else can borrow from it. clear and close
            // release any idle connections and stop its evictor, and a failure there is only
            // logged.
            try { //race, already registered by another thread
                pool.clear();
                pool.close();
            } catch (Exception e) {
                logger.error("Problem with duplicate pool race: "+e.getMessage(), e);
            }
            return null; //race won by another thread.. no report
        }
    }


    /**
     * The report mixes configured limits with the current numActive and numIdle, so it is a
     * snapshot. Every entry, the last included, ends with ", ", for example "DB pool:
     * maxActive=50, maxIdle=25, ... testWhileIdle=true, ".
     */
    public static String poolReport(GenericObjectPool pool) {
        if (pool == null) return "null pool";
        StringBuilder sb = new StringBuilder("DB pool: ");
        _reportAdd(sb,"maxActive",        pool.getMaxActive());
        _reportAdd(sb,"maxIdle",        pool.getMaxIdle());
        _reportAdd(sb,"maxWait",        pool.getMaxWait());
        _reportAdd(sb,"minEvictableIdleTimeMillis",        pool.getMinEvictableIdleTimeMillis());
        _reportAdd(sb,"minIdle",        pool.getMinIdle());
        _reportAdd(sb,"numActive",        pool.getNumActive());
        _reportAdd(sb,"numIdle",        pool.getNumIdle());
        _reportAdd(sb,"timeBetweenEvictionRunsMillis",        pool.getTimeBetweenEvictionRunsMillis());
        _reportAdd(sb,"numTestsPerEvictionRun",        pool.getNumTestsPerEvictionRun());
        _reportAdd(sb,"softMinEvictableIdleTimeMillis",        pool.getSoftMinEvictableIdleTimeMillis());
        _reportAdd(sb,"testOnBorrow",        pool.getTestOnBorrow());
        _reportAdd(sb,"testOnReturn",        pool.getTestOnReturn());
        _reportAdd(sb,"testWhileIdle",        pool.getTestWhileIdle());
        return sb.toString();
    }

    /**
     * A non-null validationQuery replaces SELECT 1. The pool passed in gets its object factory
     * from the constructor below and cannot create connections until this has run, so it must be
     * called before the pool is used.
     */
    public static PoolingDataSource createDataSource(GenericObjectPool objectPool, String connectUri, Properties connectionFactoryProps, String validationQuery) {
        DriverManagerConnectionFactory factory = new DriverManagerConnectionFactory(connectUri, connectionFactoryProps);
        String vquery = dbDefaults.get(VALIDATION_QUERY);
        if (validationQuery != null){
            vquery = validationQuery;
        }
        //this part registers itself into the pool as side effect. Ugly!
        new PoolableConnectionFactory(factory,
                objectPool,
                null,
                vquery,
                false,    //default read-only for new connections
                true      //default auto-commit for new connections
        );
        return new PoolingDataSource(objectPool);
    }


    /**
     * Creates a pool, but does NOT register it.
     * @param keyPrefix  property name prefix
     * @param props      config props
     * @return new GenericObjectPool
     */
    public static GenericObjectPool createPool(String keyPrefix, Properties props){
        // The pool starts without an object factory, and createDataSource attaches one later.
        GenericObjectPool pool = new GenericObjectPool();

        // A key is the prefix joined straight to the name, with no separator added: prefix
        // "mainDb." reads "mainDb.maxActive", and if that is absent it uses "50".
        pool.setMaxActive(_intProperty(keyPrefix, MAX_ACTIVE, props));
        pool.setMaxWait(_longProperty(keyPrefix, MAX_WAIT, props));
        // With the defaults (testOnBorrow false, testWhileIdle true, eviction every 10000 ms),
        // connections are validated by the idle evictor every 10 s rather than on borrow.
        pool.setTestOnBorrow(_booleanProperty(keyPrefix, TEST_ON_BORROW, props));
        pool.setTestWhileIdle(_booleanProperty(keyPrefix, TEST_WHILE_IDLE, props));
        pool.setMaxIdle(_intProperty(keyPrefix, MAX_IDLE, props));
        pool.setMinIdle(_intProperty(keyPrefix, MIN_IDLE, props));
        pool.setMinEvictableIdleTimeMillis(_longProperty(keyPrefix, MIN_EVICTABLE_IDLE_TIME_MILLIS, props));
        pool.setTimeBetweenEvictionRunsMillis(_longProperty(keyPrefix, TIME_BETWEEN_EVICTION_RUNS_MILLIS, props));
        pool.setNumTestsPerEvictionRun(_intProperty(keyPrefix, NUM_TESTS_PER_EVICTION_RUN, props));

        return pool;
    }


    private static void _reportAdd(StringBuilder sb, String name, String value) {sb.append(name).append('=').append(value).append(", ");}
    private static final char report_eq= '=';
    private static final String report_sep= ", ";
    private static void _reportAdd(StringBuilder sb, String name, int value) {sb.append(name).append(report_eq).append(value).append(report_sep);}
    private static void _reportAdd(StringBuilder sb, String name, long value) {sb.append(name).append(report_eq).append(value).append(report_sep);}
    private static void _reportAdd(StringBuilder sb, String name, boolean value) {sb.append(name).append(report_eq).append(value).append(report_sep);}

    /**
     * A present value that is not a plain integer, such as " 50" with a leading space, throws
     * NumberFormatException. A null prefix becomes the text "null" in the key.
     */
    private static int _intProperty(String prefix, String propName, Properties props){
        return Integer.parseInt(props.getProperty(prefix + propName, dbDefaults.get(propName)));
    }

    private static long _longProperty(String prefix, String propName, Properties props){
        return Long.parseLong(props.getProperty(prefix + propName, dbDefaults.get(propName)));
    }

    private static boolean _booleanProperty(String prefix, String propName, Properties props){
        // Only "true" in any case reads as true, so a value such as "yes" or "1" gives false.
        return Boolean.parseBoolean(props.getProperty(prefix+propName, dbDefaults.get(propName)));
    }
}
