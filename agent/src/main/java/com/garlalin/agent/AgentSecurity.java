/*
 * Creates one random 16-byte AES key and one random token per process, registers them with the
 * cloud in a handshake, and then uses them to check incoming web-service requests. initialize runs
 * on a background thread. On Windows, or when the platform cannot be read, it first waits up to a
 * minute unless terminate wakes it. It then shakes hands and starts a daemon thread that watches
 * for the RUNNING state, repeating the handshake with growing delays until the agent runs or
 * stops. authorize rebuilds the expected encrypted token and compares it with the caller's. The
 * terminating flag and this object's monitor are shared by initialize and terminate.
 */
package com.garlalin.agent;

import com.garlalin.agent.api.AgentException;
import com.garlalin.agent.api.AgentSecurityException;
import com.garlalin.agent.api.DeviceMapping;
import com.garlalin.agent.api.HandshakeException;
import com.garlalin.agent.ws.AgentServiceFactory;
import com.garlalin.agent.ws.AgentToken;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.wellador.cloud.compute.Platform;

/**
 * Performs all security operations within the agent.
 */
public class AgentSecurity {
    static private final Logger logger = Logger.getLogger(AgentSecurity.class);

    /**
     * Created eagerly, and the constructor draws the key, so a JVM keeps one key for its whole
     * life.
     */
    static private final AgentSecurity instance = new AgentSecurity();

    static public AgentSecurity getInstance() {
        return instance;
    }

    /**
     * Used as an AES-128 key. It goes to the server in the handshake, and decrypt and
     * encryptForAgent use it.
     */
    private byte[] encryptionKey = null;
    /**
     * Stays null until initialize runs, so authorize, alert and log pass null if they are called
     * earlier.
     */
    private String token = null;
    private SecureRandom random = new SecureRandom();
    
    /**
     * Set by terminate under this object's monitor. initialize reads it after waking to decide
     * whether to skip the handshake.
     */
    private transient boolean terminating = false;
    
    private AgentSecurity() {
        encryptionKey = getRandomBytes(16);
    }
    
    /**
     * Passes only if encryptForAgent, given the key, token, request date string and payload,
     * produces exactly the bytes in the caller's token, and the date is within ten minutes of
     * local time. Each failure throws AgentSecurityException with its own numbered message.
     */
    public synchronized void authorize(AgentToken wsToken, String ... payload) throws AgentSecurityException, AgentException {
        byte[] validationToken = wsToken.getEncryptedToken();
        byte[] encrypted;
        
        // Any failure here, including runtime errors, is reported as "Invalid access (1)" and is
        // not passed on.
        try {
            encrypted = AgentServiceFactory.getInstance().encryptForAgent(encryptionKey, token, wsToken.getDateString(), payload);
        }
        catch( Throwable t ) {
            logger.error(t);
            t.printStackTrace();
            System.out.println("Invalid access (1)");
            throw new AgentSecurityException("Invalid access (1)");
        }
        // Lengths are checked first so that the loop below can index both arrays with the same
        // bound.
        if( encrypted.length != validationToken.length ) {
            logger.warn("Key lengths do not match: " + encrypted.length + "/" + validationToken.length);
            System.out.println("Key lengths do not match: " + encrypted.length + "/" + validationToken.length);
            System.out.println("Invalid access (2)");
            throw new AgentSecurityException("Invalid access (2)");
        }
        // Throws at the first byte that differs.
        for( int i=0; i<encrypted.length; i++ ) {
            if( encrypted[i] != validationToken[i] ) {
                System.out.println("Key mismatch.");
                logger.warn("Key mismatch.");
                throw new AgentSecurityException("Invalid access (3)");
            }
        }
        System.out.println("Calling verifyDate");
		System.out.println("wsToken.getDateString() = "+wsToken.getDateString());
            // The date string was also part of the encrypted input, so it is checked only after
            // the token has matched.
            verifyDate(wsToken.getDateString());
    }
    
    /**
     * Overwrites each non-null array in place with random bytes. A null varargs array and null
     * entries are skipped.
     */
    public void clear(byte[] ... data) {
        if( data == null ) {
            return;
        }
        for( byte[] cleartext : data ) {
            if( cleartext != null ) {
                random.nextBytes(cleartext);
            }
        }
    }
    
