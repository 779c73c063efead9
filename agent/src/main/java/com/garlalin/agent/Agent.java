/*
 * Runs host-level operations for a remote controller. A static initializer picks one OS-specific
 * subclass as the process-wide agent. Most public operations refuse to proceed during an upgrade
 * or image bundling and wait for any held lock. They then either run a job on the caller's thread
 * or submit it to jobPool (ten threads) or installations (one thread), and hand back its
 * JobDescription for polling. initialize moves currentState from WAITING to STARTING, prepares the
 * host and schedules calculateAgentData every 30 seconds, and startServices then moves it to
 * RUNNING. The instance monitor guards upgrading, currentLock, imagingJob and currentState, and
 * its timed waits and notifyAll calls let blocked operations resume; checkShutdown waits for
 * imaging and locks to end before stopping the executors.
 */
package com.garlalin.agent;

import com.garlalin.agent.api.AgentData;
import com.garlalin.agent.api.AgentException;
import com.garlalin.agent.api.AgentSecurityException;
import com.garlalin.agent.api.DeviceMapping;
import com.garlalin.agent.api.OperationalState;
import com.garlalin.agent.job.AddUser;
import com.garlalin.agent.job.BackupDataSource;
import com.garlalin.agent.job.BackupService;
import com.garlalin.agent.job.CheckService;
import com.garlalin.agent.job.ConfigureServer;
import com.garlalin.agent.job.ConfigureServerWithChef;
import com.garlalin.agent.job.ConfigureServerWithGarlalin;
import com.garlalin.agent.job.ConfigureServerWithPuppet;
import com.garlalin.agent.job.ConfigureService;
import com.garlalin.agent.job.GrantDatabaseAccess;
import com.garlalin.agent.job.ImageServer;
import com.garlalin.agent.job.InstallDataSource;
import com.garlalin.agent.job.InstallService;
import com.garlalin.agent.job.ListDevices;
import com.garlalin.agent.job.Lock;
import com.garlalin.agent.job.MakeTemp;
import com.garlalin.agent.job.Mount;
import com.garlalin.agent.job.RemoveUser;
import com.garlalin.agent.job.Rename;
import com.garlalin.agent.job.RevokeDatabaseAccess;
import com.garlalin.agent.job.ScaleCheck;
import com.garlalin.agent.job.SecureDelete;
import com.garlalin.agent.job.StartProxy;
import com.garlalin.agent.job.StartService;
import com.garlalin.agent.job.StopProxy;
import com.garlalin.agent.job.StopService;
import com.garlalin.agent.job.Terminate;
import com.garlalin.agent.job.Upgrade;
import com.garlalin.agent.ws.AgentServiceFactory;
import com.garlalin.agent.ws.EncryptedKeys;
import com.garlalin.util.EncryptionVersion;
import com.garlalin.util.Id;
import com.garlalin.util.Job;
import com.garlalin.util.JobDescription;
import com.garlalin.util.JobException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.wellador.cloud.CloudProvider;
import org.wellador.cloud.ProviderContext;
import org.wellador.cloud.compute.Platform;
import org.wellador.util.NamedThreadFactory;

/**
 * Subclasses supply the platform-specific pieces: directory layout, shell interpreter and suffix,
 * default file system, platform and device naming. The operation methods are mostly synchronized,
 * so a job run with call() inside one holds the monitor for its whole duration and other
 * synchronized operations queue behind it. While such a method runs, the monitor is given up early
 * only at the timed wait() calls in awaitUnlock, checkShutdown, initialize and upgrade.
 */
public abstract class Agent {
	static private final Logger logger      = Logger.getLogger(Agent.class);
	/**
	 * Set once by the static initializer below and returned by getAgent; it is null if the chosen
	 * factory method threw.
	 */
	static private final Agent  systemAgent;
    static {
        // The subclass is chosen from os.name. A missing value, "Linux" and any unrecognised name
        // use UnixAgent, names starting with "Windows" use WindowsAgent, and names starting with
        // "Sun" use SmartOSAgent; for example "SunOS" takes the third branch.
        String name = System.getProperty("os.name");
        Agent  a    = null;

        try {
            if( name == null ) {
                a = UnixAgent.getUnixAgent();
            }
            else if( name.equals("Linux") ) {
                a = UnixAgent.getUnixAgent();
            }
            else if( name.startsWith("Windows") ) {
                a = WindowsAgent.getWindowsAgent();
            }
            else if ( name.startsWith("Sun") ) {
            	a = SmartOSAgent.getSmartOSAgent();
            } else {
                a = UnixAgent.getUnixAgent();
            }
        }
        catch( Throwable t ) {
            // Any failure from the factory, an Error included, is printed and leaves a as null.
            t.printStackTrace();
        }
        systemAgent = a;
        System.out.println("---------------------------------------------------------------------------------------------------");
        System.out.println("Starting garlaLin Agent version " + AgentServiceFactory.VERSION + " for " + name + " using " + a.getClass().getName());
        System.out.println("---------------------------------------------------------------------------------------------------");
    }

    /**
     * Returns the process-wide agent chosen at class load.
     */
    static public Agent getAgent() {
        return systemAgent;
    }
    
    /**
     * Lifecycle values held in currentState: WAITING until initialize runs, STARTING while it runs
     * and afterwards until startServices, STARTUP_ERROR when initialize or a startup-time
     * mountVolume refusal fails, RUNNING once startServices has been called.
     */
    static public enum State { WAITING, STARTING, STARTUP_ERROR, RUNNING, STOPPING, STOPPED }
    
    /**
     * Negative sentinel until initialize stores the controller-supplied id; customerId below works
     * the same way and is what the configure jobs receive.
     */
    private long               cloudId         = -1L;
    /**
     * Created by lock() and set back to null only by unlock(); isLocked asks the Lock itself, so a
     * non-null value may already report itself unlocked.
     */
    private Lock               currentLock     = null;
    private State              currentState    = State.WAITING;
    private long               customerId      = -1L;
    /**
     * Last job started by imageServer, kept after it completes; isImaging consults the job's own
     * flag, so only a job still reporting imaging blocks other operations.
     */
    private ImageServer        imagingJob      = null;
    /**
     * Up to ten configure, backup, mount and imaging jobs run concurrently here; the submitted
     * Futures are discarded, so progress is visible only through each job's JobDescription.
     */
    private ExecutorService    jobPool         = Executors.newFixedThreadPool(10, new NamedThreadFactory(Agent.class, "Job Pool"));
    /**
     * Single thread that builds the AgentData snapshots queued by calculateAgentData, so at most
     * one snapshot is computed at a time and they finish in submission order.
     */
    private ExecutorService    dataCacher      = Executors.newFixedThreadPool(1, new NamedThreadFactory(Agent.class, "Data Cacher"));
    private String             regionId        = null;
    private String             serverId        = null;
    private String             serverName      = null;
    private String             startupError    = null;
    /**
     * Written only by upgrade, which sets it for the length of an attempt and clears it in a
     * finally block; most operations refuse to run while it is true.
     */
    private boolean            upgrading       = false; // synchronized
    private String             zoneId          = null;
    /**
     * Created lazily by the first successful initialize and reused afterwards; checkShutdown stops
     * it.
     */
    private ScheduledExecutorService background= null;
    
