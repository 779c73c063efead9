/*
 * Starts a service by running the agent's startService command in that service's directory,
 * passing the service id followed by any replication arguments. The result of call is returned
 * unchecked, so a nonzero exit reaches the caller as a value. Only interrupts and I/O errors
 * become a JobException.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.IOException;

import org.apache.log4j.Logger;

public class StartService extends Job<Integer> {
	static private final Logger logger = Logger.getLogger(StartService.class);
	
	static public final String START_SERVICE = "startService";
	
	private String[] replicationInfo;
	private String serviceId;
	
	public StartService(long customerId, String serviceId, String ... replicationInfo) {
		super(customerId, "startService()");
		this.serviceId = serviceId;
		// An explicit null for the varargs becomes an empty array, so runJob can size the command
		// line without a null check.
		this.replicationInfo = ( replicationInfo == null ? new String[0] : replicationInfo );
	}
	
	public Integer runJob() throws JobException {
		
		// Two slots come before the replication arguments: for ("s1", "a", "b") the line becomes
		// [command path, s1, a, b].
		String[] commandLine = new String[replicationInfo.length+2];
		
		commandLine[0] = Agent.getAgent().getCommandPath(START_SERVICE);
		commandLine[1] = serviceId;
		for( int i=0; i<replicationInfo.length; i++ ) {
			commandLine[i+2] = replicationInfo[i];
		}
		commandLine = Agent.getAgent().getCommandLine(commandLine);				
		try {
			return call(START_SERVICE, Agent.getAgent().getServiceDirectory(serviceId), commandLine);
		}
		catch( InterruptedException e ) {
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Unable to start service " + serviceId + ": " + e.getMessage());
		}
		catch( IOException e ) {
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Unable to start service " + serviceId + ": " + e.getMessage());
		}
	}
}
