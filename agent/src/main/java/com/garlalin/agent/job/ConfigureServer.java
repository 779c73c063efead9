/*
 * Runs the runConfigurationManagement script as a Job that returns its exit code. The token, the
 * secret and the configuration are each written to a file in the agent's temp directory. Their
 * paths go on the command line with the other values, and NULL stands in for a missing endpoint or
 * auth id. The finally block hands the configuration bytes to AgentSecurity.clear and securely
 * deletes each file, whether the script succeeded or failed.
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
 * Hands a server to a configuration management system that has no job of its own: runs the
 * runConfigurationManagement script with the run-as user, the config type, the endpoint, the
 * token file, the auth id, the secret file and the configuration file. The three files are
 * securely deleted afterwards; a missing value is passed as NULL.
 */
public class ConfigureServer extends Job<Integer> {
    static private final Logger logger = Logger.getLogger(ConfigureServer.class);

    public final static String CONFIGURE_SERVER = "runConfigurationManagement";

    private String authId;
    private String authSecret;
    private byte[] configurationData;
    private String configToken;
    private String configType;
    private String endpoint;
    private String runAsUser;

    /**
     * When no run-as user is given, it falls back to the string that Id.getCustomerId makes from
     * the customer id.
     */
    public ConfigureServer(long pCustomerId, String pRunAsUser, String pConfigType, String pEndpoint, String pConfigToken, String pAuthId, String pAuthSecret, byte[] pConfigurationData) {
        super(pCustomerId, "configureServer()");
        this.runAsUser = ((pRunAsUser == null) ? Id.getCustomerId(pCustomerId, false) : pRunAsUser);
        this.configType = pConfigType;
        this.endpoint = pEndpoint;
        this.configToken = pConfigToken;
        this.authId = pAuthId;
        this.authSecret = pAuthSecret;
        this.configurationData = pConfigurationData;
    }

    @Override
    public Integer runJob() throws JobException {
        // All three files go under the agent's own temp directory rather than the system default.
        File tempDirectory = Agent.getAgent().getTempDirectory();
        File tokenFile = null, secretFile = null, configFile = null;

        try {
            try {
                // Unlike the optional files in the other jobs, these three are always created. A
                // missing token or secret is written as the text NULL, and missing configuration
                // data as an empty file.
                tokenFile = File.createTempFile("token", ".pem", tempDirectory);
                writeFile(tokenFile.getAbsolutePath(), (configToken == null ? "NULL" : configToken), true);
                secretFile = File.createTempFile("secret", ".pem", tempDirectory);
                writeFile(secretFile.getAbsolutePath(), (authSecret == null ? "NULL" : authSecret), true);
                configFile = File.createTempFile("configManagement", ".cfg", tempDirectory);
                // The configuration bytes are decoded as UTF-8 before being written.
                writeFile(configFile.getAbsolutePath(), new String(configurationData == null ? new byte[0] : configurationData, "utf-8"), true);
            }
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Could not write configuration files: " + e.getMessage());
            }
            // File arguments are always real paths here. Only the endpoint and the auth id can be
            // the literal NULL.
            String[] commandLine = Agent.getAgent().getCommandLine(Agent.getAgent().getCommandPath(CONFIGURE_SERVER), runAsUser, configType, (endpoint == null ? "NULL" : endpoint),
                    tokenFile.getAbsolutePath(), (authId == null ? "NULL" : authId), secretFile.getAbsolutePath(), configFile.getAbsolutePath());

            try {
                // Runs the script from the agent's garlalin directory and waits for it to exit.
                int code = call(CONFIGURE_SERVER, Agent.getAgent().getGarlalinDirectory(), commandLine);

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
            // This runs on every path, including a failure to write the files, so the
            // configuration bytes are handed to clear even when the script never ran.
            AgentSecurity.getInstance().clear(configurationData);
            // A file that was never created is null and is skipped. If secureDelete throws, a
            // plain delete is tried, and its result is ignored.
            for( File file : new File[] { tokenFile, secretFile, configFile } ) {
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
