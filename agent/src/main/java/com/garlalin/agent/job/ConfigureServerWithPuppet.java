/*
 * Configures the server with Puppet by running the runConfigurationManagement-PUPPET script as a
 * Job that returns its exit code. The certificate and key bytes are written, as UTF-8 text, to
 * files in the agent's temp directory, but only when they are given. The run-as user, node name,
 * endpoint and file paths then form the command line. The finally block hands both byte arrays to
 * AgentSecurity.clear and securely deletes whichever files exist.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.agent.AgentSecurity;
import com.garlalin.util.Id;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Runs the runConfigurationManagement-PUPPET script with the run-as user, the node name, the
 * puppet master endpoint and the files holding the node's certificate and key (NULL when not
 * given). The files are securely deleted afterwards.
 */
public class ConfigureServerWithPuppet extends Job<Integer> {
    static private final Logger logger = Logger.getLogger(ConfigureServerWithPuppet.class);

    public final static String CONFIGURE_SERVER_WITH_PUPPET = "runConfigurationManagement-PUPPET";

    private byte[] configCert;
    private byte[] configKey;
    private String endpoint;
    private String nodeName;
    private String runAsUser;

    /**
     * When no run-as user is given, it falls back to the string that Id.getCustomerId makes from
     * the customer id. The job name is shared with ConfigureServer.
     */
    public ConfigureServerWithPuppet(long pCustomerId, String pRunAsUser, String pNodeName, String pEndpoint, byte[] pConfigCert, byte[] pConfigKey) {
        super(pCustomerId, "configureServer()");
        this.runAsUser = ((pRunAsUser == null) ? Id.getCustomerId(pCustomerId, false) : pRunAsUser);
        this.nodeName = pNodeName;
        this.endpoint = pEndpoint;
        this.configCert = pConfigCert;
        this.configKey = pConfigKey;
    }

    @Override
    public Integer runJob() throws JobException {
        // Both files go under the agent's own temp directory.
        File tempDirectory = Agent.getAgent().getTempDirectory();
        File certFile = null, keyFile = null;

        try {
            try {
                // Each file is created only when its bytes are present, so a null certificate or
                // key leaves its File null. It then reaches the script as NULL.
                if( configCert != null ) {
                    certFile = File.createTempFile("puppet", ".cert", tempDirectory);
                    writeFile(certFile.getAbsolutePath(), new String(configCert, "utf-8"), false);
                }
                if( configKey != null ) {
                    keyFile = File.createTempFile("puppet", ".key", tempDirectory);
                    writeFile(keyFile.getAbsolutePath(), new String(configKey, "utf-8"), false);
                }
            }
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Could not write certificate files: " + e.getMessage());
            }
            // The arguments are the run-as user, node name, endpoint, certificate file and key
            // file, in that order. The node name is passed as given, with no NULL substitution.
            String[] commandLine = Agent.getAgent().getCommandLine(Agent.getAgent().getCommandPath(CONFIGURE_SERVER_WITH_PUPPET), runAsUser, nodeName, (endpoint == null ? "NULL" : endpoint),
                    (certFile == null ? "NULL" : certFile.getAbsolutePath()), (keyFile == null ? "NULL" : keyFile.getAbsolutePath()));

            try {
                // Runs the script from the agent's garlalin directory and waits for it to exit.
                int code = call(CONFIGURE_SERVER_WITH_PUPPET, Agent.getAgent().getGarlalinDirectory(), commandLine);

                // Only exit code 0 is returned. Any other code becomes a JobException that reports
                // the code.
                if( code == 0 ) {
                    return code;
                }
                throw new JobException("Failed to configure server: " + code);
            }
            catch( InterruptedException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Could not configure server: " + e.getMessage());
            }
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Could not configure server: " + e.getMessage());
            }
        }
        finally {
            // This runs on every path, so both arrays are handed to clear even when writing the
            // files or running the script fails.
            AgentSecurity.getInstance().clear(configCert, configKey);
            // A file that was never created is skipped. If secureDelete throws, a plain delete is
            // tried, and its result is ignored.
            for( File file : new File[] { certFile, keyFile } ) {
                if( file != null ) {
                    try {
                        AgentSecurity.getInstance().secureDelete(file);
                    }
                    catch( IOException e ) {
                        e.printStackTrace();
                        file.delete();
                    }
                }
            }
        }
    }
}
