/*
 * Stops a service by running the agent's stopService command with the service id, in that
 * service's directory. A nonzero result becomes a JobException naming the service and the code, so
 * a normal return is always 0. Interrupts and I/O errors are wrapped the same way with their
 * message.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.IOException;

import org.apache.log4j.Logger;

public class StopService extends Job<Integer> {
	static private final Logger logger = Logger.getLogger(StopService.class);
	
	static public final String STOP_SERVICE = "stopService";
	
	private String serviceId;
	
	public StopService(long customerId, String serviceId) {
		super(customerId, "stopService()");
		this.serviceId = serviceId;
	}
	
	public Integer runJob() throws JobException {

		String[] commandLine = new String[] { Agent.getAgent().getCommandPath(STOP_SERVICE), serviceId };
		commandLine = Agent.getAgent().getCommandLine(commandLine);				

		try {
			int code = call(STOP_SERVICE, Agent.getAgent().getServiceDirectory(serviceId), commandLine);

			// The message carries the raw code: exit code 3 for service s1 gives "Failed to stop
			// service s1: 3".
			if( code != 0 ) {
				throw new JobException("Failed to stop service " + serviceId + ": " + code);
			}
			return code;
		}
		catch( InterruptedException e ) {
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Failed to stop service " + serviceId + ": " + e.getMessage());			
		}
		catch( IOException e ) {
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Failed to stop service " + serviceId + ": " + e.getMessage());			
		}
	}
}
