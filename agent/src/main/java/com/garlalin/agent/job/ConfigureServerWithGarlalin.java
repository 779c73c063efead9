/*
 * Fetches configuration scripts from cloud blob storage and runs each one locally through the
 * GARLALIN command. runJob makes two passes over the same path list. The first downloads every
 * script into its own numbered temp folder, scriptN/name. The second rebuilds those paths in the
 * same order and runs each script as the chosen user. Every download finishes before any script
 * runs, so a failed download means no script is executed.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Id;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.wellador.cloud.CloudException;
import org.wellador.cloud.CloudProvider;
import org.wellador.cloud.InternalException;
import org.wellador.cloud.storage.CloudStoreObject;
import org.wellador.cloud.storage.FileTransfer;

public class ConfigureServerWithGarlalin extends Job<Integer> {
    static private final Logger logger = Logger.getLogger(ConfigureServerWithGarlalin.class);

    /**
     * Command key: resolved to an executable path and also passed to call as the command name.
     */
    public final static String  CONFIGURE_SERVER_WITH_GARLALIN = "runConfigurationManagement-GARLALIN";

    private String              customerId;
    private CloudProvider       provider;
    private String              runAsUser;

    /**
     * Blob paths of the form directory/name; the last '/' splits folder from file name.
     */
    private String[]              scriptFiles;

    /**
     * Converts the numeric customer id to the string form passed later on each command line.
     */
    public ConfigureServerWithGarlalin(CloudProvider provider, long pCustomerId, String runAsUser, String[] scriptFiles) {
        super(pCustomerId, "installService()");
        this.scriptFiles = scriptFiles;
        this.customerId = Id.getCustomerId(pCustomerId, false);
        this.provider = provider;
        this.runAsUser = runAsUser;

        System.out.println(" --> All the params:\n"+
        					"provider:" + provider + 
        					", customerId:" + pCustomerId + 
        					", runAsUser:" + runAsUser + 
        					"\n -- file list: " + Arrays.toString(scriptFiles));
    }

    @Override
    public Integer runJob() throws JobException {
        File script = null;
        File tempDirectory = Agent.getAgent().getTempDirectory();
        String scriptFile;
        int index = 0;
        
        for (String scriptFullPath : scriptFiles) {
        	//find the last '/' path separator
        	int sep = scriptFullPath.lastIndexOf('/');
            // "scripts/setup/init.sh" gives name "init.sh" and directory "scripts/setup". A path
            // with no '/' gives sep -1, so the name is the whole path and the directory is "".
            scriptFile = scriptFullPath.substring(sep + 1, scriptFullPath.length());
            String scriptDirectory = (sep < 0 ? "" : scriptFullPath.substring(0, sep));

            //write in a temp folder of its own with original name, so that scripts of one name stay apart
            script = new File(tempDirectory.getAbsolutePath() + File.separator + "script" + (index++) + File.separator + scriptFile);
            // Creates scriptN on first use, so each download has a destination folder.
            script.getParentFile().mkdirs();
	        if( script.exists() ) {
	            logger.info("Deleting prior download of script...");
	            script.delete();
	            logger.info("Deleted.");
	        }
	        try {
	            logger.info("Temp directory ready, downloading from " + scriptDirectory + "/" + scriptFile);
	            CloudStoreObject cloudScriptFile = new CloudStoreObject();
	            cloudScriptFile.setDirectory(scriptDirectory);
	            cloudScriptFile.setName(scriptFile);
	            // The download is polled rather than blocked on. The loop checks isComplete every
	            // 15 seconds and logs the progress percentage.
	            FileTransfer xfer = provider.getStorageServices().getBlobStoreSupport().download(cloudScriptFile, script);
	
	            while( !xfer.isComplete() ) {
	                try {
	                    Thread.sleep(15000);
	                } 
	                catch( InterruptedException e ) {
	                    // Restores the interrupt flag before giving up, so callers up the stack
	                    // can still see the interruption.
	                    Thread.currentThread().interrupt();
	                    throw new JobException("Interrupted downloading script " + scriptDirectory + "/" + scriptFile);
	                }
	                logger.info("Script " + scriptFile + " download " + xfer.getPercentComplete() + "% complete.");
	            }
	            // Completion does not mean success; an error recorded by the transfer task is
	            // turned into a failure here.
	            Throwable taskError = xfer.getTaskError();
	            if( taskError != null ) {
	                throw new JobException("Failed to download script " + scriptDirectory + "/"  + scriptFile + ": " + taskError.getMessage());
	            }
	
	            logger.info("Download complete.");
	        } 
	        catch( InternalException e ) {
	            logger.error(e);
	            e.printStackTrace();
	            throw new JobException("Unable to download script " + scriptDirectory + "/"  + scriptFile + ": " + e.getMessage());
	        } 
	        catch( CloudException e ) {
	            logger.error(e);
	            e.printStackTrace();
	            throw new JobException("Unable to download script " + scriptDirectory + "/"  + scriptFile + ": " + e.getMessage());
	        } 
	        catch( Throwable e ) {
	            logger.error(e);
	            e.printStackTrace();
	            throw new JobException("Unable to download script " + scriptDirectory + "/"  + scriptFile + ": " + e.getMessage());
	        }
	        logger.info("Size of " + script.getAbsolutePath() + ": " + script.length());
        }

        // Defaults the run-as user to "garlalin" and stores it in the field, so later runs keep
        // that value.
        if( runAsUser == null ) {
            runAsUser = "garlalin";
        }
        // Reset so the second pass numbers the scripts the same way as the download pass and finds
        // each downloaded file again.
        index = 0;
        
        for (String scriptFullPath : scriptFiles) {
        	//find the last '/' path separator
        	int sep = scriptFullPath.lastIndexOf('/');
            scriptFile = scriptFullPath.substring(sep + 1, scriptFullPath.length());
            
            //the script's own temp folder, as downloaded above
            script = new File(tempDirectory.getAbsolutePath() + File.separator + "script" + (index++) + File.separator + scriptFile);
            // Arguments in order: run-as user, customer id string, local script path.
            String[] commandLine = Agent.getAgent().getCommandLine(Agent.getAgent().getCommandPath(CONFIGURE_SERVER_WITH_GARLALIN), runAsUser, this.customerId, script.getAbsolutePath());
            
            System.out.println("Command Line = " + Arrays.toString(commandLine));
            
            try {
                // Each script runs with its own scriptN folder as working directory. A nonzero
                // result stops the loop at that script.
                int code = call(CONFIGURE_SERVER_WITH_GARLALIN, script.getParentFile(), commandLine);
    
                if( code != 0 ) {
                    logger.error("Install service returned error code " + code);
                    throw new JobException("Unable to install script using: " + script.getAbsolutePath() + ": " + code);
                }				
                logger.info("Script " + scriptFile + " installed successfully.");
            } 
            catch( InterruptedException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to install script using " + script.getAbsolutePath() + ": " + e.getMessage());
            } 
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to install script using " + script.getAbsolutePath() + ": " + e.getMessage());
            }    
        }
        return 0;
    }
}
