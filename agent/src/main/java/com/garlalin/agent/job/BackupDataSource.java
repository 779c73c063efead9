/*
 * Backs up one named data source of a service and uploads the archive to cloud blob storage.
 * runJob first writes the supplied configuration bytes to cfg/garlalin.cfg under the service
 * directory, then runs the backupDataSource command to produce a zip in the agent temp directory.
 * The zip goes to primary storage and then, if one is set, to offsite storage, with optional
 * encryption. The temporary config and zip are deleted afterwards, and the configuration bytes are
 * passed to AgentSecurity.clear whether or not the run succeeds.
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

public class BackupDataSource extends Job<String> {
    static private final Logger logger = Logger.getLogger(BackupDataSource.class);

    /**
     * Command key: it is resolved to an executable through getCommandPath and also passed to call
     * as the command name.
     */
    public final static String  BACKUP_DATA_SOURCE = "backupDataSource";

    private String              backupDirectory;
    private byte[]              backupPublicKey;
    private byte[]              backupPrivateKey;
    /**
     * Raw configuration content, decoded as UTF-8 when written out, and handed to
     * AgentSecurity.clear at the end of every runJob.
     */
    private byte[]              configuration;
    private String              dataSourceName;
    /**
     * When null, uploads are done with a null CloudEncryption; the key fields are then not used.
     */
    private EncryptionVersion   encryptionVersion;
    /**
     * Optional second upload target; null skips the offsite upload.
     */
    private CloudProvider       offsiteStorage;
    private CloudProvider       primaryStorage;
    private String              serviceId;
    /**
     * Holds a key decryption failure from the EncryptedKeys constructor so that it surfaces as a
     * JobException when the job runs, not when it is built.
     */
    private AgentException      keyError;

    /**
     * Takes the backup key pair as already usable bytes, so keyError stays null on this path.
     */
    public BackupDataSource(CloudProvider primary, CloudProvider offsite, String serviceId, String dataSourceName, String backupDirectory, byte[] configuration, EncryptionVersion version, byte[] publicKey, byte[] privateKey) {
        super(Agent.getAgent().getCustomerId(), "backupDataSource()");
        this.serviceId = serviceId;
        this.backupDirectory = backupDirectory;
        this.primaryStorage = primary;
        this.offsiteStorage = offsite;
        this.dataSourceName = dataSourceName;
        this.configuration = configuration;
        this.encryptionVersion = version;
        this.backupPublicKey = publicKey;
        this.backupPrivateKey = privateKey;
    }

    /**
     * Decrypts both key parts through AgentSecurity when encryptionKeys is given; with null keys
     * both key fields stay null. A failed decryption is recorded in keyError instead of being
     * thrown.
     */
    public BackupDataSource(CloudProvider primary, CloudProvider secondary, String serviceId, String dataSourceName, String dsImageDirectory, byte[] configuration, EncryptionVersion encryptionVersion, EncryptedKeys encryptionKeys) {
        super(Agent.getAgent().getCustomerId(), "backupDataSource()");
        this.serviceId = serviceId;
        this.backupDirectory = dsImageDirectory;
        this.primaryStorage = primary;
        this.offsiteStorage = secondary;
        this.dataSourceName = dataSourceName;
        this.configuration = configuration;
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

    /**
     * Keeps only ASCII letters and digits of the lower-cased data source name, so "Orders DB-2"
     * becomes "ordersdb2". Accented letters, spaces and punctuation are dropped, and a name with
     * none of a-z or 0-9 gives an empty string.
     */
    private String getSafeName() {
        StringBuilder safeName = new StringBuilder();

        for( char c : dataSourceName.toLowerCase().toCharArray() ) {
            if( (c >= 'a' && c <= 'z') ) {
                safeName.append(c);
            }
            else if( (c >= '0' && c <= '9') ) {
                safeName.append(c);
            }
        }
        return safeName.toString();
    }

    @Override
    public String runJob() throws JobException {
        File configurationFile = null;
        File backup = null;

        try {
            // Checked first, before any file is written, so a bad key pair leaves nothing on disk.
            if( keyError != null ) {
                throw new JobException("Unable to decrypt the backup keys: " + keyError.getMessage());
            }
            File serviceDirectory = Agent.getAgent().getServiceDirectory(serviceId);
            configurationFile = Agent.getAgent().getFile(serviceDirectory.getAbsolutePath(), "cfg", "garlalin.cfg");

            // An old config file is removed first; if it cannot be deleted the job stops rather
            // than write over it.
            if( configurationFile.exists() ) {
                if( !configurationFile.delete() ) {
                    logger.error("Could not overwrite existing garlalin.cfg file.");
                    throw new JobException("Could not overwrite existing garlalin.cfg file.");
                }
            }
            try {
                writeFile(configurationFile.getAbsolutePath(), new String(configuration, "utf-8"), true);
            }
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Could not write configuration file: " + e.getMessage());
            }
            CalendarWrapper now = new CalendarWrapper();
            // Name is serviceId, the safe name, then the time fields joined without separators or
            // zero padding, in the form date.hourminute.second.millisecond. The same name is used
            // for the local zip and for the uploaded object.
            String backupFile = serviceId + "-" + getSafeName() + "-" + now.getYear() + "" + now.getMonth() + "" + now.getDayOfMonth() + "." + now.getHour() + "" + now.getMinute() + "." + now.getSecond() + "." + now.getMillisecond();

            if( logger.isInfoEnabled() ) {
                logger.info("Backup up service " + serviceId + " to " + backupDirectory + "/" + backupFile + ".zip");
            }
            File tempDirectory = Agent.getAgent().getTempDirectory();

            if( !tempDirectory.exists() ) {
                throw new JobException("No temp directory: " + tempDirectory.getAbsolutePath());
            }
            backup = new File(tempDirectory.getAbsolutePath() + File.separator + backupFile + ".zip");

            // A leftover zip with the same name is removed so the backup command starts from an
            // empty path.
            if( backup.exists() ) {
                backup.delete();
            }
            // Arguments in order: service id, raw data source name (not the safe name), config
            // file path, output zip path.
            String[] commandLine = new String[] { Agent.getAgent().getCommandPath(BACKUP_DATA_SOURCE), serviceId, dataSourceName, configurationFile.getAbsolutePath(), backup.getAbsolutePath() };

            commandLine = Agent.getAgent().getCommandLine(commandLine);
            try {
                // Runs with the service directory as working directory; a nonzero result is
                // treated as failure.
                int code = call(BACKUP_DATA_SOURCE, Agent.getAgent().getServiceDirectory(serviceId), commandLine);

                if( code != 0 ) {
                    throw new JobException("Unable to backup data source to " + backup.getAbsolutePath() + ": " + code);
                }
            }
            catch( InterruptedException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to backup data source to " + backup.getAbsolutePath() + ": " + e.getMessage());
            }
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to backup data source using " + backup.getAbsolutePath() + ": " + e.getMessage());
            }
            // Size is read here, before uploading, and is the number reported in the return value.
            long size = backup.length();

            try {
                CloudEncryption encryption = null;

                if( encryptionVersion != null ) {
                    // One CloudEncryption instance is shared by both uploads.
                    encryption = new CloudEncryption(encryptionVersion, backupPublicKey, backupPrivateKey);
                }
                if( logger.isInfoEnabled() ) {
                    logger.info("Uploading backup to primary storage cloud " + primaryStorage.getCloudName() + "...");
                }
                // Uploaded as backupDirectory/backupFile.zip. If the primary upload fails, the
                // offsite upload is not attempted.
                primaryStorage.getStorageServices().getBlobStoreSupport().upload(backup, backupDirectory, backupFile + ".zip", true, encryption);

                if( offsiteStorage != null ) {
                    if( logger.isInfoEnabled() ) {
                        logger.info("Uploading backup to offsite storage cloud " + offsiteStorage.getCloudName() + "...");
                    }
                    offsiteStorage.getStorageServices().getBlobStoreSupport().upload(backup, backupDirectory, backupFile + ".zip", true, encryption);
                }
            }
            catch( InternalException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to upload service image " + backupDirectory + "/" + backup.getAbsolutePath() + ": " + e.getMessage());
            }
            catch( CloudException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to upload service image " + backupDirectory + "/" + backup.getAbsolutePath() + ": " + e.getMessage());
            }
            if( logger.isDebugEnabled() ) {
                logger.debug("Size of " + backup.getAbsolutePath() + ": " + backup.length());
            }
            return (size + "/" + backupFile + ".zip");
        }
        finally {
            try {
                // Each delete has its own try, so a failure to remove the config file does not
                // stop the zip from being removed.
                if( (configurationFile != null) && configurationFile.exists() ) {
                    configurationFile.delete();
                }
            }
            catch( Throwable t ) {
                logger.error(t);
            }
            try {
                if( (backup != null) && backup.exists() ) {
                    backup.delete();
                }
            }
            catch( Throwable t ) {
                logger.error(t);
            }
            AgentSecurity.getInstance().clear(configuration);
        }
    }
}
