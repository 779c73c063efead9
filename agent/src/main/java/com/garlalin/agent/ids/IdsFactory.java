package com.garlalin.agent.ids;

import com.garlalin.agent.Agent;

import org.apache.log4j.Logger;

/**
 * Switches the server's intrusion detection on while the agent runs and off when it stops,
 * through the agent's monitorIntrusions command ("start" or "stop").
 */
public class IdsFactory {
    static private final Logger logger = Logger.getLogger(IdsFactory.class);

    static public final String MONITOR_INTRUSIONS = "monitorIntrusions";

    static private final IdsFactory instance = new IdsFactory();

    static public IdsFactory getInstance() {
        return instance;
    }

    private IdsFactory() { }

    /**
     * Never throws: a failure is logged, and the agent goes on without monitoring.
     */
    public synchronized void monitor(boolean on) {
        Agent agent = Agent.getAgent();
        String[] commandLine = agent.getCommandLine(agent.getCommandPath(MONITOR_INTRUSIONS), (on ? "start" : "stop"));

        try {
            ProcessBuilder builder = new ProcessBuilder(commandLine);

            builder.directory(agent.getGarlalinDirectory());
            builder.redirectErrorStream(true);
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            Process process = builder.start();

            process.getOutputStream().close();
            int code = process.waitFor();

            if( code != 0 ) {
                logger.error("Intrusion monitoring could not be turned " + (on ? "on" : "off") + ": " + code);
            }
            else {
                logger.info("Intrusion monitoring turned " + (on ? "on." : "off."));
            }
        }
        catch( Throwable t ) {
            logger.error("Intrusion monitoring could not be turned " + (on ? "on" : "off") + ": " + t.getMessage());
        }
    }
}
