/*
 * Builds a machine image of a server with an external bundling command, uploads the resulting
 * manifest to storage with a second external command, and returns the manifest's storage path.
 * runJob writes the certificate, private key and cloud secret key to files in the agent temp path
 * and passes their paths on the command line. It runs the bundler up to five times, then calls
 * uploadImage, which gets a region argument from getRegion and retries up to ten times. Whatever
 * the outcome, runJob clears the key arrays, deletes the three files and clears the imaging flag
 * under the Agent's monitor, waking threads that wait on that object.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.agent.AgentSecurity;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ImageServer extends Job<String> {
    static private final Logger logger = Logger.getLogger(ImageServer.class);

    /**
     * These names serve both to look up the external command path and as the label passed to call.
     */
    static public final String IMAGE_SERVER = "imageServer";
    static public final String UPLOAD_IMAGE = "uploadImage";

    private String   accountNumber   = null;
    private byte[]   cloudAccessKey  = null;
    private byte[]   cloudSecretKey  = null;
    private String   imageDirectory  = null;
    private String   imageName       = null;
    /**
     * Set true at construction and set false only at the end of runJob, under the Agent lock;
     * isImaging reports it.
     */
    private boolean  imaging         = false;
    private long     serverId        = 0L;
    private byte[]   storageCertificate   = null;
    private byte[]   storagePrivateKey    = null;
    private String   type            = null;

    public ImageServer(long customerId, long serverId, String accountNumber, String type, String imageDirectory, String imageName, 
        byte[] cloudAccessKey, byte[] cloudSecretKey, byte[] storageCertificate, byte[] storagePrivateKey) {
        super(customerId, "imageServer()");
        this.accountNumber = accountNumber;
        this.cloudAccessKey = cloudAccessKey;
        this.cloudSecretKey = cloudSecretKey;
        this.imageDirectory = imageDirectory;
        this.imageName = imageName;
        this.serverId = serverId;
        this.storageCertificate = storageCertificate;
        this.storagePrivateKey = storagePrivateKey;
        this.type = type;
        imaging = true;
    }

    /**
     * Maps an agent region id to the region argument for the upload command. eu-west-1 becomes EU,
     * and us-east-1 becomes null so uploadImage leaves the argument off. Any other id, including
     * us-west-1 and ap-southeast-1, passes through unchanged.
     */
    private String getRegion(String regionId) {
        if( regionId.equals("eu-west-1") ) {
            return "EU";
        }
        else if( regionId.equals("us-west-1") ) {
            return "us-west-1";
        }
        else if( regionId.equals("ap-southeast-1") ) {
            return "ap-southeast-1";
        }
        else if( regionId.equals("us-east-1") ) {
            return null;
        }
        else {
            return regionId;
        }
    }

    public boolean isImaging() {
        return imaging;
    }
    
    @Override
    public String runJob() throws JobException {
        // These are fixed file names under the agent temp path, and the finally block deletes
        // them. Only these paths reach the bundler, not the key contents.
        String storageCertFileName = Agent.getAgent().getPath(Agent.getAgent().getTempPath(), "cert.pem");
        String storagePKFileName = Agent.getAgent().getPath(Agent.getAgent().getTempPath(), "pk.pem");
        String cloudSecretKeyFileName = Agent.getAgent().getPath(Agent.getAgent().getTempPath(), "secret.key");
        try {
            try {
                // The key bytes are decoded as UTF-8 text. RuntimeException is caught too, so a
                // null array surfaces as a JobException instead of escaping.
                writeFile(storageCertFileName, new String(storageCertificate, "utf-8"), true);
                writeFile(storagePKFileName, new String(storagePrivateKey, "utf-8"), true);
                writeFile(cloudSecretKeyFileName, new String(cloudSecretKey, "utf-8"), true);
            }
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to write encryption files: " + e.getMessage());
            }
            catch( RuntimeException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to write encryption files: " + e.getMessage());
            }
    
            // The bundler writes into bundle-<imageName> under the temp path, and uploadImage
            // later looks for <imageName>.manifest.xml in that same directory.
            String buildDirectory = Agent.getAgent().getPath(Agent.getAgent().getTempPath(), "bundle-" + imageName);
            boolean success = false;
            String[] commandLine;
            int retries = 5;

            try {
                // This is the argument order the bundling command expects: customer id, server id,
                // image directory, image name, type, account number, build directory and access
                // key text, then the paths of the secret key, certificate and private key files.
                commandLine = new String[] {Agent.getAgent().getCommandPath(IMAGE_SERVER), String.valueOf(getJob().getCustomerId()), String.valueOf(serverId), imageDirectory, imageName, type, accountNumber, buildDirectory, new String(cloudAccessKey, "utf-8"), cloudSecretKeyFileName, storageCertFileName, storagePKFileName};
                commandLine = Agent.getAgent().getCommandLine(commandLine);
            }
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("No encoding: " + e.getMessage());
            }

            // Because of the pre-decrement, the first pass leaves retries at 4 and logs at info as
            // try 1. Later passes log at warn, and the fifth pass leaves 0, so at most five
            // attempts run.
            while( retries > 0 && !success ) {
                if( --retries < 4 ) {
                    logger.warn("Making try " + (5-retries) + " with " + retries + " remaining.");
                }
                else if( logger.isInfoEnabled() ) {
                    logger.info("Making try " + (5-retries) + " with " + retries + " remaining.");
                }
                try {
                    int code = call(ImageServer.IMAGE_SERVER, Agent.getAgent().getOperationsDirectory(), commandLine);
    
                    if( code == 0 ) {
                        success = true;
                        break;
                    }
                    else {
                        // On the last attempt a nonzero exit code throws here; the catch below
                        // sees retries below 1 and rethrows the same JobException.
                        if( retries < 1 ) {
                            throw new JobException("Retries exhaused, failing to build: " + code);
                        }
                    }
                }
                catch( Throwable t ) {
                    if( retries < 1 ) {
                        logger.error(t);
                        t.printStackTrace();
                        if( t instanceof JobException ) {
                            throw (JobException)t;
                        }
                        throw new JobException("Retries exhausted, failing build: " + t.getMessage());
                    }
                    else {
                        logger.warn(t);
                        t.printStackTrace();
                        logger.warn("RETRYING...");
                    }
                }
                // Reached only after a failed attempt, since success breaks out of the loop first.
                try { Thread.sleep(10000L); } catch( InterruptedException e ) { /* ignore */ }
            }
            if( success ) {
                if( logger.isInfoEnabled() ) {
                    logger.info("Uploading image into storage: " + imageDirectory + "/" + imageName);
                }
                // Upload failures propagate as JobException, so a manifest path is returned only
                // when both the build and the upload succeed.
                uploadImage(buildDirectory, cloudSecretKeyFileName);
                if( logger.isInfoEnabled() ) {
                    logger.info("Bundle " + imageDirectory + "/" + imageName + " successfully built.");
                }
                // Returns the manifest's storage path; for directory images and name web01 this is
                // images/web01.manifest.xml.
                return imageDirectory + "/" + imageName + ".manifest.xml";
            }
            else {
                logger.error("Unable to bundle in spite of multiple attempts.");
                throw new JobException("Unable to bundle in spite of multiple attempts.");
            }
        } finally {
            // Runs on success and failure alike. Each delete sits in its own try, so one failure
            // doesn't skip the rest.
            AgentSecurity.getInstance().clear(cloudAccessKey, cloudSecretKey, storageCertificate, storagePrivateKey);
            try {
                File f = new File(storageCertFileName);
                if( f.exists() ) {
                    f.delete();
                }
            }
            catch( Throwable t ) {
                logger.error(t);
            }
            try {
                File f = new File(storagePKFileName);
                if( f.exists() ) {
                    f.delete();
                }
            }
            catch( Throwable t ) {
                logger.error(t);
            }
            try {
                File f = new File(cloudSecretKeyFileName);
                if( f.exists() ) {
                    f.delete();
                }
            }
            catch( Throwable t ) {
                logger.error(t);
            }
            // The flag change and notifyAll happen while holding the Agent object's monitor, which
            // notifyAll requires.
            synchronized( Agent.getAgent() ) {
                imaging = false;
                Agent.getAgent().notifyAll();
            }
        }
    }
    
    /**
     * Runs the upload command on the manifest the bundler produced, with the build directory as
     * working directory. runJob must have written the secret key file beforehand, since only its
     * path is passed.
     */
    private void uploadImage(String directory, String cloudSecretKeyFileName) throws JobException {
        String objectName = imageName + ".manifest.xml";
        File f = new File(directory + File.separator + objectName);
       
        if( !f.exists() ) {
            throw new JobException("No such file: " + objectName);
        }
        else {
            // do we really need retries here?
            int retries = 10;
            String[] commandLine;
            try {
                //setting the new region end point, if region end point is null which is a US disk
                String region = getRegion(Agent.getAgent().getRegionId());
                if( region!= null ) {
                    // When getRegion returns null the region argument is omitted, giving a
                    // five-element command instead of six.
                    commandLine = new String[] {Agent.getAgent().getCommandPath(UPLOAD_IMAGE), imageDirectory, f.getAbsolutePath(), new String(cloudAccessKey, "utf-8"), cloudSecretKeyFileName, region};
                } else {
                    commandLine = new String[] {Agent.getAgent().getCommandPath(UPLOAD_IMAGE), imageDirectory, f.getAbsolutePath(), new String(cloudAccessKey, "utf-8"), cloudSecretKeyFileName};
                }
                commandLine = Agent.getAgent().getCommandLine(commandLine);
            }
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unsupported encoding: " + e.getMessage());
            }
            // Allows up to ten attempts. retries drops before each call, so the tenth failure sees
            // 0 and gives up.
            while( retries > 0 ) {
                retries--;
                try {
                    int code = call(ImageServer.UPLOAD_IMAGE, new File(directory), commandLine);

                    if( code == 0 ) {
                        return;
                    }
                    else if( retries < 1 ) {
                        logger.error("Too many failures to upload, giving up.");
                        // Thrown inside the try so the IOException handler below turns it into a
                        // JobException with the final-attempt logging.
                        throw new IOException("Failed to upload to S3.");
                    }
                    else {
                        logger.warn("Upload failed, trying again: " + code);
                    }
                }
                catch( IOException e ) {
                    if( retries < 1 ) {
                        logger.error(e);
                        e.printStackTrace();
                        throw new JobException("Unable to upload bundle: " + e);
                    }
                    else {
                        logger.warn(e);
                    }
                }
                catch( InterruptedException e ) {
                    if( retries < 1 ) {
                        logger.error(e);
                        e.printStackTrace();
                        throw new JobException("Unable to upload bundle: " + e);
                    }
                    else {
                        logger.warn(e);
                    }
                }
                logger.warn("Retrying upload for " + objectName + " to " + imageDirectory + " (" + retries + " remaining).");
                // The pause grows by one second per failure: with retries at 9 after the first
                // failure it waits 11 seconds, and after the ninth failure it waits 19 seconds.
                try { Thread.sleep((10000L) + ((10-retries) * 1000)); } catch( InterruptedException ignore ) { /* ignore */ }
            }
        }       
    }
}
