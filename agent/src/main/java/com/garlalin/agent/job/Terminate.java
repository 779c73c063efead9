/*
 * Shuts down through the agent's terminate command, run from the directory getGarlalinDirectory
 * returns. A nonzero result, an interrupt or an I/O error becomes a JobException, so a normal
 * return is always 0.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.IOException;

import org.apache.log4j.Logger;

public class Terminate extends Job<Integer> {
	static public final Logger logger = Logger.getLogger(Terminate.class);
	
	static public final String TERMINATE = "terminate";
	
	private boolean ignoreErrors = true;
	
	public Terminate(boolean ignoreErrors) {
		super(Agent.getAgent().getCustomerId(), "terminate()");
		this.ignoreErrors = ignoreErrors;
	}
	
	public Integer runJob() throws JobException {
		// String.valueOf turns the flag into the text "true" or "false", which is the command's
		// only argument after its path.
		String[] commandLine = new String[] {Agent.getAgent().getCommandPath(TERMINATE), String.valueOf(ignoreErrors) };

		commandLine = Agent.getAgent().getCommandLine(commandLine);				
		try {
			int code = call(TERMINATE, Agent.getAgent().getGarlalinDirectory(), commandLine);
			
			if( code != 0 ) {
				// The raw exit code goes into the message, so exit code 2 gives "Shutdown failure:
				// 2".
				throw new JobException("Shutdown failure: " + code);
			}
			return code;
		}
		catch( InterruptedException e ) {
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Shutdown failure: " + e.getMessage());			
		}		
		catch( IOException e ) { 
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Shutdown failure: " + e.getMessage());
		}
	}
}
