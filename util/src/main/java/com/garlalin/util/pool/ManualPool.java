package com.garlalin.util.pool;

import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Chooses between Tomcat JDBC and DBCP pooling for each key prefix, and binds the result in JNDI.
 */
public class ManualPool {
    public static final String URL_PROP = "url";
    public static final String TOMCAT_JDBC = "tomcatJdbc";

    /**
     * @param keyPrefix         the variable name prefix in the props to describe/config this objectPool.
     * @param props             config properties, should contain url,user,pass
     * @return new report or null if already registered
     */
    public static String createAndBindDataSource(String keyPrefix, String dataSourceJndiName, Properties props, String connectUri) throws NamingException {
        if( ManualPool.isBound(dataSourceJndiName) ) {
            //already registered
            return null;
        }

        // An explicit connectUri wins. Otherwise prefix + "url" is required, and a blank value
        // counts as missing.
        if (connectUri == null){
            // retrieve from elsewhere, the prefixed value
            connectUri = props.getProperty(keyPrefix + URL_PROP);
            //ensure there is something
            if (connectUri == null  ||  connectUri.trim().isEmpty()){
                throw new NamingException("No connection information: missing the "+keyPrefix+URL_PROP+" property");
            }
        }
        // let it below decide what the values mean
        String tomcatJdbc = props.getProperty(keyPrefix + TOMCAT_JDBC);
        // Only "true" in any case selects Tomcat JDBC. Absent or other values fall through to
        // DBCP.
        boolean useTomcatJdbc = "true".equalsIgnoreCase(tomcatJdbc);
        if (useTomcatJdbc){
            return TomcatJdbcPool.createAndBindDataSource(keyPrefix, dataSourceJndiName, props, connectUri);
        } else {
            return DbcpPool.createAndBindDataSource(keyPrefix, dataSourceJndiName, props, connectUri);
        }
    }


    public static boolean bindDataSourceIfNotBound(String dataSourceJndiName, DataSource ds) throws NamingException {
        InitialContext ic = new InitialContext();
        try {
            // bind, not rebind, so a concurrent caller gets NameAlreadyBoundException and false
            // instead of replacing the existing entry.
            ic.bind(dataSourceJndiName, ds);
            return true;
        } catch (NameAlreadyBoundException e) {
            //lost a race, already bound
            return false;
        }
    }


    public static boolean isBound(String jndiName) throws NamingException {
        InitialContext ic = new InitialContext();
        try {
            // Any lookup failure counts as not bound, as does a lookup that yields null.
            return ic.lookup(jndiName) !=null;
        } catch (Throwable t) {
            // lookup failure means not bound
        }
        return false;
    }

}
