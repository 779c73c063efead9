package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Runs the rename script with the server name and then the IP address, in that order. It runs from
 * the agent's operations directory, not the garlalin directory. Returns the exit code, and an
 * interrupt or I/O failure becomes a JobException.
 */
public class Rename extends Job<Integer> {
    static private final Logger logger = Logger.getLogger(Rename.class);
    
    static public final String RENAME = "rename";
    
    private String ipAddress;
    private String serverName;
    
    public Rename(String serverName, String ipAddress) {
        super(Agent.getAgent().getCustomerId(), "rename()");
        this.serverName = serverName;
        this.ipAddress = ipAddress;
    }

    @Override
    public Integer runJob() throws JobException {
        String[] commandLine = new String[3];
        
        commandLine[0] = Agent.getAgent().getCommandPath(RENAME);
        commandLine[1] = serverName;
        commandLine[2] = ipAddress;
        
        commandLine = Agent.getAgent().getCommandLine(commandLine);
        try {
            return call(RENAME, Agent.getAgent().getOperationsDirectory(), commandLine);
        }
        catch( InterruptedException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to rename server: " + e.getMessage());
        }
        catch( IOException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to rename server: " + e.getMessage());
        }
    }
}
