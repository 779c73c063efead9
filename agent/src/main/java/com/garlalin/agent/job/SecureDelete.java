/*
 * Deletes one file by running the agent's secureDelete command on its name, from the directory
 * getGarlalinDirectory returns. Afterwards it removes the file with File.delete if it still
 * exists. The command's result is returned unchecked, so a nonzero exit reaches the caller as a
 * value, while interrupt and I/O failures become a JobException.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class SecureDelete extends Job<Integer> {
	static private final Logger logger = Logger.getLogger(SecureDelete.class);
	
	static public final String SECURE_DELETE = "secureDelete";
	
	private String fileName;
	
	public SecureDelete(String fileName) {
		super(Agent.getAgent().getCustomerId(), "secureDelete()");
		this.fileName = fileName;
	}
	
	public Integer runJob() throws JobException {
		try {
			String[] commandLine = new String[] { Agent.getAgent().getCommandPath(SECURE_DELETE), fileName };
			commandLine = Agent.getAgent().getCommandLine(commandLine);				

			try {
				return call(SECURE_DELETE, Agent.getAgent().getGarlalinDirectory(), commandLine);
			}
			catch( InterruptedException e ) {
				logger.error(e);
				e.printStackTrace();
				throw new JobException("Unable to secure delete: " + e.getMessage());
			}
			catch( IOException e ) {
				logger.error(e);
				e.printStackTrace();
				throw new JobException("Unable to secure delete: " + e.getMessage());
			}
		}
		finally {
			// make sure the file is gone even if the secure delete command failed
			File f = new File(fileName);
			
			// The finally block also runs when a JobException is thrown, so this plain delete
			// happens on every path.
			if( f.exists() ) {
				f.delete();
			}
		}
	}
}
