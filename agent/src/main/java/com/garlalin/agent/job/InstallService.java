/*
 * Installs a service on this host. It makes sure the services directory exists, wipes and
 * recreates the service's own directory, downloads the service image from blob storage into it,
 * and runs an external install command on the downloaded file. getServiceImage resolves the image
 * path and refuses names that resolve outside the service directory. The run-as user defaults to
 * the customer id string. The finally block clears the key arrays and deletes the downloaded image
 * whether installation worked or not.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.agent.AgentSecurity;
import com.garlalin.agent.api.AgentException;
import com.garlalin.agent.ws.EncryptedKeys;
import com.garlalin.util.EncryptionVersion;
import com.garlalin.util.Id;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.wellador.cloud.CloudException;
import org.wellador.cloud.CloudProvider;
import org.wellador.cloud.InternalException;
import org.wellador.cloud.compute.Platform;
import org.wellador.cloud.storage.FileTransfer;

public class InstallService extends Job<Integer> {
    static private final Logger logger = Logger.getLogger(InstallService.class);
    
    static public final String INSTALL_SERVICE = "installService";

    private byte[]                cloudAccessKey          = null;
    private byte[]                cloudSecretKey          = null;
    /**
     * Holds the text customer id from Id.getCustomerId, separate from the numeric id given to the
     * superclass. It is passed to the install command and is the default run-as user.
     */
    private String                customerId              = null;
    private CloudProvider provider                = null;
    private String                runAsUser               = null;
    private String                serviceId               = null;
    private String                serviceImageFile        = null;
    private String                serviceImageDirectory   = null;
        
    public InstallService(CloudProvider provider, long customerId, String serviceId, String runAsUser, String serviceImageDirectory, String serviceImageFile, byte[] cloudAccessKey, byte[] cloudSecretKey, EncryptionVersion encryption, byte[] backupPublicKey, byte[] backupPrivateKey) {
        super(customerId, "installService()");
        this.serviceId = serviceId;
        this.serviceImageFile = serviceImageFile;
        this.serviceImageDirectory = serviceImageDirectory;
        this.customerId = Id.getCustomerId(customerId, false);
        this.provider = provider;
        this.cloudAccessKey = cloudAccessKey;
        this.cloudSecretKey = cloudSecretKey;
        this.runAsUser = runAsUser;
    }
    
    /**
     * Storage keys arrive encrypted and are decrypted here. When storageKeys is null or decryption
     * throws, the key fields stay null or only partly set, and construction still succeeds.
     */
    public InstallService(CloudProvider provider, long customerId, String serviceId, String runAsUser, String serviceImageDirectory, String serviceImageFile, EncryptedKeys storageKeys, EncryptionVersion encryptionVer, EncryptedKeys encryptionKeys) {
        super(customerId, "installService()");
        this.serviceId = serviceId;
        this.serviceImageFile = serviceImageFile;
        this.serviceImageDirectory = serviceImageDirectory;
        this.customerId = Id.getCustomerId(customerId, false);
        this.provider = provider;
        try {
            if(storageKeys!=null) {
                this.cloudAccessKey = AgentSecurity.getInstance().decrypt(storageKeys.getPublicPart());

                this.cloudSecretKey = AgentSecurity.getInstance().decrypt(storageKeys.getPrivatePart());
                System.out.println("Found cloudAccessKeys... decrypted.");

            }
        } catch (AgentException e) {
            e.printStackTrace();
        }
        this.runAsUser = runAsUser;
        System.out.println(" --> All the params:\n" +
                            "provider:"+provider+", customerId:"+customerId+", serviceId:"+serviceId+", runAsUser:"+runAsUser+"\n" +
                                "serviceImageDir:"+serviceImageDirectory+", serviceImageFile:"+serviceImageFile+", storageKeys:"+storageKeys+"\n"+
                                "encryptionVer:"+encryptionVer+", encryptionKeys:"+encryptionKeys);
    }    
    
    /**
     * Builds the image path inside serviceDirectory and compares canonical paths. Adding a
     * separator to the base makes /svc/a2/x fail against base /svc/a, and a file name like
     * ../other resolves outside the base and is rejected.
     */
    private File getServiceImage(File serviceDirectory) throws JobException {
        File image = new File(serviceDirectory.getAbsolutePath() + File.separator + serviceImageFile);

        try {
            String base = serviceDirectory.getCanonicalPath();
            String path = image.getCanonicalPath();

            if( !base.endsWith(File.separator) ) {
                base = base + File.separator;
            }
            if( !path.startsWith(base) ) {
                throw new JobException("Invalid service image file: " + serviceImageFile);
            }
        }
        catch( IOException e ) {
            logger.error(e);
            throw new JobException("Unable to resolve service image file " + serviceImageFile + ": " + e.getMessage());
        }
        return image;
    }

    @Override
    public Integer runJob() throws JobException {
        File serviceImage = null;

        logger.info("Installing service " + serviceId + "...");

        try {
            File dir = Agent.getAgent().getServicesDirectory();

            if( !dir.exists() ) {
                // On Windows the directory is created directly. Elsewhere it is created and
                // chowned through sudo, and failures of those commands are logged without stopping
                // the job.
                if( Agent.getAgent().getPlatform().equals(Platform.WINDOWS.name()) ) {
                    dir.mkdir();
                }
                else {
                    String[] cmd = new String[]{"sudo", "mkdir", dir.getAbsolutePath()};
                    String[] cmd2 = new String[]{"sudo", "chown", "garlalin:garlalin", dir.getAbsolutePath()};
                    // TODO: handle different user names
                    cmd = Agent.getAgent().getCommandLine(cmd);
                    cmd2 = Agent.getAgent().getCommandLine(cmd2);
                    try {
                        call("mkdir", Agent.getAgent().getOperationsDirectory(), cmd);
                        call("chown", Agent.getAgent().getOperationsDirectory(), cmd2);
                    }
                    catch( InterruptedException e ) {
                        logger.error(e);
                        e.printStackTrace();
                    }
                    catch( IOException e ) {
                        logger.error(e);
                        e.printStackTrace();
                    }
                }
            }
            logger.info("Services directory in place, setting up the service directory...");
            File serviceDirectory = Agent.getAgent().getServiceDirectory(serviceId);

            // Any earlier installation is removed with Clear before mkdir, so the install starts
            // from an emptied directory.
            if( serviceDirectory.exists() ) {
                logger.info("Clearing out an old installation of this service...");
                new Clear(serviceDirectory).call();
            }
            serviceDirectory.mkdir();
            // Resolved before the download, so a rejected name fails before anything is fetched.
            serviceImage = getServiceImage(serviceDirectory);
            if( serviceImage.exists() ) {
                logger.info("Deleting prior download of service image...");
                serviceImage.delete();
                logger.info("Deleted.");
            }
            try {
                logger.info("Service directory ready, downloading from " + serviceImageDirectory + "/" + serviceImageFile);
                FileTransfer xfer = null;
                
                try {
                    xfer = provider.getStorageServices().getBlobStoreSupport().download(serviceImageDirectory, serviceImageFile, serviceImage);                
                }
                catch( CloudException e ) {
                    logger.error(e);
                    e.printStackTrace();
                    if( !e.getMessage().contains("not found") && !e.getMessage().contains("File does not exist") ) {
                        throw new JobException("Unable to download service image " + serviceImageDirectory + "/" + serviceImageFile + ": " + e.getMessage());
                    }
                    logger.info(" looking for " + serviceImageFile + ".part.1" + " file.");
                    // Changes the requested object name but not serviceImage, so the .part.1
                    // object is saved to the file named after the original image.
                    serviceImageFile = serviceImageFile + ".part.1";
                    xfer = provider.getStorageServices().getBlobStoreSupport().download(serviceImageDirectory, serviceImageFile, serviceImage);                
                }
                // Polls every 15 seconds with no upper bound. An interrupt restores the interrupt
                // flag and aborts.
                while( xfer != null && !xfer.isComplete() ) {
                    // TODO: give up at some point
                    try { Thread.sleep(15000L); } catch( InterruptedException e ) { Thread.currentThread().interrupt(); throw new JobException("Interrupted downloading " + serviceImageDirectory + "/" + serviceImageFile); }
                    logger.info("Service image download " + xfer.getPercentComplete() + "% complete.");
                }
                Throwable t = xfer.getTaskError();

                if( t != null ) {
                    throw new JobException("Failed to download service image " + serviceImageDirectory + "/" + serviceImageFile + ": " + t.getMessage());
                }
                logger.info("Download complete.");
            }
            catch( InternalException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to download service image " + serviceImageDirectory + "/" + serviceImageFile + ": " + e.getMessage());
            }
            catch( Throwable e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to download service image " + serviceImageDirectory + "/" + serviceImageFile + ": " + e.getMessage());
            }
            logger.info("Size of " + serviceImage.getAbsolutePath() + ": " + serviceImage.length());
            // Without an explicit user the service runs as the customer id string.
            if( runAsUser == null ) {
                runAsUser = customerId;
            }
            // Arguments are the service id, customer id, run-as user and image path. The command
            // runs from the image's parent, which is the service directory.
            String[] commandLine = new String[] {Agent.getAgent().getCommandPath(INSTALL_SERVICE), serviceId, customerId, runAsUser, serviceImage.getAbsolutePath()};
            
            commandLine = Agent.getAgent().getCommandLine(commandLine);
            try {
                int code = call(INSTALL_SERVICE, serviceImage.getParentFile(), commandLine);
                
                if( code != 0 ) {
                    logger.error("Install service returned error code " + code);
                    throw new JobException("Unable to install service using: " + serviceImage.getAbsolutePath() + ": " + code);
                }
                logger.info("Service " + serviceId + " installed successfully.");
                return code;
            }
            catch( InterruptedException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to install service using " + serviceImage.getAbsolutePath() + ": " + e.getMessage());
            }
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to install service using " + serviceImage.getAbsolutePath() + ": " + e.getMessage());
            }
        } finally {
            // Clears the key arrays and deletes the downloaded image on success and failure alike.
            // serviceImage is still null if setup failed before getServiceImage.
            AgentSecurity.getInstance().clear(cloudAccessKey, cloudSecretKey);

            if( serviceImage != null ) {
                serviceImage.delete();
            }
        }
    }
}
