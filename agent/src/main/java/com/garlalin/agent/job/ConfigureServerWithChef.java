/*
 * Runs Chef configuration management on the local server through an external command. runJob
 * writes two files to the agent temp directory: runList.cfg, holding the run list as JSON, and
 * token.pem, holding the auth secret. It then calls the CHEF command with user, node name, both
 * file paths, auth id, endpoint and environment. Both files are deleted afterwards with
 * AgentSecurity.secureDelete, falling back to a plain delete if that throws IOException. The
 * result is the command's exit code, returned only when it is 0.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.agent.AgentSecurity;
import com.garlalin.util.Id;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureServerWithChef extends Job<Integer> {
    static private final Logger logger = Logger.getLogger(ConfigureServerWithChef.class);

    /**
     * Command key: resolved to an executable path and also passed to call as the command name.
     */
    public final static String  CONFIGURE_SERVER_WITH_CHEF = "runConfigurationManagement-CHEF";

    private String              runAsUser;
    private String              nodeName; 
    private String              endpoint;
    private String              authId;
    private String              authSecret;
    private String[]            runList;
    private String              environmentId;

    /**
     * A null run-as user is replaced by the string Id.getCustomerId gives for the customer id. The
     * other arguments may be null; runJob replaces several nulls with the text "NULL".
     */
    public ConfigureServerWithChef(long pCustomerId,  String pRunAsUser, String pNodeName, 
    		String pEndpoint, String pAuthId, String pAuthSecret, 
    		String[] pRunlist, String pEnvironmentId) {
        super(pCustomerId, "configureServer()");

        this.runAsUser    = ((pRunAsUser == null) ? Id.getCustomerId(pCustomerId, false) : pRunAsUser);
        this.nodeName     = pNodeName;
        this.endpoint     = pEndpoint;
        this.authId       = pAuthId;
        this.authSecret   = pAuthSecret;
        this.runList      = pRunlist;
        this.environmentId = pEnvironmentId;
    }

    @Override
    public Integer runJob() throws JobException {
    	logger.info("Running chef configuration management");

        File runListFile = null;
        File tokenFile = null;

        try {
            File tempDirectory = Agent.getAgent().getTempDirectory();
            runListFile = Agent.getAgent().getFile(tempDirectory.getAbsolutePath(), "runList.cfg");

            // A leftover run-list file is removed first; if it cannot be deleted the job aborts.
            if( runListFile.exists() ) {
                if( !runListFile.delete() ) {
                    logger.error("Could not overwrite existing configManagement.cfg file.");
                    throw new JobException("Could not overwrite existing configManagement.cfg file.");
                }
            }
            
            try {

            	JSONObject runListJSON = new JSONObject();
            	JSONArray  runListArrayJSON = new JSONArray();
	            // A null run list gives an empty array, so the file becomes {"run_list":[]}. Items
	            // keep their order: {"recipe[a]","role[b]"} becomes
	            // {"run_list":["recipe[a]","role[b]"]}.
	            if (runList != null) {
	            	for(String runListItem : runList) { 		 
	            		runListArrayJSON.put(runListItem);
	            	}					
	            }	
				runListJSON.put("run_list",runListArrayJSON);
	            logger.info("Writing configuration file: " + runListFile.getAbsolutePath());
	            writeFile(runListFile.getAbsolutePath(), runListJSON.toString(), true);
            } 
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Could not write configuration file: " + e.getMessage());
            } 
            catch( JSONException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Could not create run list JSON: " + e.getMessage());
            }

            String token;
            // The command always receives a token file path; without a secret the file contains
            // the literal text NULL.
            if (authSecret != null) {
            	System.out.println("authSecret is not null");
            	token = authSecret;
            }
            else {
            	System.out.println("authSecret is null");
                token = "NULL";
            }
            
            tokenFile = Agent.getAgent().getFile(tempDirectory.getAbsolutePath(), "token.pem");

            // Same rule as the run-list file: a stale token.pem must be deletable, or the job
            // stops.
            if( tokenFile.exists() ) {
                if( !tokenFile.delete() ) {
                    logger.error("Could not overwrite existing token.pem file.");
                    throw new JobException("Could not overwrite existing token.pem file.");
                }
            }
            try {
	            logger.info("Writing token file: " + tokenFile.getAbsolutePath());
                writeFile(tokenFile.getAbsolutePath(), token, true);
            } 
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Could not write token file: " + e.getMessage());
            }
            
            // Nulls become the literal "NULL" so the command gets a fixed number of arguments.
            // These assignments overwrite the fields, so the substitution stays for later runs of
            // the same instance.
            if (authId == null) authId="NULL";
            if (endpoint == null) endpoint="NULL";
            
            String[] commandLine = Agent.getAgent().getCommandLine(Agent.getAgent().getCommandPath(CONFIGURE_SERVER_WITH_CHEF), runAsUser, nodeName, tokenFile.getAbsolutePath(), runListFile.getAbsolutePath(), authId, endpoint, environmentId);
            System.out.println("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
            System.out.println("ConfigureServer:: token received");
            System.out.println("ConfigureServer:: running commandLine: " + Arrays.toString(commandLine));
            try {
                // Runs with the agent's own directory as working directory.
                int code = call(CONFIGURE_SERVER_WITH_CHEF, Agent.getAgent().getGarlalinDirectory(), commandLine);
                System.out.println("returned with code " + code);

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
            // Both temp files are removed in the finally block whatever the outcome. If secure
            // deletion throws IOException, a plain delete is tried instead.
            if( runListFile != null ) {
                try {
                    AgentSecurity.getInstance().secureDelete(runListFile);
                } 
                catch( IOException e ) {
                    e.printStackTrace();
                    runListFile.delete();
                }
            }
            if( tokenFile != null ) {
                try {
                    AgentSecurity.getInstance().secureDelete(tokenFile);
                } 
                catch( IOException e ) {
                    e.printStackTrace();
                    tokenFile.delete();
                }
            }
        }
    }
}
