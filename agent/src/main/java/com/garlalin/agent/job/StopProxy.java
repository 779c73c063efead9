/*
 * Removes a proxy by running the agent's stopProxy command with one address argument, from the
 * directory getGarlalinDirectory returns. A nonzero result, an interrupt or an I/O error each
 * becomes a JobException, and success always returns 0.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.IOException;

import org.apache.log4j.Logger;

public class StopProxy extends Job<Integer> {
	static private final Logger logger = Logger.getLogger(StopProxy.class);
	
	public static final String STOP_PROXY = "stopProxy";
	
	private String address;
	
	public StopProxy(String toAddress) {
		super(Agent.getAgent().getCustomerId(), "stopProxy()");
		address = toAddress;
	}
	
	public Integer runJob() throws JobException {
		// This array is passed to call as built; getCommandLine is not applied to it.
		String[] commandLine = new String[] { Agent.getAgent().getCommandPath(STOP_PROXY), address };
		
		try {
			int code = call(STOP_PROXY, Agent.getAgent().getGarlalinDirectory(), commandLine);
			
			if( code != 0 ) {
				throw new JobException("Proxy removal failed with exit code " + code);
			}
			return 0;
		}
		catch( IOException e ) {
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Failed to stop proxy: " + e.getMessage());
		}
		catch( InterruptedException e ) {
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Failed to stop proxy: " + e.getMessage());
		}
	}
}
