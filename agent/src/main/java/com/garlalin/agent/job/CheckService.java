package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Runs the checkService script for one service, from its service directory, and returns the
 * state the script prints on its first line. A non-zero exit code is an error.
 */
public class CheckService extends Job<String> {
    static private final Logger logger = Logger.getLogger(CheckService.class);

    static public final String CHECK_SERVICE = "checkService";

    private String serviceId;

    public CheckService(String serviceId) {
        super(Agent.getAgent().getCustomerId(), "checkService()");
        this.serviceId = serviceId;
    }

    @Override
    public String runJob() throws JobException {
        String[] commandLine = new String[] { Agent.getAgent().getCommandPath(CHECK_SERVICE), serviceId };

        commandLine = Agent.getAgent().getCommandLine(commandLine);
        try {
            Process process = createProcessBuilder(CHECK_SERVICE, Agent.getAgent().getServiceDirectory(serviceId), commandLine).start();

            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String state = reader.readLine();

            while( reader.readLine() != null ) {
                // drain the rest so the script never blocks on a full pipe
            }
            int code = process.waitFor();

            if( code != 0 ) {
                throw new JobException("Unable to check service " + serviceId + ": " + code);
            }
            return (state == null ? "" : state.trim());
        }
        catch( IOException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to check service: " + e.getMessage());
        }
        catch( InterruptedException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to check service: " + e.getMessage());
        }
    }
}
