/*
 * Starts a proxy for a service by running the agent's startProxy command from the directory
 * getGarlalinDirectory returns. runJob first splits the DNS names into a primary name and a
 * comma-separated alias list. It then writes the certificate, key and optional chain as files
 * under the agent's temp path. Finally it picks one of three command lines depending on which
 * files were written. A nonzero result becomes a JobException, and success always returns 0.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.log4j.Logger;

public class StartProxy extends Job<Integer> {
	static private final Logger logger = Logger.getLogger(StartProxy.class);
	
	public static final String START_PROXY = "startProxy";
	
	private String[] dnsNames;
	private String serviceId, serviceIpAddress, sslChainedCertificate;
	private int servicePort;
	private byte[] sslCertificate, sslKey;
	
	/**
	 * respondingToDnsNames must hold at least one name, because runJob reads its first element
	 * without a check.
	 */
	public StartProxy(long customerId, String toServiceId, String onServiceIp, int atServicePort, byte[] sslCert, byte[] sslKey, String sslChain, String ... respondingToDnsNames) {
		super(customerId, "startProxy()");
		dnsNames = respondingToDnsNames;
		serviceId = toServiceId;
		serviceIpAddress = onServiceIp;
		servicePort = atServicePort;
		sslChainedCertificate = sslChain;
		sslCertificate = sslCert;
		this.sslKey = sslKey;
	}
	
	public Integer runJob() throws JobException {
		// "NONE" stands for an empty alias list. For {"a.com","b.com","c.com"} the primary is
		// a.com and the aliases become "b.com,c.com"; for {"a.com",""} the builder stays empty and
		// the aliases stay NONE.
		String aliases = "NONE";
		String certificateFile = null, chainFile = null, keyFile = null;
		String primaryDnsName = dnsNames[0];
		
		if( dnsNames.length < 2 ) {
			aliases = "NONE";
		}
		else {
			StringBuilder aliasBuilder = new StringBuilder();
			
			for( int i=1; i<dnsNames.length; i++ ) {
				aliasBuilder.append(dnsNames[i]);
				// The comma goes only between names, never after the last one.
				if( i<(dnsNames.length-1) ) {
					aliasBuilder.append(",");
				}
			}
			if( aliasBuilder.length() > 0 ) { 
				aliases = aliasBuilder.toString();
			}
		}
		try {
			// Files are written only when both certificate and key are present; a chain given
			// without them is not written.
			if( sslCertificate != null && sslKey != null ) {
				String tempPath = Agent.getAgent().getTempPath();
				
				// File names come from the service id: service s1 gives s1.cert, s1.key and
				// s1.chained in the temp directory.
				certificateFile = Agent.getAgent().getPath(tempPath, serviceId + ".cert");
				writeFile(certificateFile, new String(sslCertificate, "utf-8"), false);

				keyFile = Agent.getAgent().getPath(tempPath, serviceId + ".key");
				writeFile(keyFile, new String(sslKey, "utf-8"), false);

				if( sslChainedCertificate != null ) {
					chainFile = Agent.getAgent().getPath(tempPath, serviceId + ".chained");
					writeFile(chainFile, sslChainedCertificate, false);
				}
			}
		}
		catch( IOException e ) { 
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Unable to write SSL data: " + e.getMessage());
		}
		String[] commandLine;
		
		try {
			// The three shapes take 10, 9 or 7 elements, and their first seven elements are the
			// same. keyFile is set whenever certificateFile is, so the key path always follows the
			// certificate path.
			if( certificateFile != null && chainFile != null ) {
				// The agent's own address comes from InetAddress.getLocalHost, whose failure is
				// the IOException handled below.
				String[] tmp = new String[] { Agent.getAgent().getCommandPath(START_PROXY), serviceId, primaryDnsName, aliases, InetAddress.getLocalHost().getHostAddress(), serviceIpAddress, String.valueOf(servicePort), certificateFile, keyFile, chainFile };
				commandLine = Agent.getAgent().getCommandLine(tmp);
			}
			else if( certificateFile != null ) {
				String[] tmp = new String[] { Agent.getAgent().getCommandPath(START_PROXY), serviceId, primaryDnsName, aliases, InetAddress.getLocalHost().getHostAddress(), serviceIpAddress, String.valueOf(servicePort), certificateFile, keyFile };
				commandLine = Agent.getAgent().getCommandLine(tmp);				
			}
			else {
				String[] tmp = new String[] { Agent.getAgent().getCommandPath(START_PROXY), serviceId, primaryDnsName, aliases, InetAddress.getLocalHost().getHostAddress(), serviceIpAddress, String.valueOf(servicePort) };
				commandLine = Agent.getAgent().getCommandLine(tmp);				
			}
		}
		catch( IOException e ) {
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Unable to determine local IP address: " + e.getMessage());
		}
		try {
			int code = call(START_PROXY, Agent.getAgent().getGarlalinDirectory(), commandLine);
			
			if( code != 0 ) {
				throw new JobException("Proxy addition failed with exit code " + code);
			}
			return 0;
		}
		catch( IOException e ) { 
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Failed to start proxy: " + e.getMessage());
		}
		catch( InterruptedException e ) { 
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Failed to start proxy: " + e.getMessage());
		}
	}
}
