/*
 * Installs a data source into a service. It downloads a restore image from blob storage to an
 * agent temp file, writes the configuration bytes to a temp config file, and runs an external
 * install command with both paths in the service's directory. If the image is reported missing,
 * one retry asks for the same name with .part.1 appended. Both temp files are deleted once the
 * command has run or failed, and the configuration bytes are cleared when runJob ends.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.agent.AgentSecurity;
import com.garlalin.agent.ws.EncryptedKeys;
import com.garlalin.util.EncryptionVersion;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.wellador.cloud.CloudException;
import org.wellador.cloud.CloudProvider;
import org.wellador.cloud.InternalException;
import org.wellador.cloud.storage.FileTransfer;

public class InstallDataSource extends Job<Integer> {
    static private final Logger logger = Logger.getLogger(InstallDataSource.class);

    static public final String INSTALL_DATA_SOURCE = "installDataSource";

    private byte[]                configurationData       = null;
    private String                dataSourceImage         = null;
    private String                imageDirectory          = null;
    private CloudProvider         provider                = null;
    private String                serviceId               = null;
        
    /**
     * Both constructors keep the same five values. runJob clears configurationData through
     * AgentSecurity when it ends.
     */
    public InstallDataSource(CloudProvider provider, long customerId, String serviceId, String imageDirectory, String dataSourceImage, byte[] configurationData, EncryptionVersion encryption, byte[] publicKey, byte[] privateKey) {
        super(customerId, "installDataSource()");

        this.configurationData = configurationData;
        this.serviceId = serviceId;
        this.dataSourceImage = dataSourceImage;
        this.imageDirectory = imageDirectory;
        this.provider = provider;
    }    
    
    public InstallDataSource(CloudProvider provider, long customerId, String serviceId, String dsImageDirectory, String dsImageFile, byte[] configuration, EncryptionVersion encryptionVersion, EncryptedKeys encryptionKeys) {
        super(customerId, "installDataSource()");

        this.configurationData = configuration;
        this.serviceId = serviceId;
        this.dataSourceImage = dsImageFile;
        this.imageDirectory = dsImageDirectory;
        this.provider = provider;
    }    
    
    @Override
    public Integer runJob() throws JobException {
        try {
            // createTempFile creates the file, so it is deleted here and later rewritten by
            // writeFile. The restore target is removed too, so the download starts from nothing.
            File configFile = File.createTempFile("installds", ".cfg");
            File restoreFile = Agent.getAgent().getTempFile(dataSourceImage);

            if( configFile.exists() ) {
                configFile.delete();
            }
            if( restoreFile.exists() ) {
                restoreFile.delete();
            }
            try {
                FileTransfer xfer = null;
            
                try {
                    xfer = provider.getStorageServices().getBlobStoreSupport().download(imageDirectory, dataSourceImage, restoreFile);                
                }
                catch( CloudException e ) {
                    logger.error(e);
                    e.printStackTrace();
                    // Only messages saying the object was not found trigger the fallback; any
                    // other storage error fails the job.
                    if( !e.getMessage().contains("not found") && !e.getMessage().contains("File does not exist") ) {
                        throw new JobException("Unable to download service image " + imageDirectory + "/" + dataSourceImage + ": " + e.getMessage());
                    }
                    logger.info(" looking for " + dataSourceImage + ".part.1" + " file.");
                    // The field itself changes, so later log and error messages name the .part.1
                    // object, while the download target file stays the same.
                    dataSourceImage = dataSourceImage + ".part.1";
                    xfer = provider.getStorageServices().getBlobStoreSupport().download(imageDirectory, dataSourceImage, restoreFile);                
                }
                // Polls every 15 seconds with no upper limit. An interrupt restores the thread's
                // interrupt flag and aborts the job.
                while( xfer != null && !xfer.isComplete() ) {
                    // TODO: give up at some point
                    try { Thread.sleep(15000L); } catch( InterruptedException e ) { Thread.currentThread().interrupt(); throw new JobException("Interrupted downloading " + imageDirectory + "/" + dataSourceImage); }
                    logger.info("Service image download " + xfer.getPercentComplete() + "% complete.");
                }
                // A finished transfer can still carry an error, which is checked here before the
                // file is used.
                Throwable t = xfer.getTaskError();
                if( t != null ) {
                    throw new JobException("Failed to download datataservice image " + imageDirectory + "/" + dataSourceImage + ": " + t.getMessage());
                }
                logger.info("Download complete.");
            }
            catch( InternalException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException(e.getMessage());
            }
            catch( CloudException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException(e.getMessage());
            }
            try {
                // The configuration bytes are decoded as UTF-8 text before being written.
                writeFile(configFile.getAbsolutePath(), new String(configurationData, "utf-8"), true);
            }
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException(e.getMessage());
            }
            try {
                // Arguments are the service id, the config file path and the downloaded image
                // path. The command runs with the service's own directory as working directory.
                String[] commandLine = { Agent.getAgent().getCommandPath(INSTALL_DATA_SOURCE), serviceId, configFile.getAbsolutePath(), restoreFile.getAbsolutePath() };
                
                commandLine = Agent.getAgent().getCommandLine(commandLine);
                int code = call(INSTALL_DATA_SOURCE, Agent.getAgent().getServiceDirectory(serviceId), commandLine);
                
                if( code != 0 ) {
                    throw new JobException("Data source installation failed with return code: " + code);
                }
            }
            finally {
                configFile.delete();
                restoreFile.delete();
            }
            // Reached only when the install command exited 0; nonzero codes throw above.
            return 0;
        } 
        catch( IOException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Data source installation failed: " + e.getMessage());
        } 
        catch( InterruptedException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Data source installation failed: " + e.getMessage());
        } finally {
            AgentSecurity.getInstance().clear(configurationData);
        }
    }
}
