/*
 * Hooks the agent into the servlet container's lifecycle. On startup it turns intrusion monitoring
 * on and runs AgentSecurity.initialize on a daemon thread, because that call can block for a
 * minute and then hand off to the handshake retries. On shutdown it turns monitoring off and calls
 * terminate, which also wakes that waiting thread so it returns without a handshake.
 */
package com.garlalin.agent;

import com.garlalin.agent.ids.IdsFactory;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class ServerListener implements ServletContextListener {
    static public final Logger logger = Logger.getLogger(ServerListener.class);

    public void contextDestroyed(ServletContextEvent event) {
        logger.debug("enter - contextDestroyed(ServletContextEvent)");
        try {
            logger.info("Server Listener - STOPPING...");
            IdsFactory.getInstance().monitor(false);
            AgentSecurity.getInstance().terminate();
            logger.info("Server Listener - STOPPED");
        }
        finally {
            logger.debug("exit - contextDestroyed(ServletContextEvent)");
        }
    }
    
    public void contextInitialized(ServletContextEvent event) {
        logger.debug("enter - contextInitialized(ServletContextEvent)");
        try {
            logger.info("Server Listener - STARTING...");

            IdsFactory.getInstance().monitor(true);

            // initialization may wait, so run it in the background
            Thread t = new Thread() {
                public void run() {
                    AgentSecurity.getInstance().initialize();
                }
            };
            
            // A daemon thread does not keep the JVM alive if initialization is still waiting at
            // exit.
            t.setDaemon(true);
            t.setName("AGENT INITIALIZATION");
            t.start();
        }
        finally {
            logger.debug("exit - contextInitialized(ServletContextEvent)");
        }
    }
}
