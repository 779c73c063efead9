/*
 * Grants a data source read and/or write rights for one service by running its grantDatabaseAccess
 * script, as a Job that returns the exit code. The configuration bytes are written as UTF-8 to a
 * single temporary file whose path is the script's last argument. The finally block hands the
 * bytes to AgentSecurity.clear and deletes the file, whether the script succeeded or failed.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.agent.AgentSecurity;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Runs the grantDatabaseAccess script from the service's directory with the service id, the data
 * source, the read and write rights and the configuration file. The file is removed and the
 * configuration wiped from memory afterwards.
 */
public class GrantDatabaseAccess extends Job<Integer> {
	static private final Logger logger = Logger.getLogger(GrantDatabaseAccess.class);
	
	static public final String GRANT_DATABASE_ACCESS = "grantDatabaseAccess";
	
	private byte[]  configurationData;
	private String  dataSource;
	private boolean readAccess;
	private String  serviceId;
	private boolean writeAccess;
	
	/**
	 * The read and write flags are stored as given. Neither one has to be true.
	 */
	public GrantDatabaseAccess(long customerId, String serviceId, String dataSource, boolean withReadAccess, boolean withWriteAccess, byte[] configurationData) {
		super(customerId, "grantDatabaseAccess()");
		this.serviceId = serviceId;
		this.dataSource = dataSource;
		this.readAccess = withReadAccess;
		this.writeAccess = withWriteAccess;
		this.configurationData = configurationData;
	}

	/**
	 * Returns 0 on success. A failure to write the file, a non-zero exit code, and an I/O error or
	 * interrupt while running all become a JobException.
	 */
	public Integer runJob() throws JobException {
		File configFile = null;

		try {
			try {
				// The file goes to the system's default temp directory. The configuration bytes
				// are required, since they are decoded without a null check.
				configFile = File.createTempFile("database", ".cfg");
				writeFile(configFile.getAbsolutePath(), new String(configurationData, "utf-8"), true);
			}
			catch( IOException e ) { 
				logger.error(e);
				e.printStackTrace();
				throw new JobException("Unable to save configuration data: " + e.getMessage());
			}
			// The flags reach the script as the text "true" or "false", after the service id and
			// the data source.
			String[] commandLine = new String[] { Agent.getAgent().getCommandPath(GRANT_DATABASE_ACCESS), serviceId, dataSource, String.valueOf(readAccess), String.valueOf(writeAccess), configFile.getAbsolutePath() };
			commandLine = Agent.getAgent().getCommandLine(commandLine);
			
			try {
				// Runs from the service's own directory and waits for the script to exit.
				int code = call(GRANT_DATABASE_ACCESS, Agent.getAgent().getServiceDirectory(serviceId), commandLine);
				
				if( code != 0 ) {
					throw new JobException("Database grant failed: " + code);
				}
				return code;
			}
			catch( IOException e ) { 
				logger.error(e);
				e.printStackTrace();
				throw new JobException("Database grant failed: " + e.getMessage());
			}
			catch( InterruptedException e ) { 
				logger.error(e);
				e.printStackTrace();
				throw new JobException("Database grant failed: " + e.getMessage());
			}
		}
		finally {
			// wipe the sensitive configuration from memory and disk
			AgentSecurity.getInstance().clear(configurationData);
			// Unlike the other jobs, the file is removed with a plain delete after an existence
			// check, not with secureDelete.
			if( configFile != null ) {
				try {
					if( configFile.exists() ) {
						configFile.delete();
					}
				} catch( Throwable t ) { 
					// Any error while deleting is only printed, so the job's return value or its
					// JobException still stands.
					t.printStackTrace();
				}
			}
		}
	}
}
