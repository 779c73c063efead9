package com.garlalin.standin;

import com.garlalin.agent.api.AgentData;
import com.garlalin.agent.ws.AgentService;
import com.garlalin.agent.ws.AgentServiceFactory;
import com.garlalin.agent.ws.AgentToken;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.Properties;

/**
 * The provisioning side, as the README shows it: reads the key and token of the agent's latest
 * handshake, as the provisioning stand-in recorded them, and drives the agent with them.
 * Arguments: the recorded agent.properties, then optionally a job id to look up.
 */
public class ProvisioningExample {
    static public void main(String ... args) throws Exception {
        Properties handshake = new Properties();

        try( InputStream in = new FileInputStream(args[0]) ) {
            handshake.load(in);
        }
        byte[] key = Base64.getDecoder().decode(handshake.getProperty("key"));
        String token = handshake.getProperty("token");
        AgentService agent = AgentServiceFactory.getInstance().getAgentService(handshake.getProperty("privateIp"));

        System.out.println("heartbeat: " + agent.heartbeat());
        if( agent.heartbeat().equals("WAITING") ) {
            // cloud 1, customer 1001, region, zone, server id and name; no ephemeral file system
            agent.initialize(new AgentToken(key, token), 1L, 1001L, "us-east-1", "us-east-1a", "1", "example server", null, null);
            for( int i=0; i<60 && agent.heartbeat().equals("WAITING"); i++ ) {
                Thread.sleep(500L);
            }
            System.out.println("heartbeat: " + agent.heartbeat());
            // no services to start on this server; starting them moves the agent on to RUNNING
            agent.startServices(new AgentToken(key, token));
            System.out.println("heartbeat: " + agent.heartbeat());
        }
        AgentData data = agent.getAgentData(new AgentToken(key, token));

        System.out.println("agent data: " + data.getServerState() + ", " + data.getPlatform() + ", " + data.getCpuCount() + " CPUs, load " + data.getCpuLoad()
                + ", RAM " + data.getCurrentRam() + "/" + data.getMaxRam() + " MiB, " + data.getProcesses() + " processes");
        if( args.length > 1 ) {
            System.out.println("job " + args[1] + ": " + agent.getJobDescription(new AgentToken(key, token), Long.parseLong(args[1])));
        }
    }
}
