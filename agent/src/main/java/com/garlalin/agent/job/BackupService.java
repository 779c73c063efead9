/*
 * Backs up a whole service: it runs the backupService command to write a zip into the agent temp
 * directory, then uploads that zip to primary storage and, if one is set, to offsite storage.
 * Encryption is used only when an encryption version is set. Agent.unlock is called as soon as the
 * local backup step ends, whether it worked or failed, so the upload runs after it. The local zip
 * is deleted when the job ends.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.agent.AgentSecurity;
import com.garlalin.agent.api.AgentException;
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
import org.wellador.util.CalendarWrapper;

public class BackupService extends Job<String> {
    static private final Logger logger = Logger.getLogger(BackupService.class);

    /**
     * Command key used both to look up the executable path and as the name given to call.
     */
    public final static String  BACKUP_SERVICE = "backupService";

    private byte[]              backupPublicKey;
    private byte[]              backupPrivateKey;
    private CloudProvider       primaryStorage;
    private CloudProvider       offsiteStorage;
    private String              serviceId;
    private String              backupDirectory;
    private EncryptionVersion   encryptionVersion;
    /**
     * Holds a key decryption error from the EncryptedKeys constructor; runJob turns it into a
     * JobException.
     */
    private AgentException      keyError;

    /**
     * Key bytes are stored as given, so keyError is never set on this path.
     */
    public BackupService(CloudProvider primaryStorage, CloudProvider offsiteStorage, String serviceId, String backupDirectory, EncryptionVersion version, byte[] publicKey, byte[] privateKey) {
        super(Agent.getAgent().getCustomerId(), "backupService()");
        this.serviceId = serviceId;
        this.backupDirectory = backupDirectory;
        this.primaryStorage = primaryStorage;
        this.offsiteStorage = offsiteStorage;
        this.encryptionVersion = version;
        this.backupPublicKey = publicKey;
        this.backupPrivateKey = privateKey;
    }

    /**
     * Decrypts both parts of encryptionKeys when present; null keys leave both key fields null. A
     * decryption failure is stored rather than thrown.
     */
    public BackupService(CloudProvider primary, CloudProvider secondary, String serviceId, String dsImageDirectory, EncryptionVersion encryptionVersion, EncryptedKeys encryptionKeys) {
        super(Agent.getAgent().getCustomerId(), "backupService()");
        this.serviceId = serviceId;
        this.backupDirectory = dsImageDirectory;
        this.primaryStorage = primary;
        this.offsiteStorage = secondary;
        this.encryptionVersion = encryptionVersion;
        try {
            if( encryptionKeys != null ) {
                this.backupPublicKey = AgentSecurity.getInstance().decrypt(encryptionKeys.getPublicPart());
                this.backupPrivateKey = AgentSecurity.getInstance().decrypt(encryptionKeys.getPrivatePart());
            }
        }
        catch( AgentException e ) {
            e.printStackTrace();
            keyError = e;
        }
    }

    @Override
    public String runJob() throws JobException {
        File backup = null;

        try {
            // Assigned inside the inner try; the only way past that block is normal completion, so
            // it is always set when the upload code reads it.
            String backupFile;

            try {
                // Even this early failure passes through the inner finally, so Agent.unlock is
                // still called.
                if( keyError != null ) {
                    throw new JobException("Unable to decrypt the backup keys: " + keyError.getMessage());
                }
                CalendarWrapper now = new CalendarWrapper();

                // Same time-based naming as the data source backup but without a data source part:
                // serviceId followed by unpadded date and time fields.
                backupFile = (serviceId + "-" + now.getYear() + "" + now.getMonth() + "" + now.getDayOfMonth() + "." + now.getHour() + "" + now.getMinute() + "." + now.getSecond() + "." + now.getMillisecond());

                if( logger.isInfoEnabled() ) {
                    logger.info("Backup up service " + serviceId + " to " + backupDirectory + "/" + backupFile + ".zip.");
                }
                File tempDirectory = Agent.getAgent().getTempDirectory();

                if( !tempDirectory.exists() ) {
                    logger.error("No temp directory exists at " + tempDirectory.getAbsolutePath());
                    throw new JobException("No temp directory: " + tempDirectory.getAbsolutePath());
                }
                backup = new File(tempDirectory.getAbsolutePath() + File.separator + backupFile + ".zip");

                // Removes a stale zip with the same name before the command writes it.
                if( backup.exists() ) {
                    backup.delete();
                }
                if( logger.isDebugEnabled() ) {
                    logger.debug("Local file will be: " + backup.getAbsolutePath());
                }
                // The command gets only the service id and the output path.
                String[] commandLine = new String[] { Agent.getAgent().getCommandPath(BACKUP_SERVICE), serviceId, backup.getAbsolutePath() };

                commandLine = Agent.getAgent().getCommandLine(commandLine);
                try {
                    // Runs in the service directory; a nonzero result is treated as failure.
                    int code = call(BACKUP_SERVICE, Agent.getAgent().getServiceDirectory(serviceId), commandLine);

                    if( code != 0 ) {
                        logger.error("Backup service failed with: " + code);
                        throw new JobException("Unable to backup service to " + backup.getAbsolutePath() + ": " + code);
                    }
                }
                catch( InterruptedException e ) {
                    logger.error(e);
                    e.printStackTrace();
                    throw new JobException("Unable to backup service to " + backup.getAbsolutePath() + ": " + e.getMessage());
                }
                catch( IOException e ) {
                    logger.error(e);
                    e.printStackTrace();
                    throw new JobException("Unable to backup service using " + backup.getAbsolutePath() + ": " + e.getMessage());
                }
            }
            finally {
                try {
                    Agent.getAgent().unlock();
                }
                catch( AgentException e ) {
                    logger.error(e);
                    e.printStackTrace();
                }
            }
            // Length is read after the command and before upload; it is reported in the log and
            // the return value.
            long size = backup.length();

            try {
                CloudEncryption encryption = null;

                if( encryptionVersion != null ) {
                    encryption = new CloudEncryption(encryptionVersion, backupPublicKey, backupPrivateKey);
                }
                if( logger.isInfoEnabled() ) {
                    logger.info("Uploading backup to primary storage cloud " + primaryStorage.getCloudName() + "...");
                }
                // Primary upload comes first; if it throws, the offsite copy is skipped.
                primaryStorage.getStorageServices().getBlobStoreSupport().upload(backup, backupDirectory, backupFile + ".zip", true, encryption);

                if( offsiteStorage != null ) {
                    if( logger.isInfoEnabled() ) {
                        logger.info("Uploading backup to offsite storage cloud " + offsiteStorage.getCloudName() + "...");
                    }
                    offsiteStorage.getStorageServices().getBlobStoreSupport().upload(backup, backupDirectory, backupFile + ".zip", true, encryption);
                }
                logger.debug("Done.");
            }
            catch( InternalException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to upload service image " + backupDirectory + "/" + backupFile + ".zip: " + e.getMessage());
            }
            catch( CloudException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to upload service image " + backupDirectory + "/" + backupFile + ": " + e.getMessage());
            }
            if( logger.isDebugEnabled() ) {
                logger.debug("Size of " + backup.getAbsolutePath() + ": " + size);
            }
            return (size + "/" + backupFile + ".zip");
        }
        finally {
            try {
                // Always runs, so the local zip is removed after success, command failure or
                // upload failure.
                if( (backup != null) && backup.exists() ) {
                    backup.delete();
                }
            }
            catch( Throwable t ) {
                logger.error(t);
            }
        }
    }
}
