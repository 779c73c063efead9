/*
 * Abstract commons-daemon client that subscribes one service line and hands each message to the
 * subclass's message method. init reads a properties file path and service name from the daemon
 * arguments, installs the MqFactory class named by "mqImpl", then binds JDBC data sources and
 * releases a latch. start waits up to 5 s for that latch, then reconnect blocks until a subscriber
 * keeps listening, and then the startMonitor hook runs. stop sets the stopping flag under the
 * object's monitor and notifies, which ends any reconnect wait, then closes the factory and calls
 * stopMonitor.
 */
package com.garlalin.util.mq;

import com.garlalin.util.pool.ManualPool;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.log4j.Logger;
import org.wellador.util.WelladorUtilTasks;

public abstract class MqClient implements Daemon, MessageReceiver {
    static private final Logger logger = Logger.getLogger(MqClient.class);
    
    /**
     * Default JNDI base; setupDatabase replaces it with the "jdbcBase" property when present and
     * binds each data source at this base plus a suffix.
     */
    private String              jdbcBase   = "java:comp/env/jdbc";
    private String              service    = null;
    /**
     * Read and set under this object's monitor; once true, reconnect returns at its next wake-up
     * and further stop calls do nothing.
     */
    private boolean             stopping   = false;
    /**
     * Counted down only at the end of setupDatabase; start waits on it.
     */
    private final CountDownLatch dbReadyLatch = new CountDownLatch(1);
    
    public MqClient() {
        
    }

    public MqClient(String svc) {
        this.service = svc;
    }
    
    /**
     * Any failure, including a missing "mqImpl" or an unloadable class, is wrapped in MqException.
     * This constructor does not call setupDatabase, so start waits the full 5 s and throws unless
     * setupDatabase is called separately.
     */
    public MqClient(String svc, Properties properties) throws MqException {
        this.service = svc;
        try {
            String mqImpl = properties.getProperty("mqImpl");
            MqFactory f = (MqFactory)Class.forName(mqImpl).newInstance();
        
            f.setup(properties);
            MqFactory.setFactory(f);
        }
        catch( Throwable t ) {
            throw new MqException(t);
        }
    }
    
    private void cleanMq() {
        MqFactory.getInstance().close();
    }
    
    public void destroy() {
        this.stopping = false;
        this.jdbcBase = "java:comp/env/jdbc";
        MqFactory.getInstance().close();
    }

    public String getService() {
        return service;
    }
    
    /**
     * args[0] is the properties file path and args[1] the service name; with fewer than two
     * arguments an ArrayIndexOutOfBoundsException ends init.
     */
    public void init(DaemonContext ctx) throws Exception {
        String[] args = ctx.getArguments();
        String propsFile = args[0];
        
        service = args[1];
        logger.debug("Starting MqClient with " + propsFile + " - " + service);
        
        FileInputStream input = new FileInputStream(propsFile);
        Properties properties = new Properties();
        
        try {
            properties.load(input);
        }
        finally {
            input.close();
        }        
        // Unlike MqFactory.getInstance, there is no default implementation here, so "mqImpl" must
        // be set.
        String mqImpl = properties.getProperty("mqImpl");
        MqFactory f = (MqFactory)Class.forName(mqImpl).newInstance();
        
        f.setup(properties);
        // Replacing the singleton means later getInstance calls in reconnect and stop use this
        // configured factory instead of loading "/mq.cfg".
        MqFactory.setFactory(f);
        setupDatabase(properties);
    }
    
