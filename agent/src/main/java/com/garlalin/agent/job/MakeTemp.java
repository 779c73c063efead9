/*
 * Runs the makeTemp command in the agent's operations directory, then checks that the agent's temp
 * directory exists. Failures of the command itself are only logged, so the job succeeds or fails
 * solely on whether that directory is present afterwards.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class MakeTemp extends Job<Integer> {
    private static final Logger logger = Logger.getLogger(MakeTemp.class);
    
    static public final String MAKE_TEMP = "makeTemp";

    public MakeTemp() {
        super(Agent.getAgent().getCustomerId(), "makeTemp()");
    }
    
    @Override
    public Integer runJob() throws JobException {
        String[] cmd = { Agent.getAgent().getCommandPath(MAKE_TEMP) };
        
        cmd = Agent.getAgent().getCommandLine(cmd);
        try {
            // The exit code is discarded; a nonzero code is caught only if the directory check
            // below fails.
            call(MAKE_TEMP, Agent.getAgent().getOperationsDirectory(), cmd);
        } catch( InterruptedException e ) {
            logger.error(e);
            e.printStackTrace();
            // Restores the interrupt flag, since the exception is swallowed here, so callers can
            // still see it.
            Thread.currentThread().interrupt();
        } catch( IOException e ) {
            logger.error(e);
            e.printStackTrace();
        }
        File dir = Agent.getAgent().getTempDirectory();

        if( !dir.exists() ) {
            throw new JobException("Unable to create temp directory.");
        }
	    return 0;
    }
}
