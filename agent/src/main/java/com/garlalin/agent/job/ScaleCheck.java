/*
 * Runs the agent's scaleCheck command with no arguments in the operations directory and returns
 * its exit code. It builds and starts the process itself through createProcessBuilder instead of
 * going through call.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ScaleCheck extends Job<Integer> {
	static private final Logger logger = Logger.getLogger(ScaleCheck.class);
	
	static public final String SCALE_CHECK = "scaleCheck";
	
	public ScaleCheck() {
		super(Agent.getAgent().getCustomerId(), "scaleCheck()");
	}
	
	public Integer runJob() throws JobException {
		String[] commandLine = new String[] { Agent.getAgent().getCommandPath(SCALE_CHECK) };
		commandLine = Agent.getAgent().getCommandLine(commandLine);


		try {
			ProcessBuilder builder = createProcessBuilder(SCALE_CHECK, Agent.getAgent().getOperationsDirectory(), commandLine);
			Process process = builder.start();

			// Closing the child's standard input gives it end-of-input at once, so the command
			// cannot sit waiting for input the agent never sends.
			process.getOutputStream().close();
			// The exit code is returned unchanged, so a nonzero value reaches the caller as a
			// result, not as a JobException.
			return process.waitFor();
		}
		catch( IOException e ) { 
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Unable to determine scaling needs: " + e.getMessage());
		}
		catch( InterruptedException e ) { 
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Unable to determine scaling needs: " + e.getMessage());
		}
	}
}