    public void setupDatabase(Properties properties) throws Exception {
        // "jdbcDrivers" must be present, because contains is called on it directly; each
        // comma-separated class is loaded on its own, and a class that cannot be found is printed
        // and skipped.
        final String drivers = properties.getProperty("jdbcDrivers");
        if( drivers.contains(",") ) {
            String[] d = drivers.split(",");
            for( String driver : d ) {
                try {
                    Class.forName(driver);
                } catch( ClassNotFoundException e ) {
                    e.printStackTrace();
                }   
            }
        }
        else {
            try {
                Class.forName(drivers);
            } catch( ClassNotFoundException e ) {
                e.printStackTrace();
            }
        }
        jdbcBase = properties.getProperty("jdbcBase", jdbcBase);

        {
            String provisioningJndiName = jdbcBase + "/provisioning";
            String report = ManualPool.createAndBindDataSource("ds.provisioning.", provisioningJndiName, properties, null);

            // A non-null report is logged as a warning; a null report is logged as the name
            // already being bound.
            if( report != null ) {
                logger.warn(report);
            }
            else {
                logger.debug("Data source already registered: " + provisioningJndiName);
            }
        }
        {
            String analyticsJndiName = jdbcBase + "/analytics";
            String report = ManualPool.createAndBindDataSource("ds.analytics.", analyticsJndiName, properties, null);

            if( report != null ) {
                logger.warn(report);
            }
            else {
                logger.debug("Data source already registered: " + analyticsJndiName);
            }
        }
        {
            String valtiraPrefix = "ds.valtira.";
            String valtiraJndiName = jdbcBase + "/valtira";
            // The valtira source is optional: it is bound only when "ds.valtira.url", which is
            // passed on explicitly, is set.
            String valtiraUri = properties.getProperty(valtiraPrefix + "url");
            if (valtiraUri != null) {
                String report = ManualPool.createAndBindDataSource(valtiraPrefix, valtiraJndiName, properties, valtiraUri);
                if( report != null ) {
                    logger.warn(report);
                }
                else {
                    logger.debug("Data source already registered: " + valtiraJndiName);
                }
            }
        }
        // Any exception above skips this line, and start then throws after its 5 s wait.
        dbReadyLatch.countDown();
    }
    
    /**
     * Keeps reconnect to one loop at a time; it is set under the monitor and cleared in
     * reconnect's finally block.
     */
    private transient boolean reconnecting = false;
        
    /**
     * Runs listen and sets check[0] to false when listen returns or throws, so reconnect can read
     * the flag after its grace period.
     */
    private class MqClientTask implements Runnable {
        private final MqSubscriber subscriber;
        private final boolean[] check;
        
        private MqClientTask(MqSubscriber subscriber, boolean[] check) {
            this.subscriber = subscriber;
            this.check = check;
        }

        @Override
        public void run() {
            try {
                subscriber.listen(MqClient.this);
                check[0] = false;
            }
            catch( Throwable t ) {
                t.printStackTrace();
                check[0] = false;
            }
        }
    }
    
    protected void reconnect() {
        synchronized( this ) {
            if( reconnecting ) {
                return;
            }
            reconnecting = true;
        }
        try {
            boolean            connected = false;
            int                attempt = 1;
            
            // Closing the factory clears its subscriber cache, so getSubscriber builds a new
            // subscriber instead of returning the cached one.
            cleanMq();
            while( !connected ) {
                // Back-off grows by 1 s per attempt and is capped at 20 s: attempt 1 waits 1 s,
                // attempt 5 waits 5 s, and attempt 20 or later waits 20 s, plus the 15 s grace
                // sleep on each attempt.
                long wait  = attempt++*1000L;
                
                if( wait > (20L*1000L) ) {
                    wait = (20L*1000L);
                }
                synchronized( this ) {
                    // Waiting on the monitor instead of sleeping lets stop's notifyAll cut the
                    // wait short.
                    try { wait(wait); }
                    catch( InterruptedException notused ) { }
                    if( stopping ) {
                        notifyAll();
                        return;
                    }
                }
                try {
                    final MqSubscriber subscriber = MqFactory.getInstance().getSubscriber(getService());
                    boolean[] check = new boolean[] { true };

                    WelladorUtilTasks.submit(new MqClientTask(subscriber, check));
                    try { Thread.sleep(15L*1000L); }
                    catch( InterruptedException notused ) { }
                    // still listening after the grace period means the connection holds
                    connected = check[0];
                }
                catch( MqException e ) {
                    // Only MqException is caught, and the loop then tries again; any other
                    // exception leaves reconnect through the finally block.
                    e.printStackTrace();
                }
            }
        }
        finally {
            reconnecting = false;
        }
    }
    
    public final void start() throws Exception {
        // If stop has already been called, reconnect returns at once and startMonitor still runs.
        if( !dbReadyLatch.await(5L, TimeUnit.SECONDS) ) {
            throw new Exception("Waited 5s for DB");
        }
        reconnect();
        startMonitor();
    }
    
    /**
     * Empty hooks that subclasses may override; start calls the first after connecting, and stop
     * calls the second after closing the factory.
     */
    public void startMonitor() throws Exception {
        return;
    }
    
    public void stopMonitor() {
        return;
    }
    
    public final void stop() {
        synchronized( this ) {
            if( stopping ) {
                return;
            }
            stopping = true;
            // Wakes a reconnect loop blocked in wait so that it sees stopping and returns.
            notifyAll();
        }
        cleanMq();
        stopMonitor();
    }
}
