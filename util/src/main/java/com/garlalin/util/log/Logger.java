/*
 * Wraps a log4j logger chosen by name and adds enter and exit tracing for one class and method.
 * Instances come only from the getLogger factories, which build the name as "es." plus the
 * category code, then ".reference" if a LoggedResource is given, then ".process" if a process is
 * given. The class and method names are used only in the enter and exit trace lines. The other
 * methods forward to log4j, and the Throwable overloads pass only the message text to it.
 */
package com.garlalin.util.log;

public class Logger {
    public static Logger getLogger(Class<?> cls, String method, LogClass logClass) {
        return getLogger(cls, method, logClass, null, null);
    }
    
    public static Logger getLogger(Class<?> cls, String method, LogClass logClass, String process) {
        return getLogger(cls, method, logClass, null, process);
    }
    
    public static Logger getLogger(Class<?> cls, String method, LogClass logClass, LoggedResource resource, String process) {
        // Example: ACTION with a resource whose reference is "r7" and process "p" gives prefix
        // "action.r7" and logger "es.action.r7.p"; with both null the logger is "es.action".
        String prefix = (resource == null ? logClass.toString() : logClass.toString() + "." + resource.getLogReference());
        
        return new Logger(prefix, cls.getName(), process, method);
    }
    
    private String                     className;
    private org.apache.log4j.Logger    logger;
    private String                     method;
    
    private Logger(String prefix, String cname, String process, String mname) {
        this.className = cname;
        this.method = mname;
        this.logger = org.apache.log4j.Logger.getLogger("es." + prefix + (process == null ? "" : "." + process));
    }
    
    public void debug(String message) {
        logger.debug(message);
    }
    
    public void enter(Object...args) {
        if( logger.isTraceEnabled() ) {
            StringBuilder builder = new StringBuilder();
            
            // Arguments are joined with commas and no spaces, null elements print as "null", and a
            // null or empty array gives "()".
            if( args != null && args.length > 0 ) {
                for( int i=0; i<args.length; i++ ) {
                    builder.append(args[i]);
                    if( i < (args.length-1) ) {
                        builder.append(",");
                    }
                }
            }
            logger.trace("ENTER  " + className + "." + method + "(" + builder.toString() + ")");
        }
    }
    
    
    public void error(String message) {
        logger.error(message);
    }
    
    public void error(String message, Throwable error) {
        logger.error(message);
        // The stack trace is printed to standard error by printStackTrace rather than through
        // log4j, so log4j appenders and levels do not apply to it.
        error.printStackTrace();
    }
    
    public void exit() {
        if( logger.isTraceEnabled() ) {
            logger.trace("EXIT   " + className + "." + method + "()");
        }
    }

    
    public void fatal(String message) {
        logger.fatal(message);
    }
    
    public void fatal(String message, Throwable error) {
        logger.fatal(message);
        error.printStackTrace();
    }
    
    public void info(String message) {
        logger.info(message);
    }
    
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }
    
    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }
    
    public void trace(String message) {
        logger.trace(message);
    }
    
    public void warn(String message) {
        logger.warn(message);
    }
    
    public void warn(String message, Throwable error) {
        logger.warn(message);
        // Unlike error and fatal, warn prints the stack trace only when trace is enabled.
        if( logger.isTraceEnabled() ) {
            error.printStackTrace();
        }
    }
}