    /**
     * Uses "AES" with the provider's default mode and padding and the key sent in the handshake.
     * Any failure, such as bad padding or a wrong input length, becomes an AgentException carrying
     * the cause's message.
     */
    public byte[] decrypt(byte[] encrypted) throws AgentException {
        try {
            SecretKeySpec spec = new SecretKeySpec(encryptionKey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, spec);
            return cipher.doFinal(encrypted);
        }
        catch( Exception e ) {
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e.getMessage());
        }
    }

    /**
     * The length is 30 to 59, because nextInt(30) gives 0 to 29. Random chars are drawn and only
     * letters, digits and the twelve listed punctuation marks are kept, so the loop repeats until
     * enough draws pass.
     */
    private String generateToken() {
        StringBuilder builder = new StringBuilder();
        char c;
        
        int len = 30 + random.nextInt(30);
        
        while( builder.length() < len ) {
            // The cast keeps the low 16 bits, so each draw is a value from 0 to 65535, and most of
            // them are rejected.
            c = (char)random.nextLong();
            if( c >= 'a' && c <= 'z' ) {
                builder.append(c);
            }
            else if( c >= 'A' && c <= 'Z' ) {
                builder.append(c);
            }
            else if( c >= '0' && c <= '9' ) {
                builder.append(c);
            }
            else if( c == '-' || c == '_' || c == '!' || c == '@' || c == '#' || c == '^' || c == '(' || c == ')'|| c == ',' || c == '.' || c == '=' || c == '+' ) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
    
    private byte[] getRandomBytes(int count) {
        byte[] data = new byte[count];
        
        random.nextBytes(data);
        return data;
    }
    
    void initialize() {
    	// The token is made before any waiting, so it exists even if termination cuts startup
    	// short.
    	token = generateToken();
        
        try {
            logger.info("Platform is: " + Agent.getAgent().getPlatform());
            // Only Windows waits here. Other platforms go straight to the handshake.
            if( Agent.getAgent().getPlatform().equals(Platform.WINDOWS) ) {
                synchronized( this ) {
                    if( !terminating ) {
                        logger.info("Waiting 2 minutes in case of reboot...");
                        try {
                            // Waits up to 60,000 ms, or until terminate's notifyAll. wait releases
                            // the monitor, so terminate can set the flag meanwhile.
                            wait(60000L);
                        }
                        catch( InterruptedException ignore ) {
                            // ignore
                        }
                        logger.info("Wait over, are we terminated? (" + terminating + ")");
                    }
                    if( terminating ) {
                        return;
                    }
                }
            }
        }
        catch( Throwable t ) {
            // When the platform cannot be read, the same one-minute wait runs as on Windows.
            logger.warn("Unable to determine platform, going ahead and waiting: " + t.getMessage());
            synchronized( this ) {
                if( !terminating ) {
                    try {
                        wait(60000L);
                    }
                    catch( InterruptedException ignore ) {
                        // ignore
                    }
                }
                if( terminating ) {
                    return;
                }
            }
        }
        
        // First handshake attempt, with a retry count of 0.
        initialize(0);

        logger.info("Server Listener - STARTED");
    }
    
    /**
     * count is the number of earlier attempts and drives the delay in verifyStartup. The early
     * returns for a still-initializing agent or a failed handshake still reach the finally block,
     * so the attempt is repeated later.
     */
    private void initialize(int count) {
        logger.info("Initializing...");
        try {
            Collection<DeviceMapping> mapping = Agent.getAgent().getDeviceMappings();
            // The mappings are copied into an array because the handshake call takes one.
            DeviceMapping[] devices = new DeviceMapping[mapping.size()];
            Agent agent = Agent.getAgent();
            
            // don't handshake while the agent is still initializing
            if( agent.isInitializing()) {
                return;
            }

            int i = 0;
            for( DeviceMapping device : mapping ) {
                devices[i++] = device;
            }
            try {
                logger.info("Sending " + AgentServiceFactory.getCloud() + " handshake: " + agent.getInstanceId() + '/' + AgentServiceFactory.VERSION + '/' + agent.getPlatform() + '/' + agent.getPrivateIpAddress() + '/' + (devices == null ? 0 : devices.length));
                AgentServiceFactory.getInstance().getHandshakeService().handshake(agent.getInstanceId(), AgentServiceFactory.VERSION, agent.getPlatform().name(), agent.getPrivateIpAddress(), encryptionKey, token, devices);
            }
            catch( HandshakeException e) {
            	logger.warn("Handshake failed: " + e.getMessage());
            	return;
            }
        }
        catch( Throwable t ) {
            System.out.println("Unknown error during handshake: " + t.getMessage());
            logger.error(t);
            t.printStackTrace();
        }
        finally {
            // Runs on every exit path, so a verifier thread is always started and the retry chain
            // never breaks off silently.
            Thread t = new Thread() {
                public void run() {
                    verifyStartup(count);
                }
            };
            
            t.setName("Startup Verifier");
            t.setDaemon(true);
            t.start();
        }
    }
    
    /**
     * The first timestamp is the send time, and alertTimestamp is when the alert arose. Errors are
     * printed and swallowed.
     */
    public void alert(int level, long alertTimestamp, String subject, String message) {
        try {
            // The server id is preferred, and the instance id is used when no server id has been
            // assigned yet.
            String id = Agent.getAgent().getServerId();
            
            if( id == null ) {
                id = Agent.getAgent().getInstanceId();
            }
            AgentServiceFactory.getInstance().getHandshakeService().alert(token, id, System.currentTimeMillis(), level, alertTimestamp, subject, message);
        }
        catch( Throwable t ) {
            t.printStackTrace();
        }
    }
    
    /**
     * Failures are logged, not thrown, so callers such as the log appender never fail because of
     * the server.
     */
    public void log(String message) {
        try {
            String id = Agent.getAgent().getServerId();
            
            if( id == null ) {
                id = Agent.getAgent().getInstanceId();
            }
            AgentServiceFactory.getInstance().getHandshakeService().log(token, id, message);
        }
        catch( Throwable t ) {
            logger.error("Error sending agent log");
            t.printStackTrace();
        }
    }
    
    public void secureDelete(File file) throws IOException {
        Agent.getAgent().secureDelete(file.getAbsolutePath());
    }

    void terminate() {
        // The flag is set and waiters are woken before the slow shutdown work, so a waiting
        // initialize returns at once without a handshake.
        synchronized( this ) {
            logger.info("Received termination request, shutting down system...");
            terminating = true;
            notifyAll();
        }
        System.out.println("Executing shutdown processes for garlaLin...");
        Agent.getAgent().checkShutdown();
        System.out.println("garlaLin shutdown complete.");
        logger.info("System terminated.");
    }
    
    private void verifyDate(String dateString) throws AgentSecurityException {
        // Z expects a numeric zone such as +0000, so other zone forms fail to parse.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date clientDate;
        
        try {
            clientDate = fmt.parse(dateString);

			System.out.println("clientDate = '"+clientDate);
        }
        catch( ParseException e ) {
            logger.error(e);
            e.printStackTrace();
            System.out.println("Invalid date string '" + dateString + "', expected: yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            throw new AgentSecurityException("Invalid date string '" + dateString + "', expected: yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        }
        // Taking the absolute value treats dates ahead of and behind the local clock alike.
        // 600,000 ms is ten minutes, and a difference of exactly that passes.
        long diff = (System.currentTimeMillis() - clientDate.getTime());

        if( diff < 0 ) {
            diff = -diff;
        }
        // allow up to ten minutes of clock skew
        if( diff > 600000L ) {
            System.out.println("Request date is not properly synchronized (" + clientDate + " vs. " + new Date() + ").");
            throw new AgentSecurityException("Request date is not properly synchronized (" + clientDate + " vs. " + new Date() + ").");
        }
    }
    
    private void verifyStartup(int count) {
        long retryMinutes = AgentServiceFactory.getHandshakeRetryMinutes();
        // The deadline is retryMinutes plus count × (retryMinutes/4 + 1) minutes, using integer
        // division. For example, retryMinutes 10 and count 2 give 10 + 2 × 3 = 16 minutes.
        long nextStartAttempt = System.currentTimeMillis() + (retryMinutes * 60000L) + ((count) * (((retryMinutes/4L) + 1L) * 60000L));
        long diff = (nextStartAttempt - System.currentTimeMillis());
        
        logger.info("Awaiting entry into running state...");
        // The whole remaining time is slept at once, so the state is checked before the wait and
        // once more after it. The loop then ends because diff has dropped to 0 or below.
        while( diff > 1L ) {
            try {
                Agent.State state = Agent.getAgent().getCurrentState();

                try {
                    diff = (nextStartAttempt - System.currentTimeMillis());
                    if( state.equals(Agent.State.RUNNING) ) {
                        logger.info("Agent is now running.");
                        return;
                    }
                    else if( state.equals(Agent.State.STOPPED) || state.equals(Agent.State.STOPPING) ) {
                        logger.info("Agent is shutting down, giving up.");
                        return;
                    }
                    else if( diff > 0 ) {
                        System.out.println("---> waiting " + (diff / 60000L) + " minutes for next handshake attempt...");
                        // An interrupted sleep just continues, and diff is recomputed on the next
                        // pass.
                        try { Thread.sleep(diff); } catch( InterruptedException e ) { /* ignore */ }
                    }
                }
                catch( Throwable t ) {
                    logger.error(t);
                    t.printStackTrace();
                }
            }
            catch( Throwable t ) {
                logger.error(t);
                t.printStackTrace();
            }
        }
        // The retry starts another verifier, so retries go on until the agent is running or
        // stopping.
        initialize(count + 1);
    }
}