    /**
     * Runs the AddUser job on the caller's thread while holding the monitor. The single
     * authentication argument is routed by platform: on Windows it becomes the password and the
     * SSH key is null, elsewhere it becomes the SSH public key and the password is null.
     * initialize passes null here, so both end up null for the customer account.
     */
    public synchronized void addUser(long customerId, String userId, String firstName, String lastName, String authentication, boolean sudoRights) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot add a user in the middle of an upgrade.");
        }
        if( isImaging() ) {
            throw new AgentException("You cannot add a user account while bundling an image.");
        }
        awaitUnlock();
        AddUser addUser;
        
        try {            
            String sshPublicKey = (getPlatform().equals(Platform.WINDOWS) ? null : authentication);
            String password     = (getPlatform().equals(Platform.WINDOWS) ? authentication : null);

            addUser = new AddUser(userId, firstName, lastName, sshPublicKey, sudoRights, password);
            addUser.call();
        }
        catch( JobException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }
        // A job that returns without throwing can still record failure in its JobDescription; a
        // status of "ERROR" is turned into an AgentException carrying the job's message.
        if( addUser.getJob().getJobStatus().equals("ERROR") ) {
            throw new AgentException(addUser.getJob().getMessage());
        }
    }
    
    /**
     * Polls isLocked with one-second timed waits. Each wait releases the monitor, so unlock() on
     * another thread can clear the lock and end the wait early with notifyAll. The timeout also
     * lets a Lock that stops reporting itself locked be noticed without any notification.
     * Interrupts are swallowed, so the loop ends only when the lock is gone.
     */
    private synchronized void awaitUnlock() {
        while( isLocked() ) {
            try { wait(1000L); }
            catch( InterruptedException ignore ) { }
        }        
    }
        
    /**
     * Serves both as the name of the statistics script resolved by getCommandPath and as the
     * shared monitor. That monitor keeps the script run and readAgentData from overlapping, so the
     * properties file is not loaded while the script is writing it.
     */
    static public final String CALCULATE_AGENT_DATA = "calculateAgentData";
    
    /**
     * Runs on the background scheduler every 30 seconds. It runs the statistics script, passing it
     * the path of stats.properties in the temp directory, then loads that file into currentData
     * through readAgentData. It then queues a task on dataCacher that builds a fresh AgentData
     * from the scale check, the platform and currentData and publishes it as cachedData. Script
     * failures are only logged, so whatever file is already present is read.
     */
    private void calculateAgentData() {
        synchronized( CALCULATE_AGENT_DATA ) {
            String[]       commandLine = new String[] { getCommandPath(CALCULATE_AGENT_DATA), getPath(getTempPath(), "stats.properties") };
            ProcessBuilder builder     = new ProcessBuilder();
            
            // Prefixes the agent's shell interpreter, if any; with an interpreter of {"sh"} the
            // command becomes three elements: sh, the script path and the stats file path.
            commandLine = Agent.getAgent().getCommandLine(commandLine);
            builder.command(commandLine);
            builder.directory(getTempDirectory());
            try {
            	int code;
                Process process = builder.start();
                // Closing stdin at once gives the script end-of-file immediately if it reads
                // input, instead of leaving it waiting on a pipe nobody writes to.
                process.getOutputStream().close();
                code = process.waitFor();
                // A non-zero exit status is only logged; the method still goes on to read whatever
                // stats.properties holds.
                if( code != 0 ) {
                    logger.error("Could not generate agent data.");
                }
            }
            catch( Throwable t ) {
                logger.error(t);
                t.printStackTrace();
            }
        }
        // Runs after the block above has released the shared monitor and takes that monitor again
        // itself for the load.
        readAgentData();
        // The snapshot is built off the scheduler thread; the returned Future is ignored, so the
        // result reaches callers only through cachedData.
        dataCacher.submit(new Callable<AgentData>() {
            public AgentData call() {
            	try{
            		AgentData agentData = new AgentData();
            		try{
            			// The scale check result is mapped to a state: -1 or 255 means excess
            			// resources, 1 means constrained resources, and any other value, 0
            			// included, means OK.
            			int code = new ScaleCheck().call();
            			if( code == -1 || code == 255 ) {
            				agentData.setServerState(OperationalState.EXCESS_RESOURCES);
            			}
            			else if( code ==1 ) {
            				agentData.setServerState(OperationalState.CONSTRAINED_RESOURCES);
            			}
            			else {
            				agentData.setServerState(OperationalState.OK);
            			}
            		}            
            		catch( JobException e ) {
            			// A failed scale check is reported as OK rather than leaving the server
            			// state unset.
            			logger.warn("Error determining resource constraints: " + e.getMessage());
            			e.printStackTrace();
            			agentData.setServerState(OperationalState.OK);
            		}
            		// Platform and statistics are read in separate try blocks so a failure in one
            		// still leaves the other filled in.
            		try{
            			agentData.setPlatform(getPlatform());
            		}
            		catch( Throwable t ) {
            			logger.warn("Could not ready platform data: " + t.getMessage());
            		}
            		try{
            			readIntoAgentData(agentData);
            		}
            		catch( Throwable t ) {
            			logger.warn("Unable to read agent data: " + t.getMessage());
            		}
            		// Published under the Agent monitor, matching the synchronized read in
            		// getAgentData; each successful pass replaces the previous snapshot wholesale.
            		synchronized( Agent.this ) {
            			cachedData = agentData;
            		}
            		return agentData;
            	}
            	catch( Throwable t ){
            		// On an unexpected failure cachedData keeps its previous snapshot and the
            		// discarded Future yields null.
            		logger.warn("Could not ready agent data: " + t.getMessage());
            	}
            	return null;
            }                
        });
    }
    
    /**
     * Blocks until no image is being bundled, holding the monitor except during one-second waits,
     * then waits for any lock to clear before stopping the executors. The scheduler is stopped
     * first so it cannot start another calculateAgentData run that would submit to an already
     * stopped dataCacher, which rejects new tasks. jobPool gets a graceful shutdown with up to 30
     * seconds for running jobs, while dataCacher and installations are interrupted at once.
     */
    public synchronized void checkShutdown() {
        while( true ) {
            if( !isImaging() ) {
            	System.out.println("Waiting for systems to unlock...");
                awaitUnlock();
                System.out.println("Shutting down background processes...");
                if( background != null ) {
                    background.shutdownNow();
                }
                System.out.println("Shutting down data cacher...");
                dataCacher.shutdownNow();
                System.out.println("Shutting down existing jobs...");
                jobPool.shutdown();
                try {
                    // If the 30 seconds pass, awaitTermination returns false and the method moves
                    // on without interrupting the remaining jobs; only an interrupt during the
                    // wait leads to shutdownNow.
                    jobPool.awaitTermination(30L, TimeUnit.SECONDS);
                }
                catch( InterruptedException e ) {
                    jobPool.shutdownNow();
                }
                System.out.println("Killing any installations...");
                // Running installs receive an interrupt with no grace period, and queued ones are
                // dropped without starting.
                installations.shutdownNow();
                System.out.println("Ready for shutdown.");
                return;
            }
            System.out.println("System is currently building a machine image, waiting for completion...");
            logger.warn("Holding off on shutdown for imaging process to complete...");
            try { wait(1000L); }
            catch( InterruptedException ignore ) { }
        }
    }
    
    /**
     * Builds the job with the customerId stored by initialize, which is -1 before initialization,
     * and queues it on jobPool; the returned JobDescription is the caller's only handle on its
     * progress.
     */
    public synchronized JobDescription configureServer(String runAsUser, String configType, String endpoint, String configToken, String authId, String authSecret, byte[] configurationData) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot configure server while upgrading.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot configure server while bundling an image.");
        }
        awaitUnlock();
        ConfigureServer configure = new ConfigureServer(customerId, runAsUser, configType, endpoint, configToken, authId, authSecret, configurationData);
        jobPool.submit(configure);
        return configure.getJob();
    }
    
    /**
     * Same pattern as configureServer: the upgrade and imaging checks, a wait for any lock, a
     * queue on jobPool, and the description returned immediately.
     */
    public synchronized JobDescription configureServerWithChef(String runAsUser, String nodeName, String endpoint, String authId, String authSecret, String[] runList, String environmentId) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot configure server while upgrading.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot configure server while bundling an image.");
        }
        awaitUnlock();
        ConfigureServerWithChef configure = new ConfigureServerWithChef(customerId, runAsUser, nodeName, endpoint, authId, authSecret, runList, environmentId);
        jobPool.submit(configure);
        return configure.getJob();
    }
    
    /**
     * The certificate and key bytes go to the job as given; as with the other configure methods,
     * the job runs later on jobPool.
     */
    public synchronized JobDescription configureServerWithPuppet(String runAsUser, String nodeName, String endpoint, byte[] configCert, byte[] configKey) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot configure server while upgrading.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot configure server while bundling an image.");
        }
        awaitUnlock();
        ConfigureServerWithPuppet configure = new ConfigureServerWithPuppet(customerId, runAsUser, nodeName, endpoint, configCert, configKey);
        jobPool.submit(configure);
        return configure.getJob();
    }
    
    /**
     * Loads the storage provider class named by storageDelegate through its no-argument
     * constructor and connects it before queuing. A bad class name, a decryption failure or a
     * failed connection therefore surfaces here as an AgentException rather than later inside the
     * job. The decrypted storage key pair is used for both the access keys and the storage keys of
     * the context. The job goes to the single-thread installations pool, so it runs after any
     * installation queued earlier.
     */
    public synchronized JobDescription configureServerWithGarlalin(String runAsUser, String[] scriptFiles, String[] personalityFiles, String providerRegionId, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys) throws AgentException, AgentSecurityException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot install a service in the middle of an upgrade.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot install a service while bundling an image.");
        }
        awaitUnlock();      
        
        try{
            CloudProvider provider = (CloudProvider)Class.forName(storageDelegate).newInstance();
            System.out.println("storageAccount = " + storageAccount);
            System.out.println("providerRegionId = " + providerRegionId);
            // The context is created from the storage account and region, and each endpoint
            // setting below uses storageEndpoint.
            ProviderContext ctx = new ProviderContext(storageAccount, providerRegionId);
            ctx.setAccessKeys(AgentSecurity.getInstance().decrypt(storageKeys.getPublicPart()), AgentSecurity.getInstance().decrypt(storageKeys.getPrivatePart()));
            ctx.setStorageKeys(AgentSecurity.getInstance().decrypt(storageKeys.getPublicPart()), AgentSecurity.getInstance().decrypt(storageKeys.getPrivatePart()));
            ctx.setEndpoint(storageEndpoint);
            ctx.setStorage(storageDelegate);
            ctx.setStorageAccountNumber(storageAccount);
            ctx.setStorageEndpoint(storageEndpoint);
            System.out.println("configureServerWithGarlalin::storageDelegate = " + storageDelegate + " // storageEndpoint = " + storageEndpoint);
            System.out.println("configureServerWithGarlalin::keysToSend public part = " + new String(AgentSecurity.getInstance().decrypt(storageKeys.getPublicPart())));
            provider.connect(ctx);
            Job<Integer> job = new ConfigureServerWithGarlalin(provider, customerId, runAsUser, scriptFiles);
            installations.submit(job);
            return job.getJob();
        } catch( Exception e ){
        	logger.error(e);
        	e.printStackTrace();
        	throw new AgentException(e);
        }
    }    

    /**
     * Unlike configureServer this takes the customer id as an argument instead of using the stored
     * one; the address and SSL material are passed straight to the job.
     */
    public synchronized JobDescription configureService(long forCustomerId, String serviceId, String runAsUser, byte[] configuration, String address, String sslPublic, byte[] sslPrivate, String sslChain) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot configure a service in the middle of an upgrade.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot configure a service while bundling an image.");
        }
        awaitUnlock();
        ConfigureService configure = new ConfigureService(forCustomerId, serviceId, runAsUser, configuration, address, sslPublic, sslPrivate, sslChain);
        jobPool.submit(configure);
        return configure.getJob();
    }
    
    /**
     * Latest snapshot published by the dataCacher task; null until the first successful pass,
     * which comes at least 30 seconds after initialize schedules the background work.
     */
    private transient AgentData cachedData = null;
    
    /**
     * Returns the cached snapshot whenever one exists. Without one, a WAITING agent reports OK on
     * a fresh object, a STARTUP_ERROR agent reports CONFIGURATION_FAILURE, and any other state
     * reports OK. For example, right after a failed initialize and before any background pass, a
     * caller sees CONFIGURATION_FAILURE with no statistics filled in.
     */
    public AgentData getAgentData() {
        synchronized( this ) {
            if( cachedData != null ) {
                return cachedData;
            }
        }
        AgentData agentData = new AgentData();
        if( currentState.equals(State.WAITING) ) {
            agentData.setServerState(OperationalState.OK);
            return agentData;
        }
        synchronized( this ) {
            if( currentState.equals(State.STARTUP_ERROR) ) {
                agentData.setServerState(OperationalState.CONFIGURATION_FAILURE);
            }
            else {
                agentData.setServerState(OperationalState.OK);
            }
        }
        return agentData;
    }
    
    /**
     * Connects a primary provider and, when secondaryCloudId is positive, a secondary one, then
     * queues a BackupDataSource job on jobPool. Provider objects come from getCloudProvider, which
     * returns null for ids it does not map. The primary region falls back to the agent's own
     * regionId when null; the secondary region is used as given.
     */
    public synchronized JobDescription backupDataSource(String dbId, String dataSourceName, String toBackupDirectory, long primaryCloudId, String primaryRegionId, byte[] primaryApiKey, byte[] primarySecretKey, long secondaryCloudId, String secondaryRegionId, byte[] secondaryApiKey, byte[] secondarySecretKey, EncryptionVersion encryptionVersion, byte[] encryptionPublicKey, byte[] encryptionPrivateKey, byte[] dataSourceConfig) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot perform backups during an upgrade.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot perform backups while creating an image.");
        }
        awaitUnlock();
        CloudProvider primary = getCloudProvider(primaryCloudId);
        ProviderContext ctx = new ProviderContext();
        CloudProvider secondary = null;
        
        ctx.setAccessKeys(primaryApiKey, primarySecretKey);
        ctx.setRegionId(primaryRegionId == null ? regionId : primaryRegionId);
        if( AgentServiceFactory.getEndpoint() != null ) {
            ctx.setEndpoint(AgentServiceFactory.getEndpoint());            
        }
        primary.connect(ctx);
        // Without a positive secondary id, the job receives a null secondary provider.
        if( secondaryCloudId > 0L ) {
            ctx = new ProviderContext();
            ctx.setAccessKeys(secondaryApiKey, secondarySecretKey);
            ctx.setRegionId(secondaryRegionId);
            // The factory endpoint override is reused for the secondary only when it has the same
            // cloud id as the primary; a different cloud gets no endpoint set on its context.
            if( secondaryCloudId == primaryCloudId && AgentServiceFactory.getEndpoint() != null ) {
                ctx.setEndpoint(AgentServiceFactory.getEndpoint());
            }
            secondary = getCloudProvider(secondaryCloudId);
            secondary.connect(ctx);
        }
        BackupDataSource backup = new BackupDataSource(primary, secondary, dbId, dataSourceName, toBackupDirectory, dataSourceConfig, encryptionVersion, encryptionPublicKey, encryptionPrivateKey);
        jobPool.submit(backup);
        return backup.getJob();
    }
    
    /**
     * Variant that names provider classes directly and receives encrypted key pairs, which are
     * decrypted through AgentSecurity before use. The API endpoint and all storage settings are
     * applied to the primary context only when storageDelegate is non-empty. A disaster-recovery
     * secondary is built only when drApiDelegate is non-empty, and its storage settings only when
     * drStorageDelegate is also non-empty. Any failure, from class loading to connect, is wrapped
     * in AgentException.
     */
    public JobDescription backupDataSource13(String dbId, String dataSourceName, String dsImageDirectory, byte[] configuration, EncryptionVersion encryptionVersion, EncryptedKeys encryptionKeys, String providerRegionId, String apiDelegate, String apiEndpoint, String apiAccount, EncryptedKeys apiKeys, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys, String drRegionId, String drApiDelegate, String drApiEndpoint, String drApiAccount, EncryptedKeys drApiKeys, String drStorageDelegate, String drStorageEndpoint, String drStorageAccount, EncryptedKeys drStorageKeys) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot perform backups during an upgrade.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot perform backups while creating an image.");
        }
        awaitUnlock();
        try {		               
	        CloudProvider primary = (CloudProvider)Class.forName(apiDelegate).newInstance();
	        CloudProvider secondary = null;	        
	        ProviderContext ctx = new ProviderContext(apiAccount, providerRegionId);
	        ctx.setAccessKeys(AgentSecurity.getInstance().decrypt(apiKeys.getPublicPart()), AgentSecurity.getInstance().decrypt(apiKeys.getPrivatePart()));
	        if (storageDelegate != null && storageDelegate.length() > 0) {
		        ctx.setEndpoint(apiEndpoint);           
		        ctx.setStorage(storageDelegate);
		        ctx.setStorageAccountNumber(storageAccount);
		        ctx.setStorageEndpoint(storageEndpoint);
		        ctx.setStorageKeys(AgentSecurity.getInstance().decrypt(storageKeys.getPublicPart()), AgentSecurity.getInstance().decrypt(storageKeys.getPrivatePart()));
            }
	        System.out.println("backupDataSource13::primary storageDelegate = " + storageDelegate + " and primary storageEndpoint = " + ctx.getStorageEndpoint());
	        primary.connect(ctx);
	        if (drApiDelegate != null && drApiDelegate.length() > 0) {
		        secondary = (CloudProvider)Class.forName(drApiDelegate).newInstance();
		        ctx = new ProviderContext(drApiAccount, drRegionId);
		        ctx.setAccessKeys(AgentSecurity.getInstance().decrypt(drApiKeys.getPublicPart()), AgentSecurity.getInstance().decrypt(drApiKeys.getPrivatePart()));
		        ctx.setEndpoint(drApiEndpoint);
		        if (drStorageDelegate != null && drStorageDelegate.length() > 0) {
			        ctx.setStorage(drStorageDelegate);
			        ctx.setStorageAccountNumber(drStorageAccount);
			        ctx.setStorageEndpoint(drStorageEndpoint);
			        ctx.setStorageKeys(AgentSecurity.getInstance().decrypt(drStorageKeys.getPublicPart()), AgentSecurity.getInstance().decrypt(drStorageKeys.getPrivatePart()));
		        }
		        secondary.connect(ctx);
	        }
        		        
	        // Both providers are connected before the job is queued, and secondary stays null when
	        // no disaster-recovery delegate was given.
	        BackupDataSource backup = new BackupDataSource(primary, secondary, dbId, dataSourceName, dsImageDirectory, configuration, encryptionVersion, encryptionKeys);        
	        jobPool.submit(backup);
	        return backup.getJob();
        
        } catch( Exception e ) {
        	logger.error(e);
        	e.printStackTrace();
        	throw new AgentException(e);
        }
    }
    
    /**
     * Same provider setup as backupDataSource, but it first takes a ten-minute lock: 1000 * 60 *
     * 10 gives 600,000 ms, and withFileSystem false makes the Lock's second argument true. The
     * lock is not released in this method, so later operations that call awaitUnlock wait until
     * unlock() clears it or the Lock stops reporting itself locked. If lock() throws, no provider
     * is created and no job is queued.
     */
    public synchronized JobDescription backupService(String serviceId, String toBackupDirectory, long primaryCloudId, String primaryRegionId, byte[] primaryApiKey, byte[] primarySecretKey, long secondaryCloudId, String secondaryRegionId, byte[] secondaryApiKey, byte[] secondarySecretKey, EncryptionVersion encryptionVersion, byte[] encryptionPublicKey, byte[] encryptionPrivateKey) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot perform backups during an upgrade.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot perform backups while creating an image.");
        }
        awaitUnlock();
        lock(1000L * 60L * 10L, false);
        CloudProvider primary = getCloudProvider(primaryCloudId);
        ProviderContext ctx = new ProviderContext();
        CloudProvider secondary = null;
        
        ctx.setAccessKeys(primaryApiKey, primarySecretKey);
        ctx.setRegionId(primaryRegionId == null ? regionId : primaryRegionId);
        if( AgentServiceFactory.getEndpoint() != null ) {
            ctx.setEndpoint(AgentServiceFactory.getEndpoint());            
        }
        primary.connect(ctx);
        if( secondaryCloudId > 0L ) {
            ctx = new ProviderContext();
            ctx.setAccessKeys(secondaryApiKey, secondarySecretKey);
            ctx.setRegionId(secondaryRegionId);
            if( secondaryCloudId == primaryCloudId && AgentServiceFactory.getEndpoint() != null ) {
                ctx.setEndpoint(AgentServiceFactory.getEndpoint());
            }
            secondary = getCloudProvider(secondaryCloudId);
            secondary.connect(ctx);
        }
        BackupService backup = new BackupService(primary, secondary, serviceId, toBackupDirectory, encryptionVersion, encryptionPublicKey, encryptionPrivateKey);
        jobPool.submit(backup);
        return backup.getJob();
    }
    
    /**
     * Same structure as backupDataSource13, except that the API endpoint is applied whether or not
     * a storage delegate is given; only the storage settings depend on storageDelegate.
     */
    public JobDescription backupService13(String serviceId, String dsImageDirectory, EncryptionVersion encryptionVersion, EncryptedKeys encryptionKeys, String providerRegionId, String apiDelegate, String apiEndpoint, String apiAccount, EncryptedKeys apiKeys, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys, String drRegionId, String drApiDelegate, String drApiEndpoint, String drApiAccount, EncryptedKeys drApiKeys, String drStorageDelegate, String drStorageEndpoint, String drStorageAccount, EncryptedKeys drStorageKeys) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot perform backups during an upgrade.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot perform backups while creating an image.");
        }
        awaitUnlock();
        try {		               
	        CloudProvider primary = (CloudProvider)Class.forName(apiDelegate).newInstance();
	        CloudProvider secondary = null;	        
	        ProviderContext ctx = new ProviderContext(apiAccount, providerRegionId);
	        ctx.setAccessKeys(AgentSecurity.getInstance().decrypt(apiKeys.getPublicPart()), AgentSecurity.getInstance().decrypt(apiKeys.getPrivatePart()));
	        ctx.setEndpoint(apiEndpoint);
	        if (storageDelegate != null && storageDelegate.length() > 0) {                
		        ctx.setStorage(storageDelegate);
		        ctx.setStorageAccountNumber(storageAccount);
		        ctx.setStorageEndpoint(storageEndpoint);
		        ctx.setStorageKeys(AgentSecurity.getInstance().decrypt(storageKeys.getPublicPart()), AgentSecurity.getInstance().decrypt(storageKeys.getPrivatePart()));
            }
	        System.out.println("backupService13::primary storageDelegate = " + storageDelegate + " and primary storageEndpoint = " + ctx.getStorageEndpoint());
	        primary.connect(ctx);
	        if (drApiDelegate != null && drApiDelegate.length() > 0) {
		        secondary = (CloudProvider)Class.forName(drApiDelegate).newInstance();
		        ctx = new ProviderContext(drApiAccount, drRegionId);
		        ctx.setAccessKeys(AgentSecurity.getInstance().decrypt(drApiKeys.getPublicPart()), AgentSecurity.getInstance().decrypt(drApiKeys.getPrivatePart()));
		        ctx.setEndpoint(drApiEndpoint);
		        if (drStorageDelegate != null && drStorageDelegate.length() > 0) {
			        ctx.setStorage(drStorageDelegate);
			        ctx.setStorageAccountNumber(drStorageAccount);
			        ctx.setStorageEndpoint(drStorageEndpoint);
			        ctx.setStorageKeys(AgentSecurity.getInstance().decrypt(drStorageKeys.getPublicPart()), AgentSecurity.getInstance().decrypt(drStorageKeys.getPrivatePart()));			    
		        }
		        secondary.connect(ctx);
	        }
		
		    BackupService backup = new BackupService(primary, secondary, serviceId, dsImageDirectory, encryptionVersion, encryptionKeys);
	        jobPool.submit(backup);
	        return backup.getJob();
        } catch( Exception e ) {
        	logger.error(e);
        	e.printStackTrace();
        	throw new AgentException(e);
        }
    }
    
    public final File getBinariesDirectory(String cmd) {
        return new File(getBinariesPath(cmd));
    }
    
    /**
     * Receives the command name, so a subclass can resolve different commands to different
     * directories; getCommandPath builds on it.
     */
    public abstract String getBinariesPath(String cmd);
    
    public final long getCloudId() { return cloudId; }
    
    /**
     * Maps a numeric cloud id to a provider class name and instantiates that class reflectively.
     * Several ids share a class: 1 and 14, 6 and 7, 8 and 13, 33 and 34, and 11, 20001, 20002 and
     * 20013. An id with no branch returns null without logging. A class that cannot be loaded or
     * instantiated is logged and also yields null.
     */
    private final CloudProvider getCloudProvider(long cloudId) {
        try {
            String cname = null;
            
            if( cloudId == 1L ) {
                cname = "org.wellador.cloud.aws.AWSCloud";
            }
            else if( cloudId == 2L ) {
                cname = "org.wellador.cloud.jclouds.rackspace.RackspaceCloud";
            }
            else if( cloudId == 4L ) {
                cname = "org.wellador.cloud.jclouds.azure.Azure";
            }
            else if( cloudId == 5L ) {
                cname = "org.wellador.cloud.jclouds.terremark.Terremark";
            }
            else if( cloudId == 6L ) {
                cname = "org.wellador.cloud.euca.Eucalyptus";
            }
            else if( cloudId == 7L ) {
                cname = "org.wellador.cloud.euca.Eucalyptus";
            }
            else if( cloudId == 8L ) {
                cname = "org.wellador.cloud.jclouds.gogrid.GoGrid";
            }
            else if( cloudId == 9L ) {
                cname = "org.wellador.cloud.google.GoogleAppEngine";
            }
            else if( cloudId == 10L ) {
                cname = "org.wellador.cloud.vsphere.PrivateCloud";
            }
            else if( cloudId == 11L ) {
                cname = "org.wellador.cloud.cloudstack.CloudstackProvider";
            }
            else if( cloudId == 12L ) {
                cname = "org.wellador.cloud.jclouds.atmos.Atmos";
            }
            else if( cloudId == 13L ) {
                cname = "org.wellador.cloud.jclouds.gogrid.GoGrid";
            }
            else if( cloudId == 14L ) {
                cname = "org.wellador.cloud.aws.AWSCloud";
            }
            else if( cloudId == 15L ) {
                cname = "org.wellador.cloud.nimbula.NimbulaDirector";
            }
            else if( cloudId == 16L ) {
                cname = "org.wellador.cloud.joyent.SmartDataCenter";
            }            
            else if( cloudId == 30L ) {
                cname = "org.wellador.cloud.jclouds.cloudsigma.CloudSigma";
            }
            else if( cloudId == 33L ) {
                cname = "org.wellador.cloud.jclouds.vcloud.VcloudDirector";
            }
            else if( cloudId == 34L ) {
                cname = "org.wellador.cloud.jclouds.vcloud.VcloudDirector";
            }
            else if( cloudId == 20001L ) {
                cname = "org.wellador.cloud.cloudstack.CloudstackProvider";
            }
            else if( cloudId == 20002L ) {
                cname = "org.wellador.cloud.cloudstack.CloudstackProvider";
            }
            else if( cloudId == 20013L ) {
                cname = "org.wellador.cloud.cloudstack.CloudstackProvider";
            }
            else {
                return null;
            }
            // newInstance needs an accessible no-argument constructor; its checked failures land
            // in the catch below.
            return (CloudProvider)Class.forName(cname).newInstance();
        }
        catch( Exception e ) {
            logger.error(e);
            e.printStackTrace();
            return null;
        }
    }
    
    public final File getCommandFile(String cmd) {
        return new File(getCommandPath(cmd));
    }
    
    /**
     * Prepends the subclass's shell interpreter to the command. With a null or empty interpreter,
     * the same array passed in is returned. Example: an interpreter of {"a", "b"} and a command of
     * {"x", "y"} give a new four-element array {"a", "b", "x", "y"}.
     */
    public String[] getCommandLine(String ... commandLine) {
        String[] interpreter = getShellInterpreter();
        
        if( interpreter == null || interpreter.length < 1 ) {
            return commandLine;
        }
        String[] tmp = new String[commandLine.length + interpreter.length];
        
        for( int i=0; i<interpreter.length; i++ ) {
            tmp[i] = interpreter[i];
        }
        for( int i=0; i<commandLine.length; i++ ) {
            tmp[i+interpreter.length] = commandLine[i];
        }
        return tmp;
    }
    
    /**
     * Joins the binaries directory, the separator, the command name and the subclass suffix. With
     * a directory "bin", command "getIpAddresses", suffix ".sh" and "/" as separator, the result
     * is "bin/getIpAddresses.sh".
     */
    public String getCommandPath(String cmd) {
        return ( getBinariesDirectory(cmd) + File.separator + cmd + getShellSuffix(cmd) );
    }
    
    public State getCurrentState() { 
        return currentState; 
    }

    public long getCustomerId() {
        return customerId;
    }
    
    public abstract String getDefaultFileSystem();
    
    /**
     * Runs ListDevices synchronously under the monitor; unlike most operations it makes no
     * upgrade, imaging or lock checks.
     */
    public synchronized Collection<DeviceMapping> getDeviceMappings() throws AgentException {
        try {
            return new ListDevices().call();
        }
        catch( JobException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }        
    }
    
    public abstract String getEncryptedDeviceId(String deviceId);
    
    public final File getGarlalinDirectory() {
        return new File(getGarlalinPath());
    }
    
    public abstract String getGarlalinPath();
    
    public abstract String getEphemeralMountPoint();
    
    public final File getFile(String baseName, String ... parts) {
        return new File(getPath(baseName, parts));
    }
    
    /**
     * Cached after the first successful lookup; a failed lookup leaves it null, so the next call
     * retries.
     */
    private transient String instanceId = null;
    
    /**
     * Picks the metadata key by cloud: Cloud.Amazon and Cloud.Eucalyptus use "instance-id",
     * Cloud.CloudStack uses "latest/instance-id" and Cloud.CloudStack3 uses "latest/vm-id", each
     * result cached in instanceId. Any other cloud gets an empty string, which is not cached. On
     * the two CloudStack values getMetaData may replace the key with the factory's configured
     * metadata path, and on Cloud.CloudStack it also cuts the result down to one dash-separated
     * part.
     */
    public String getInstanceId() throws AgentException {    	
    	if ( !AgentServiceFactory.getCloud().equals(AgentServiceFactory.Cloud.Amazon) && !AgentServiceFactory.getCloud().equals(AgentServiceFactory.Cloud.Eucalyptus) ) {
            if( AgentServiceFactory.getCloud().equals(AgentServiceFactory.Cloud.CloudStack) ) {
                if( instanceId == null ) {
                    try {
                        instanceId = getMetaData("latest/instance-id");
                    }
                    catch( IOException e ) {
                        logger.error("Error getting instance id"+e);
                        e.printStackTrace();
                        throw new AgentException(e);
                    }
                }
                return instanceId;
            }
            if( AgentServiceFactory.getCloud().equals(AgentServiceFactory.Cloud.CloudStack3) ) {
                if( instanceId == null ) {
                    try {
                        instanceId = getMetaData("latest/vm-id");
                    }
                    catch( IOException e ) {
                        logger.error(e);
                        e.printStackTrace();
                        throw new AgentException(e);
                    }
                }
                return instanceId;
            }
	        return "";
        }     		
    	else if( instanceId == null ) {
            try {
                instanceId = getMetaData("instance-id");
            }
            catch( IOException e ) {
                logger.error("Error getting instance id"+e);
                e.printStackTrace();
                throw new AgentException(e);
            }
        }
        return instanceId;
    }

    public File getLogFile() {
        return new File(getLogPath());
    }
    
    public String getLogPath() {
        return (getTempDirectory() + File.separator + "garlalin.log");
    }
    
    /**
     * Fetches one line of instance metadata over HTTP and returns it, or null when the response
     * body is empty. On Cloud.Amazon and Cloud.Eucalyptus the URL is the factory's user-data base
     * plus "/" and the key. On the two CloudStack values the host is the DHCP server found by
     * getDhcpIpAddress. Any other cloud throws IOException.
     */
    public String getMetaData(String key) throws IOException {
    	String fullName = null;
    	if(AgentServiceFactory.getCloud().equals(AgentServiceFactory.Cloud.Amazon) || AgentServiceFactory.getCloud().equals(AgentServiceFactory.Cloud.Eucalyptus)){
	        URL            url      = new URL(AgentServiceFactory.getUserData()+"/"+key);
	        URLConnection  service  = url.openConnection();
	        DataOutputStream out;
	        
	        service.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        service.setRequestProperty("Connection", "Keep-Alive");
	        service.setRequestProperty("Cache-Control", "no-cache");
	        service.setDoInput(true);
	        // Enabling output and then closing the empty stream sends an empty request body; for
	        // an HttpURLConnection this turns the request into a POST.
	        service.setDoOutput(true);
	        service.setUseCaches(false);
	        service.setDefaultUseCaches(false);
	        out = new DataOutputStream(service.getOutputStream());
	        out.close();
	        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(service.getInputStream()));
	        
	        // Only the first line of the response is returned.
	        return reader.readLine();    		
    	} else if(AgentServiceFactory.getCloud().equals(AgentServiceFactory.Cloud.CloudStack) || AgentServiceFactory.getCloud().equals(AgentServiceFactory.Cloud.CloudStack3)){
    		String userDataURL;
    		try{
    			// A DHCP lookup failure is reported as an IOException, so callers see the same
    			// exception type as for HTTP errors.
    			userDataURL = "http://" + getDhcpIpAddress() + "/";
    		}catch(AgentException e){
    			e.printStackTrace();
    			throw new IOException("Error trying to determine DHCP Address.");
    		}
    		// A configured metadata path replaces the caller's key entirely. A leading slash is
    		// dropped so that "/latest/vm-id" becomes "latest/vm-id" and the URL does not get a
    		// double slash after the host.
    		if(AgentServiceFactory.getMetaData() != null){
    			key = AgentServiceFactory.getMetaData();
    			if(key.startsWith("/")){
    				key = key.substring(1, key.length());
    			}
    		}
    		URL url = new URL(userDataURL+key);
    		System.out.println("Calling "+url.toString());
    		URLConnection  service  = url.openConnection();
    		DataOutputStream out;
    		
    		service.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    		service.setRequestProperty("Connection", "Keep-Alive");
    		service.setRequestProperty("Cache-Control", "no-cache");
    		service.setDoInput(true);
    		service.setDoOutput(true);
    		service.setUseCaches(false);
    		service.setDefaultUseCaches(false);
    		out = new DataOutputStream(service.getOutputStream());
    		out.close();
    		
    		BufferedReader reader = new BufferedReader(new InputStreamReader(service.getInputStream()));
    		fullName = reader.readLine();
    		System.out.println("Got a response from the DHCP Server.  fullName: "+fullName);
    		
    		// On CloudStack, keep only the third dash-separated part of the returned name
    		if(fullName != null && AgentServiceFactory.getCloud().equals(AgentServiceFactory.Cloud.CloudStack)){
    			// Example: a trimmed reply of "i-2-37-VM" splits into four parts and "37" is
    			// returned; a reply with fewer than three parts falls through and is returned
    			// untrimmed.
    			String[] splitName = fullName.trim().split("-");
    			if(splitName.length > 2){
    				String idOnly = splitName[2];
    				System.out.println("   CS idOnly: "+idOnly);
    				return idOnly;
    			}	
    		}
    		
    	} else{
    		throw new IOException(AgentServiceFactory.getCloud().toString() + " does not support meta-data operations.");
    	}
    	return fullName;
    }
    
    public final File getOperationsDirectory() {
        return new File(getOperationsPath());
    }
    
    public abstract String getOperationsPath();
    
    /**
     * Appends each part with the platform separator. getPath("tmp", "a", "b") gives "tmp/a/b"
     * where the separator is "/", and with no parts base is returned as is.
     */
    public String getPath(String base, String ... parts) {
        for( String part : parts ) {
            base = base + File.separator + part;
        }
        return base;
    }
    
    public abstract Platform getPlatform();
    
    /**
     * Filled by the first successful lookup and returned from then on.
     */
    private transient String privateIp = null;
    
    /**
     * On Cloud.Amazon and Cloud.Eucalyptus the metadata key "local-ipv4" is tried first; an
     * IOException there is logged and the script fallback below runs instead. If the metadata
     * reply is empty, null is returned and not cached, so the next call looks again. The fallback
     * runs getIpAddresses from the agent directory and takes its first output line, trimmed.
     */
    public String getPrivateIpAddress() throws AgentException {
        if( privateIp == null ) {
            if ( AgentServiceFactory.getCloud().equals(AgentServiceFactory.Cloud.Amazon) || AgentServiceFactory.getCloud().equals(AgentServiceFactory.Cloud.Eucalyptus)) {
                try {
                    privateIp = getMetaData("local-ipv4");
                    logger.info("My IP Address is: " + privateIp);
                    return privateIp;
                }
                catch( IOException e ) {
                    logger.error(e);
                    e.printStackTrace();
                    logger.info("Cloud not determine local IP via Amazon tricks, using the old-fashioned way...");
                }
            }

            // fall back to the getIpAddresses script
            try {
                String[]      commandLine = new String[] { getCommandPath("getIpAddresses") };
                commandLine = getCommandLine(commandLine);
                ProcessBuilder builder = new ProcessBuilder();

                builder.command(commandLine);
                builder.directory(getGarlalinDirectory());
                Process process = builder.start();
                process.getOutputStream().close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;

                // With no output at all, the process is waited for and the failure raised; the
                // catch below wraps that AgentException in another AgentException.
                if( (line = reader.readLine()) == null ) {
                    process.waitFor();
                    throw new AgentException("Unable to determine the local IP address.");
                }

                line = line.trim();
                logger.info("My IP Address is: " + line);
                System.out.println("My IP Address is: " + line);
                privateIp = line;
                // Only the first line is used; the rest of the script's output is not read.
                return privateIp;
            }
            catch( Throwable t ) {
                logger.error(t);
                t.printStackTrace();
                throw new AgentException(t);
            }           
        }
        return privateIp;
    }
    
    private transient String dhcpIp = null;
    
    /**
     * Follows the same script pattern as the fallback in getPrivateIpAddress, using
     * getDhcpAddress. The first trimmed line is cached in dhcpIp, and getMetaData uses it as the
     * host for CloudStack metadata.
     */
    public String getDhcpIpAddress() throws AgentException {
    	if( dhcpIp == null ) {
            try {
                String[]      commandLine = new String[] { getCommandPath("getDhcpAddress") };
                commandLine = getCommandLine(commandLine);
                ProcessBuilder builder = new ProcessBuilder();

                System.out.println("Calling getDhcpAddress script... ");
                builder.command(commandLine);
                builder.directory(getGarlalinDirectory());
                Process process = builder.start();
                process.getOutputStream().close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;

                if( (line = reader.readLine()) == null ) {
                    process.waitFor();
                    throw new AgentException("Unable to determine the DHCP Server IP address.");
                }

                line = line.trim();
                logger.info("My DHCP Server Address is: " + line);
                System.out.println("My DHCP Server Address is: " + line);
                dhcpIp = line;
                return dhcpIp;
            }
            catch( Throwable t ) {
                logger.error(t);
                t.printStackTrace();
                throw new AgentException(t);
            }           
        }
        return dhcpIp;
    }
    
    public abstract String getRaidDeviceId(String deviceId);
    
    public final String getRegionId() {
        return regionId;
    }
    
    public final String getServerId() {
        return serverId;
    }
    
    public String getServerName() {
        return serverName;
    }
    
    public final File getServiceDirectory(String serviceId) {
        return new File(getServicePath(serviceId));
    }
    
    public abstract String getServicePath(String serviceId);

    /**
     * Returns a flat array of pairs: for each subdirectory of the services directory whose name
     * starts with "a", the name followed by CheckService's result or "UNKNOWN: " plus the error
     * message. Example: subdirectories a1 and a2 give {"a1", state1, "a2", state2}, four elements.
     * Files and directories with other names are skipped, and a missing services directory gives
     * an empty array. Pair order follows listFiles, which promises no particular order.
     */
    public String[] getServiceStates() {
        ArrayList<String> states = new ArrayList<String>();
        File servicesDirectory = getServicesDirectory();
        
        if( !servicesDirectory.exists() ) {
            return new String[0];
        }
        for( File file : servicesDirectory.listFiles() ) {
            if( file.isDirectory() && file.getName().startsWith("a") ) {
                String svcId = file.getName();
                
                states.add(svcId);
                try {
                    states.add(new CheckService(svcId).call());
                }
                catch( JobException e ) {
                    states.add("UNKNOWN: " + e.getMessage());
                }
            }
        }
        String[] results = new String[states.size()];
        int i = 0;
        
        for( String state : states ) {
            results[i++] = state;
        }
        return results;
    }
    
    public final File getServicesDirectory() {
        return new File(getServicesPath());
    }
    
    public abstract String getServicesPath();
    
    public abstract String[] getShellInterpreter();
    
    public abstract String getShellSuffix(String cmd);
    
    public final String getStartupError() {
        return startupError;
    }
    
    public final File getTempDirectory() {
        return new File(getTempPath());
    }
            
    public final File getTempFile(String fileName) { return new File(getTempPath() + File.separator + fileName); }
    
    public abstract String getTempPath();
    
    public final String getZoneId() {
        return zoneId;
    }
    
    /**
     * Runs GrantDatabaseAccess on the caller's thread under the monitor after the upgrade, imaging
     * and lock checks; any job failure becomes an AgentException.
     */
    public synchronized void grantDatabaseAccess(long customerId, String serviceId, String dataSource, boolean withReadAccess, boolean withWriteAccess, byte[] configuration) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot grant database during an upgrade.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot grant database access while bundling an image.");
        }
        awaitUnlock();
        try {
            new GrantDatabaseAccess(customerId, serviceId, dataSource, withReadAccess, withWriteAccess, configuration).call();
        }
        catch( JobException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }
    }
    
    /**
     * Queues an ImageServer job on jobPool with the supplied account, target name and key material
     * after the usual checks.
     */
    public synchronized JobDescription imageServer(long customerId, long serverId, String accountNumber, String imageDirectory, String imageName, String type, byte[] cloudAccessKey, byte[] cloudSecretKey, byte[] storageCertificate, byte[] storagePrivateKey) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot image a server while an upgrade is in progress.");
        }
        if( isImaging() ) {
            throw new AgentException("Already in the middle of imaging this server.");
        }
        awaitUnlock();
        // imagingJob is replaced before the job is queued, so from this point isImaging, further
        // imageServer calls and checkShutdown all consult the new job.
        imagingJob = new ImageServer(customerId, serverId, accountNumber, type, imageDirectory, imageName, cloudAccessKey, cloudSecretKey, storageCertificate, storagePrivateKey);
        jobPool.submit(imagingJob);
        return imagingJob.getJob();
    }

    /**
     * Raised for the length of initialize and exposed through isInitializing; each change is
     * followed by notifyAll.
     */
    private transient boolean initializing = false;
    
    /**
     * Only a WAITING or STARTUP_ERROR agent is initialized; in any other state the call waits
     * while the state is STARTING and then returns without changes. A successful initialize leaves
     * the state at STARTING until startServices runs, so a second initialize blocks until that
     * happens. On the main path it records the ids, renames the host and mounts the ephemeral file
     * system when a key is given on a non-Windows platform. It then creates the temp area, adds
     * the customer account and starts the 30-second statistics schedule.
     */
    public synchronized void initialize(long cloudId, long customerId, String regionId, String zoneId, String serverId, String serverName, String ephemeralFileSystem, byte[] ephemeralFsKey) throws AgentException {
    	System.out.println("Inside Agent.initialize()");
    	initializing = true;
    	notifyAll();
    	try{
	        if( !currentState.equals(State.WAITING) && !currentState.equals(State.STARTUP_ERROR) ) {
	        	System.out.println(" --> ( !currentState.equals(State.WAITING) && !currentState.equals(State.STARTUP_ERROR) )");
	            // The timed waits release the monitor, letting startServices or a failing startup
	            // change the state.
	            while( currentState.equals(State.STARTING) ) {
	                try { wait(1000L); }
	                catch( InterruptedException ignore ) { }
	            }
	            if( !currentState.equals(State.WAITING) && !currentState.equals(State.STARTUP_ERROR) ) {
	            	System.out.println(" --> ( !currentState.equals(State.WAITING) && !currentState.equals(State.STARTUP_ERROR) ) #2");
	                logger.warn("Start attempted on already running service.");
	            }
	            return;
	        }
	        try {
	        	if( ephemeralFileSystem == null ){
	        		System.out.println(" --> about to call getDefaultFileSystem()...)");
	        		ephemeralFileSystem = getDefaultFileSystem();
	        	} 
	        	// From here on other callers see STARTING; the notifyAll wakes threads waiting on
	        	// the monitor so they can re-check it.
	        	currentState = State.STARTING;
	        	this.customerId = customerId;
	        	this.regionId = regionId;
	        	this.zoneId = zoneId;
	        	this.serverId = serverId;
	        	this.cloudId = cloudId;
	        	notifyAll();
	        	System.out.println(" --> about to call rename()...)");
	        	// rename legalizes the name and needs the private IP, which may run the IP script;
	        	// a failure there aborts startup through the AgentException catch below.
	        	rename(serverName);
	        	System.out.println(" -->> Platform = windows :: " + getPlatform().isWindows());
	        	// The mount uses the default file system and the given key; its failure is logged
	        	// as a warning and startup continues.
	        	if( !getPlatform().isWindows() && ephemeralFsKey != null){
	        		System.out.println(" --> about to call (new Mount()).call()");
	        		try {
	        			(new Mount(getDefaultFileSystem(), ephemeralFsKey, getEphemeralMountPoint())).call();
	        		}
	        		catch( Throwable warning ) {
	        			logger.warn("Could not mount ephemeral file system with key. This is acceptable if it is already mounted. " + warning.getMessage());
	        			System.out.println("Could not mount ephemeral file system with key. This is acceptable if it is already mounted.");
	        		}
	        	}

	        	System.out.println(" --> about to call (new MakeTemp()).call()");
	        	// Unlike the mount and the account step, a MakeTemp failure is fatal: it becomes
	        	// an AgentException and moves the agent to STARTUP_ERROR.
	        	try {
	        		(new MakeTemp()).call();
	        	}
	        	catch( JobException e ) {
	        		logger.error(e);
	        		e.printStackTrace();
	        		throw new AgentException(e);
	        	}
	        	try {
	        		System.out.println(" --> about to call addUser()");
	        		// The customer account gets the user id from Id.getCustomerId, placeholder
	        		// names, no credentials and no sudo rights. Any failure, including a refusal
	        		// from addUser's own upgrade or imaging checks, is only logged.
	        		addUser(customerId, Id.getCustomerId(customerId, false), "Customer", "Account", null, false);
	        	}
	        	catch( Throwable t ) {
	        		logger.warn("Could not create customer account, may cause issues down the road: " + t.getMessage());
	        	}
	        }
	        catch( AgentException e ) {
	            // Both catch blocks mark the startup failed and notify waiters before rethrowing,
	            // so a later initialize may run again from STARTUP_ERROR; the scheduler below is
	            // not created on these paths.
	            logger.error(e);
	            currentState = State.STARTUP_ERROR;
	            notifyAll();
	            throw e;
	        }
	        catch( RuntimeException e ) {
	            logger.error(e);
	            e.printStackTrace();
	            currentState = State.STARTUP_ERROR;
	            notifyAll();
	            throw e;
	        }
            try {
                // The scheduler is created only once and reused by later initializations.
                // scheduleWithFixedDelay waits 30 seconds before the first run, then 30 seconds
                // after each run ends before starting the next.
                if( background == null ) {
                    Runnable command = new Runnable() {
                        public void run() {
                            calculateAgentData();
                        }
                    };

                    System.out.println(" --> Setting background process for analytics");
                    background = Executors.newScheduledThreadPool(1, new NamedThreadFactory(Agent.class, "Agent Analytics"));
                    background.scheduleWithFixedDelay(command, 30L, 30L, TimeUnit.SECONDS);
                }                
            }
            finally {
        		// stays STARTING until startServices moves it on to RUNNING
        		currentState = State.STARTING;
        		notifyAll();
            }
    	}finally{
    		// Runs on every exit, including the early return for an agent that is already started
    		// and the rethrown failures.
    		System.out.println("=DONE= Agent.initialize()");
        	initializing = false;
        	notifyAll();
    	}
    }
    
    /**
     * Connects the provider for fromCloudId using the agent's own region and the factory endpoint
     * override when set. It then queues the installer on the single-thread installations pool, so
     * installs run one at a time in arrival order.
     */
    public synchronized JobDescription installDataSource(long forCustomerId, String serviceId, String imageDirectory, String dataSourceImage, long fromCloudId, byte[] cloudAccessKey, byte[] cloudSecretKey, EncryptionVersion encryption, byte[] encryptionPublicKey, byte[] encryptionPrivateKey, byte[] configuration) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot install a data souorce in the middle of an upgrade.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot install a data source while bundling an image.");
        }
        awaitUnlock();      
        CloudProvider provider = getCloudProvider(fromCloudId);
        ProviderContext ctx = new ProviderContext();

        ctx.setAccessKeys(cloudAccessKey, cloudSecretKey);
        ctx.setRegionId(regionId);
        if( AgentServiceFactory.getEndpoint() != null ) {
            ctx.setEndpoint(AgentServiceFactory.getEndpoint());            
        }
        System.out.println("cloudId = " + fromCloudId + " and context endpoint = " + ctx.getEndpoint());
        provider.connect(ctx);
        InstallDataSource installer = new InstallDataSource(provider, forCustomerId, serviceId, imageDirectory, dataSourceImage, configuration, encryption, encryptionPublicKey, encryptionPrivateKey);        
        installations.submit(installer);
        return installer.getJob();
    }
    
    /**
     * Reflection-based variant with encrypted keys, decrypted through AgentSecurity. Storage
     * settings are applied only when storageDelegate is non-empty, and any failure up to and
     * including connect is wrapped in AgentException.
     */
    public JobDescription installDataSource13(long customerId, String dbId, String dsImageDirectory, String dsImageFile, EncryptionVersion encryptionVersion, EncryptedKeys encryptionKeys, byte[] configuration, String providerRegionId, String apiDelegate, String apiEndpoint, String apiAccount, EncryptedKeys apiKeys, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot install a data souorce in the middle of an upgrade.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot install a data source while bundling an image.");
        }
        awaitUnlock();
        
        try {		               
	        CloudProvider provider = (CloudProvider)Class.forName(apiDelegate).newInstance();	        
	        ProviderContext ctx = new ProviderContext(apiAccount, providerRegionId);
	        ctx.setAccessKeys(AgentSecurity.getInstance().decrypt(apiKeys.getPublicPart()), AgentSecurity.getInstance().decrypt(apiKeys.getPrivatePart()));	        
	        ctx.setEndpoint(apiEndpoint);
	        if (storageDelegate != null && storageDelegate.length() > 0) {
		        ctx.setStorage(storageDelegate);
		        ctx.setStorageAccountNumber(storageAccount);
		        ctx.setStorageEndpoint(storageEndpoint);
		        ctx.setStorageKeys(AgentSecurity.getInstance().decrypt(storageKeys.getPublicPart()), AgentSecurity.getInstance().decrypt(storageKeys.getPrivatePart()));
            }
	        System.out.println("installDataSource13::storageDelegate = " + storageDelegate + " and storageEndpoint = " + ctx.getStorageEndpoint());
	        provider.connect(ctx);
	        InstallDataSource installer = new InstallDataSource(provider, customerId, dbId, dsImageDirectory, dsImageFile, configuration, encryptionVersion, encryptionKeys);        
	        installations.submit(installer);
	        return installer.getJob();
        } catch( Exception e ) {
        	logger.error(e);
        	e.printStackTrace();
        	throw new AgentException(e);
        }
    }

    /**
     * Single-thread pool shared by the service and data-source installs and
     * configureServerWithGarlalin. It is declared below the methods that use it, but like every
     * field initializer it runs while the object is constructed.
     */
    private ExecutorService installations = Executors.newFixedThreadPool(1, new NamedThreadFactory(Agent.class, "Installations"));
    
    /**
     * The storage access and secret keys are used twice: once to connect the provider context and
     * again inside the InstallService job.
     */
    public synchronized JobDescription installService(long customerId, String serviceId, long fromCloudId, String runAsUser, byte[] storageAccessKey, byte[] storageSecretKey, EncryptionVersion encryption, byte[] encryptionPublicKey, byte[] encryptionPrivateKey, String serviceImageDirectory, String serviceImageFile) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot install a service in the middle of an upgrade.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot install a service while bundling an image.");
        }
        awaitUnlock();      
        CloudProvider provider = getCloudProvider(fromCloudId);
        ProviderContext ctx = new ProviderContext();
        
        ctx.setAccessKeys(storageAccessKey, storageSecretKey);
        ctx.setRegionId(regionId);
        if( AgentServiceFactory.getEndpoint() != null ) {
            ctx.setEndpoint(AgentServiceFactory.getEndpoint());            
        }
        System.out.println("cloudId = " + fromCloudId + " and context endpoint = " + ctx.getEndpoint());
        provider.connect(ctx);
        Job<Integer> job = new InstallService(provider, customerId, serviceId, runAsUser, serviceImageDirectory, serviceImageFile, storageAccessKey, storageSecretKey, encryption, encryptionPublicKey, encryptionPrivateKey);
        installations.submit(job);
        return job.getJob();
    }
    
    public synchronized JobDescription installService13(long customerId, String serviceId, String runAsUser, String serviceImageDirectory, String serviceImageFile, EncryptionVersion encryptionVer, EncryptedKeys encryptionKeys, String providerRegionId, String apiDelegate, String apiEndpoint, String apiAccount, EncryptedKeys apiKeys, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys) throws AgentException, AgentSecurityException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot install a service in the middle of an upgrade.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot install a service while bundling an image.");
        }
        awaitUnlock();        
        
        try{
            CloudProvider provider = (CloudProvider)Class.forName(apiDelegate).newInstance();
            ProviderContext ctx = new ProviderContext(apiAccount, providerRegionId);
            // keysToSend chooses which encrypted pair the install job receives: the storage keys
            // when a storage delegate is named, otherwise the API keys. The job gets the
            // EncryptedKeys object; only the context receives decrypted copies.
            EncryptedKeys keysToSend = null;
            ctx.setAccessKeys(AgentSecurity.getInstance().decrypt(apiKeys.getPublicPart()), AgentSecurity.getInstance().decrypt(apiKeys.getPrivatePart()));
            ctx.setEndpoint(apiEndpoint);
            if (storageDelegate != null && storageDelegate.length() > 0) {
                ctx.setStorage(storageDelegate);
                ctx.setStorageAccountNumber(storageAccount);
                ctx.setStorageEndpoint(storageEndpoint);
                keysToSend = storageKeys;
                ctx.setStorageKeys(AgentSecurity.getInstance().decrypt(storageKeys.getPublicPart()), AgentSecurity.getInstance().decrypt(storageKeys.getPrivatePart()));
            } else {
            	keysToSend = apiKeys;
            }
            
            System.out.println("installService13::apiDelegate = " + apiDelegate + " // apiEndpoint = " + apiEndpoint);
            System.out.println("installService13::storageDelegate = " + storageDelegate + " // storageEndpoint = " + storageEndpoint);
            System.out.println("installService13::keysToSend public part = " + new String(AgentSecurity.getInstance().decrypt(keysToSend.getPublicPart())));
            
            provider.connect(ctx);
            Job<Integer> job = new InstallService(provider, customerId, serviceId, runAsUser, serviceImageDirectory, serviceImageFile, keysToSend, encryptionVer, encryptionKeys);
            installations.submit(job);
            return job.getJob();
            
        } catch( Exception e ){
        	logger.error(e);
        	e.printStackTrace();
        	throw new AgentException(e);
        }
    }

    public synchronized boolean isImaging() {
        // Delegates to the last imaging job, so the answer turns false once that job stops
        // reporting imaging, even though imagingJob stays set.
        return (imagingJob != null && imagingJob.isImaging());
    }
    
    public synchronized boolean isInitializing() { return initializing; }

    public synchronized boolean isLocked() {
        // Delegates to the Lock, so a Lock that has stopped reporting itself locked counts as
        // unlocked here while currentLock is still non-null; upgrade, by contrast, waits on
        // currentLock itself.
        return (currentLock != null && currentLock.isLocked());
    }
    
    public synchronized boolean isUpgrading() { return upgrading; }

    /**
     * Reduces the name to a restricted character set. ASCII letters and digits are kept anywhere,
     * '-' and '.' are kept only after the first character, and a space or '_' after the first
     * character becomes '-'; everything else is dropped. Example: "_My Server.01" loses the
     * leading '_' and becomes "My-Server.01". An input that keeps nothing, such as "!!!", becomes
     * "unknown".
     */
    private String legalize(String serverName) {
        StringBuilder legal = new StringBuilder();
        
        for( int i=0; i<serverName.length(); i++ ) {
            char c = serverName.charAt(i);
            
            if( c >= 'a' && c <= 'z' ) {
                legal.append(c);
            }
            else if( c >= 'A' && c <= 'Z' ) {
                legal.append(c);
            }
            else if( c >= '0' && c <= '9' ) {
                legal.append(c);
            }
            if( i > 0 ) {
                if( c == '-' || c == '.' ) {
                    legal.append(c);
                }
                else if( c == ' ' || c == '_' ) {
                    legal.append("-");
                }
            }
        }
        if( legal.length() < 1 ) {
            return "unknown";
        }
        return legal.toString();
    }
    
    /**
     * Refuses while imaging, while a lock is held or during an upgrade, checked in that order. The
     * timeout is raised to at least 10,000 ms, so a request for 3,000 ms gets 10,000. currentLock
     * is stored before the Lock job runs, and the Lock receives the inverse of withFileSystem as
     * its second argument.
     */
    public synchronized void lock(long timeout, boolean withFileSystem) throws AgentException {
        if( isImaging() ) {
            throw new AgentException("Cannot lock a server while bundling an image.");
        }
        if( timeout < (10L * 1000L) ) {
            timeout = (10L * 1000L);
        }
        if( isLocked() ) {
            logger.error("Lock is currently being held.");
            throw new AgentException("Lock already being held.");
        }
        if( isUpgrading() ) {
            logger.error("Cannot lock during an upgrade.");
            throw new AgentException("Cannot lock server while an upgrade is in process.");
        }
        currentLock = new Lock(timeout, !withFileSystem);
        try {
            currentLock.call();
        }
        catch( JobException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }
    }
    
    /**
     * Queues a Mount job on jobPool after filling defaults: a null mount point becomes the
     * operations path and a null file system the subclass default. deviceString is built only for
     * the console trace, with "--" standing for no devices; the devices array itself goes to the
     * job as given.
     */
    public synchronized JobDescription mountVolume(boolean formatVolume, String fileSystem, String raidLevel, byte[] encryptionKey, String mountPoint, String ... devices) throws AgentException {
    	try{
	    	if( isUpgrading() ) {
	            throw new AgentException("Cannot mount volume in the middle of an upgrade.");
	        }
	        if( isImaging() ) {
	            throw new AgentException("Cannot mount a volume while bundling an image.");
	        }
	        awaitUnlock();
	        if( mountPoint == null ) {
	            mountPoint = getOperationsPath();
	        }
	        if( fileSystem == null ) {
	            fileSystem = getDefaultFileSystem();
	        }
	        StringBuilder deviceString = new StringBuilder();
	        if(devices == null){
	        	deviceString.append("--");
	        }
	        else {
	        	for(String s: devices){
	        		deviceString.append(s);
	        		deviceString.append(",");
	        	}
	        }
	        System.out.println(formatVolume+"/"+fileSystem+"/"+raidLevel+"/"+String.valueOf(encryptionKey)+"/"+mountPoint+"/"+deviceString);
	        Mount mount = new Mount(formatVolume, fileSystem, raidLevel, encryptionKey, mountPoint, devices);        
	        jobPool.submit(mount);
	        return mount.getJob();
    	}catch(AgentException e ) {
    		// A refusal raised while the agent is STARTING marks the startup as failed and records
    		// the message for getStartupError.
    		if( getCurrentState().equals(State.STARTING) ) {
    			currentState = State.STARTUP_ERROR;
    			startupError = e.getMessage();
    		}
    		throw e;
    	} 
    }
        
    /**
     * Last statistics loaded from stats.properties; a failed load leaves the previous Properties
     * in place.
     */
    private transient Properties currentData = null;
    
    /**
     * Loads the file written by the statistics script into a fresh Properties and swaps it in only
     * after a complete load. A missing or unreadable file is logged and the method returns early.
     */
    private void readAgentData() {
        synchronized( CALCULATE_AGENT_DATA ) {
            Properties p = new Properties();
            InputStream is;
            
            try {
                is = new FileInputStream(getPath(getTempPath(), "stats.properties"));
                if( is != null ) {
                    p.load(is);
                    is.close();
                }
            }
            catch( IOException e ) {
                logger.error(e);
                return;             
            }
            catch( RuntimeException e ) {
                logger.error(e);
                e.printStackTrace();
                return;
            }
            currentData = p;
        }
    }

    /**
     * Copies statistics from currentData into agentData, loading them first if nothing has been
     * read yet. Missing keys fall back to 1 CPU and zero for load, RAM and process count. A
     * malformed number stops the copy at that key and is only logged; for example, a cpuLoad of
     * "abc" leaves cpuCount set and the later fields untouched.
     */
    private void readIntoAgentData(AgentData agentData) {
        try {
            if( currentData == null ) {
                readAgentData();
            }
            Properties p = currentData;
            if( p == null ) {
                return;
            }
            String prop = p.getProperty("cpuCount");
            if( prop == null ) {
                agentData.setCpuCount(1);
            }
            else {
                agentData.setCpuCount(Integer.parseInt(prop));
            }
            prop = p.getProperty("cpuLoad");
            if( prop == null ) {
                agentData.setCpuLoad(0.0f);
            }
            else {
                agentData.setCpuLoad(Float.parseFloat(prop));
            }
            prop = p.getProperty("currentRam");
            if( prop == null ) {
                agentData.setCurrentRam(0);
            }
            else {
                agentData.setCurrentRam(Integer.parseInt(prop));
            }
            prop = p.getProperty("maxRam");
            if( prop == null ) {
                agentData.setMaxRam(0);
            }
            else {
                agentData.setMaxRam(Integer.parseInt(prop));
            }
            prop = p.getProperty("processes");
            if( prop == null ) {
                agentData.setProcesses(0);
            }
            else {
                agentData.setProcesses(Integer.parseInt(prop));
            }
        }
        catch( Throwable t ) {
            logger.error(t);
            t.printStackTrace();
        }
    }
    
    /**
     * Runs RemoveUser synchronously after the upgrade, imaging and lock checks.
     */
    public synchronized void removeUser(String userId) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot remove a user while upgrading.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot remove a user while bundling an image.");
        }
        awaitUnlock();
        try {
            (new RemoveUser(userId)).call();
        }
        catch( JobException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }
    }
    
    /**
     * Stores the legalized name before running Rename, so serverName holds the new value even when
     * the job fails. Rename also receives the private IP, which may trigger the metadata lookup or
     * the IP script on first use.
     */
    public synchronized void rename(String serverName) throws AgentException {
        this.serverName = legalize(serverName);
        Rename rename = new Rename(this.serverName, getPrivateIpAddress());
        try {
            rename.call();
        }
        catch( JobException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }
    }
    
    public synchronized void revokeDatabaseAccess(String dbId, byte[] databaseConfiguration) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot revoke database access while isUpgrading.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot revoke database access while bundling an image.");
        }
        awaitUnlock();
        try {
            (new RevokeDatabaseAccess(dbId, databaseConfiguration)).call();
        }
        catch( JobException e ) {            
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }
    }
    
    /**
     * Runs SecureDelete synchronously with no upgrade, imaging or lock checks, and reports job
     * failures as IOException.
     */
    public synchronized void secureDelete(String fileName) throws IOException {
        try {
            (new SecureDelete(fileName)).call();
        }
        catch( JobException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new IOException(e);
        }
    }
    
    /**
     * Runs StartProxy synchronously after the usual checks; remoteAddresses is passed to the job
     * as given.
     */
    public synchronized void startProxy(long customerId, String toJobId, String toAddress, int port, byte[] sslData, byte[] sslKey, String sslPass, String ... remoteAddresses) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot start a proxy while isUpgrading.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot start a proxy while bundling an image.");
        }
        awaitUnlock();
        try {
            (new StartProxy(customerId, toJobId, toAddress, port, sslData, sslKey, sslPass, remoteAddresses)).call();
        }
        catch( JobException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }
    }
    
    /**
     * Waits for any lock but, unlike most operations, does not refuse during upgrades or imaging;
     * returns the job's integer result.
     */
    public synchronized int startService(long customerId, String dbId, String ... replicationInfo) throws AgentException {
        awaitUnlock();
        try {
            return new StartService(customerId, dbId, replicationInfo).call();
        }
        catch( JobException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }
    }
    
    /**
     * Allowed only while STARTING, the state initialize leaves behind; any other state, WAITING
     * included, is rejected with the same message. Each service is started in turn with the stored
     * customer id, a non-zero result recorded as "id:code" and a job exception as "id:-1".
     * Example: ids a1 and a2 where a2 returns 3 give ["a2:3"]. The state becomes RUNNING
     * regardless of failures, and with no ids it becomes RUNNING straight away.
     */
    public synchronized Collection<String> startServices(String ... serviceIds) throws AgentException {
        ArrayList<String> failedStarts = new ArrayList<String>();
        
        if( !currentState.equals(State.STARTING) ) {
            throw new AgentException("Server is already running.");
        }
        if( serviceIds != null && serviceIds.length > 0 ) {
            for( String serviceId : serviceIds ) {
                try {
                    int code = new StartService(getCustomerId(), serviceId).call();
                    
                    if( code != 0 ) {
                        failedStarts.add(serviceId + ":" + code);
                    }
                }
                catch( JobException e ) {
                    logger.error("Error starting service " + serviceId + ": " + e.getMessage());
                    e.printStackTrace();
                    failedStarts.add(serviceId + ":-1");
                }
            }
        }
        // No notifyAll follows, so an initialize call waiting on STARTING sees this change at its
        // next one-second poll.
        currentState = State.RUNNING;
        return failedStarts;
    }
    
    /**
     * Runs StopProxy synchronously with no state checks.
     */
    public synchronized void stopProxy(String toAddress) throws AgentException {
        try {
            (new StopProxy(toAddress)).call();
        }
        catch( JobException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }
    }
    
    /**
     * Runs StopService synchronously after the upgrade, imaging and lock checks.
     */
    public synchronized void stopService(long customerId, String dbId) throws AgentException {
        if( isUpgrading() ) {
            throw new AgentException("Cannot stop a service while isUpgrading.");
        }
        if( isImaging() ) {
            throw new AgentException("Cannot stop a service while bundling an image.");
        }
        awaitUnlock();
        try {
            (new StopService(customerId, dbId)).call();
        }
        catch( JobException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }
    }
    
    /**
     * Returns silently during an upgrade or imaging, so a terminate request in those states does
     * nothing and raises no error; it does not wait for locks.
     */
    public synchronized void terminate(boolean ignoreErrors) throws AgentException {
        if( isUpgrading() ) {
            return;
        }
        if( isImaging() ) {
            return;
        }
        Terminate terminator = new Terminate(ignoreErrors);
        
        try {
            terminator.call();
        }
        catch( JobException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }
    }
    
    /**
     * Does nothing when isLocked reports false. Otherwise the finally block clears currentLock and
     * wakes every waiter even when the Lock's unlock job fails, so awaitUnlock and upgrade callers
     * proceed either way.
     */
    public synchronized void unlock() throws AgentException {
        if( !isLocked() ) {
            return;
        }
        try {
            currentLock.unlock(false);
        }
        catch( JobException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }
        finally {
            currentLock = null;
            notifyAll();
        }
    }
    
    /**
     * During an upgrade this returns silently, while imaging raises an error; otherwise it waits
     * for any lock and runs the Mount job built from deviceId alone.
     */
    public synchronized void unmount(String deviceId) throws AgentException {
        if( isUpgrading() ) {
            return;
        }
        if( isImaging() ) {
            throw new AgentException("Cannot unmount a drive while bundling an image.");
        }
        awaitUnlock();
        try {
            (new Mount(deviceId)).call();
        }
        catch( JobException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }
    }

    /**
     * Starts at zero, so the first upgrade attempt is never throttled.
     */
    private transient long lastUpgradeAttempt = 0L;
    /**
     * Ignores requests during an upgrade or for a version not above the running one; for example,
     * a toVersion equal to VERSION only logs a warning. upgrading is set before the throttle
     * check, so the finally block clears it on every path, the silent throttle return included.
     */
    public synchronized void upgrade(int toVersion, byte[] checksum) throws AgentException {
        if( isUpgrading() || toVersion <= AgentServiceFactory.VERSION ) {
            logger.warn("Attempt to upgrade at a goofy time: " + isUpgrading() + "/" + toVersion + "/" + AgentServiceFactory.VERSION);
            return;
        }
    	upgrading = true;
        try{
	        // 30 * 60 * 1000 = 1,800,000 ms, so a request within 30 minutes of the last attempt
	        // returns without doing anything.
	        if( System.currentTimeMillis() - lastUpgradeAttempt < (30L * 60L * 1000L) ) {
	            return;
	        }        
	        // Waits on currentLock itself rather than isLocked, with half-second timed waits that
	        // release the monitor. Only during these waits can other threads enter synchronized
	        // methods and see upgrading as true, so new locks and most operations are refused
	        // while the upgrade waits.
	        while( currentLock != null ) { 
	            try { wait(500L); }
	            catch( InterruptedException ignore ) { }
	        }
	        Job<Integer> upgrade = new Upgrade(checksum);
	        // The attempt time is recorded before the job runs, so a failed upgrade still blocks
	        // retries for the next 30 minutes.
	        lastUpgradeAttempt = System.currentTimeMillis();
	        notifyAll();
	        try{
	            // The job runs on this thread while holding the monitor, so other synchronized
	            // operations block until it finishes rather than being refused.
	            upgrade.call();
	        }
	        catch( JobException e ) {
	            logger.error(e);
	            e.printStackTrace();
	            throw new AgentException(e);
	        }
        } finally{
        	upgrading = false;
        }
    }
}
