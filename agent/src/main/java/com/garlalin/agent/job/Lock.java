/*
 * Locks a host for a bounded time and later unlocks it. runJob creates a temporary lock file and
 * starts the lock-services script with the services path, the timeout and that file's path. It
 * then polls the file's modification time until the script touches it or the kill time passes,
 * runs the file-system lock script unless disabled, and starts a thread that calls timeout at the
 * kill time. The field lockProcess is the shared lock state: unlock and timeout act only while it
 * is non-null, and unlock always clears it.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

public class Lock extends Job<Integer> {
    static private final Logger logger = Logger.getLogger(Lock.class);
    
    static public final String LOCK_SERVICES      = "lockServices";
    static public final String LOCK_FILE_SYSTEMS  = "lockFileSystems";
    static public final String UNLOCK_FILE_SYSTEMS = "unlockFileSystems";

    /**
     * Non-null from the moment runJob starts the services process until unlock's finally block
     * clears it.
     */
    private Process     lockProcess;
    private File        lockFile;
    private boolean     noFileSystem;
    /**
     * Milliseconds, since it is added to currentTimeMillis; it is also passed to the lock script
     * as text.
     */
    private long        timeout;
    
    public Lock(long timeout, boolean noFs) {
        super(Agent.getAgent().getCustomerId(), "lock()");
        this.timeout = timeout;
        this.noFileSystem = noFs;
    }
    
    /**
     * The loop re-checks the clock because an interrupted sleep can wake early. For example, with
     * killTime 60000 ms ahead, one sleep of 60000 normally suffices.
     */
    private void awaitTimeout(long killTime) {
    	Thread t = new Thread() {
    		@Override
    		public void run() {
    	        while( System.currentTimeMillis() < killTime ) {
    	            long diff = (killTime - System.currentTimeMillis());
    	            if( diff > 0L ) {
        	            try { Thread.sleep(diff); } catch( InterruptedException ignore ) { }
    	            }
    	        }
    	        // Also fires after a manual unlock; lockProcess is then null and timeout does
    	        // nothing.
    	        Lock.this.timeout();
    		}
    	};
    	// Non-daemon, so the JVM stays alive until the kill time and the timeout unlock can still
    	// run.
    	t.setDaemon(false);
    	t.start();
    }
    
    public boolean isLocked() { 
    	return lockProcess != null; 
    }
    
    private void lockFileSystems() {
    	if( noFileSystem ) {
    		return;
    	}
        String[] commandLine = { Agent.getAgent().getCommandPath(LOCK_FILE_SYSTEMS) };
        
        commandLine = Agent.getAgent().getCommandLine(commandLine);
        try {
        	logger.info("... calling " + LOCK_FILE_SYSTEMS);
            int code = call(LOCK_FILE_SYSTEMS, Agent.getAgent().getGarlalinDirectory(), commandLine);
        
            // A failing code is only logged, and runJob still returns 0.
            if( code != 0) {
                logger.error("Failed to lock file systems: " + code);
	        }
        } catch( IOException e ) {
        	logger.error("Failed to lock file systems: " + e.getMessage());
        	e.printStackTrace();
        } catch( InterruptedException e ) {
        	logger.error("Failed to lock file systems: " + e.getMessage());
        	e.printStackTrace();
        }
    }
    
    @Override
    public Integer runJob() throws JobException {
        // With a timeout of 30000, the services get 30 seconds from now before the automatic
        // unlock.
        long kill = System.currentTimeMillis() + timeout;
        
        logger.info("Entering Lock.runJob() with timeout:" + timeout + " and kill:" + kill);
        File       file;
        long       lastModified;
        String     lockFileName;
        
        try {
            file = File.createTempFile("garlalin", ".lock");
            // createTempFile has already created the file, so this returns false and changes
            // nothing.
            file.createNewFile();
            // Baseline for the loop below: any later change in modification time means the script
            // has touched the file.
            lastModified = file.lastModified();
            lockFileName = file.getAbsolutePath();
            lockFile = file;
        } catch( IOException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to create lock file: " + e.getMessage());
        }
        try {
            String[]      commandLine = { Agent.getAgent().getCommandPath(LOCK_SERVICES), Agent.getAgent().getServicesPath(), String.valueOf(timeout), lockFileName };
            ProcessBuilder builder;

            commandLine = Agent.getAgent().getCommandLine(commandLine);
            logger.info("Creating process to call " + LOCK_SERVICES);
            builder = createProcessBuilder(LOCK_SERVICES, Agent.getAgent().getGarlalinDirectory(), commandLine);
        	logger.info("... calling " + LOCK_SERVICES);
             
            lockProcess = builder.start();
        } catch ( IOException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Could not lock system: " + e.getMessage());
        }
        // wait until the lock script touches the lock file or the timeout passes
        while( true ) {
            file = new File(lockFileName);

            if( file.lastModified() != lastModified ) {
                break;
            }
            // Reaching the kill time also ends the wait, so the file systems are locked even if
            // the script never signalled.
            if( System.currentTimeMillis() >= kill ) {
                break;
            }
            try { Thread.sleep(500L); } catch( InterruptedException ignore ) { }                    
        }
        lockFileSystems();
        logger.info("The system is now locked, awaiting unlock.");
        // Returns at once; the lock is released later, either by unlock or by this thread.
        awaitTimeout(kill);
        return 0;
    }
    
    private void timeout() {
    	if( lockProcess != null ) {
    		logger.warn("Lock timeout exceeded, attempting to unlock.");
    		try {
    			synchronized( Agent.getAgent() ) {
    				// Checked again inside the Agent monitor, because another thread may clear
    				// lockProcess between the two checks.
    				if( lockProcess != null ) {
    					unlock(true);
    				}
    			}
    			
    		} catch( JobException e ) {
    			logger.error(e);
    			e.printStackTrace();
    			logger.warn("The system may be locked and unusable.");
    		}
    	}
    }
    
    /**
     * File systems are unlocked before services, the reverse of the locking order in runJob.
     */
    public void unlock(boolean timingOut) throws JobException {
    	try {
    		JobException fsError = null;
    		
    		if( lockProcess == null ) {
    			// Thrown inside the try, so the finally block still deletes any lock file.
    			throw new JobException("No lock is currently being held.");
    		}
    		if( !noFileSystem ) {
	    		String[] commandLine = { Agent.getAgent().getCommandPath(UNLOCK_FILE_SYSTEMS) };
	    	
	    		commandLine = Agent.getAgent().getCommandLine(commandLine);
	
	    		try {
		    		int code = call(UNLOCK_FILE_SYSTEMS, Agent.getAgent().getOperationsDirectory(), commandLine);
			        
			        if( code != 0) {
			        	logger.error("Unable to unlock file system: " + code);
				        fsError = new JobException("Unable to unlock file system: " + code);
			        }
		    	}
		    	catch( InterruptedException e ) {
			        // An interruption here is only logged and does not count as a file-system
			        // failure.
			        logger.warn(e);
		    	}
		    	catch( IOException e ) {
			        logger.error(e);
			        e.printStackTrace();
		            fsError = new JobException("Unable to unlock file system: " + e.getMessage());
		        }	    		
    		}
    		// the lock process waits for this line on its standard input before releasing services
        	PrintWriter writer = new PrintWriter(new OutputStreamWriter(lockProcess.getOutputStream()));
        
        	writer.println("UNLOCK");
        	writer.flush();
        	writer.close();
    		try {
    			// Blocks until the services script exits after reading the unlock line.
    			int code = lockProcess.waitFor();
            
    			// A services exit code raises, replacing any file system error. An interruption
    			// raises only if the file system unlock also failed, and then replaces that error.
    			if( code != 0 ) {
    				throw new JobException("Unlock services failed with code: " + code);
    			}
           
    		} catch( InterruptedException e ) {
    			logger.error(e);
    			e.printStackTrace();
    			if( fsError != null ) {
    				throw new JobException("Unlock failed with error " + e.getMessage());
    			}
    		}
    		if( fsError != null ) {
    			throw fsError;
    		}
    	}
    	finally {
    		// Cleared even on failure, so a later timeout does not try to unlock again. The lock
    		// file is no longer touched once the services process has been told to unlock.
    		lockProcess = null;
    		if( lockFile != null ) {
    			lockFile.delete();
    		}
    		logger.info("Unlock complete.");
    		System.out.println("Unlock complete");
    	}
    }
}
