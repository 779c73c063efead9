/*
 * Runs the agent's revokeDatabaseAccess command for one service and hands it the configuration
 * bytes through a temporary file. runJob writes the bytes as UTF-8 text to a fresh temp file. It
 * then passes the service id and that file's path to the command, run in the service's own
 * directory. A nonzero result, or any I/O or interrupt failure, becomes a JobException.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.agent.AgentSecurity;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class RevokeDatabaseAccess extends Job<Integer> {
	static private final Logger logger = Logger.getLogger(RevokeDatabaseAccess.class);
	
	static public final String REVOKE_DATABASE_ACCESS = "revokeDatabaseAccess";
	
	private byte[] configurationData;
	private String serviceId;
	
	public RevokeDatabaseAccess(String serviceId, byte[] configurationData) {
		super(Agent.getAgent().getCustomerId(), "revokeDatabaseAccess()");
		this.serviceId = serviceId;
		this.configurationData = configurationData;
	}

	public Integer runJob() throws JobException {
		// Stays null until createTempFile succeeds, so the finally block skips deletion when no
		// file was created.
		File configFile = null;

		try {
			try {
				configFile = File.createTempFile("database", ".cfg");
				writeFile(configFile.getAbsolutePath(), new String(configurationData, "utf-8"), true);
			}
			catch( IOException e ) { 
				logger.error(e);
				e.printStackTrace();
				throw new JobException("Unable to save configuration data: " + e.getMessage());
			}
			String[] commandLine = new String[] { Agent.getAgent().getCommandPath(REVOKE_DATABASE_ACCESS), serviceId, configFile.getAbsolutePath() };
			commandLine = Agent.getAgent().getCommandLine(commandLine);				
			
			try {
				int code = call(REVOKE_DATABASE_ACCESS, Agent.getAgent().getServiceDirectory(serviceId), commandLine);
				
				// A nonzero result is treated as failure, so a normal return always yields 0.
				if( code != 0 ) {
					throw new JobException("Database revocation failed: " + code);
				}
				return code;
			}
			catch( IOException e ) { 
				logger.error(e);
				e.printStackTrace();
				throw new JobException("Database revocation failed: " + e.getMessage());
			}
			catch( InterruptedException e ) { 
				logger.error(e);
				e.printStackTrace();
				throw new JobException("Database revocation failed: " + e.getMessage());
			}
		}
		finally {
			// wipe the sensitive configuration from memory and disk
			AgentSecurity.getInstance().clear(configurationData);
			// The finally block runs on every outcome, including a failed write, so the
			// configuration bytes reach clear even when the command never starts.
			if( configFile != null ) {
				try {
					if( configFile.exists() ) {
						configFile.delete();
					}
				} catch( Throwable t ) { 
					t.printStackTrace();
				}
			}
		}
	}
}
