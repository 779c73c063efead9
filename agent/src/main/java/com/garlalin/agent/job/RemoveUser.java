package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Runs the removeUser script with the user id as its only argument, from the agent's garlalin
 * directory. Returns the script's exit code, and turns an interrupt or I/O failure into a
 * JobException.
 */
public class RemoveUser extends Job<Integer> {
    static private final Logger logger = Logger.getLogger(RemoveUser.class);
    
    static public final String REMOVE_USER = "removeUser";
    
    private String userId;
    
    public RemoveUser(String userId) {
        super(Agent.getAgent().getCustomerId(), "removeUser()");
        this.userId = userId;
    }

    @Override
    public Integer runJob() throws JobException {
        String[] commandLine = new String[2];
        
        commandLine[0] = Agent.getAgent().getCommandPath(REMOVE_USER);
        commandLine[1] = userId;
        
        commandLine = Agent.getAgent().getCommandLine(commandLine);
        try {
            return call(REMOVE_USER, Agent.getAgent().getGarlalinDirectory(), commandLine);
        }
        catch( InterruptedException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to remove user: " + e.getMessage());
        }
        catch( IOException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to remove user: " + e.getMessage());
        }
    }
}
