/*
 * Runs one disk job for the agent: unmounting given devices, mounting an ephemeral volume, or
 * mounting a block volume that may be built from several devices as RAID and may be encrypted.
 * runJob chooses the path from the constructor fields. A null fileSystem means unmount, a null
 * raidLevel means ephemeral, and anything else means block. Each step builds an argument array
 * headed by the agent's command path for a step name, passes it through the agent's
 * getCommandLine, and runs it with the inherited call from the garlalin directory, getting back
 * the exit code. Encryption steps read the key from an fskey.txt file written just before them,
 * and runJob's finally clears the key and deletes both key files.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.agent.AgentSecurity;
import com.garlalin.agent.api.AgentException;
import com.garlalin.agent.api.DeviceMapping;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.wellador.cloud.compute.Platform;

/**
 * The Integer result is 0 on success. The ephemeral path can also return 21 or 22 for a bad
 * existing mount point, and every other nonzero script code is turned into a JobException.
 */
public class Mount extends Job<Integer> {
    static private final Logger logger = Logger.getLogger(Mount.class);
    
    /**
     * Each name is used both as the key for getCommandPath and as the name passed to call. The
     * RAID step runs under CONFIGURE_RAID even when it uses the ASSEMBLE_RAID script.
     */
    static public final String ASSEMBLE_RAID      = "assembleRaid";
    static public final String CONFIGURE_RAID     = "configureRaid";
    static public final String FORMAT             = "format";
    static public final String MOUNT              = "mount";
    static public final String OPEN_ENCRYPTION    = "openEncryption";
    static public final String SETUP_ENCRYPTION   = "setupEncryption";
    static public final String UNMOUNT            = "unmount";

    /**
     * Unmount gets the single device here and a block mount gets every member device. The
     * ephemeral constructor leaves this null until mountEphemeralVolume picks a device.
     */
    private String[] devices       = null;
    /**
     * Raw key bytes; null means no encryption at any step. The key is passed to
     * AgentSecurity.clear at the end of every runJob.
     */
    private byte[]   encryptionKey = null;
    /**
     * Only the block constructor sets this. It picks configuring a new RAID over assembling an
     * existing one, and decides whether the block volume gets formatted.
     */
    private boolean  formatVolume  = false;
    /**
     * Only the unmount constructor leaves this null, because the other two replace a null with the
     * agent's default; runJob reads a null as an unmount request.
     */
    private String   fileSystem    = null;
    private String   mountPoint    = null;
    /**
     * Null sends runJob down the ephemeral path. The value "NONE" is rejected when more than one
     * device is given.
     */
    private String   raidLevel     = null;
    
    /**
     * Unmount request: fileSystem and raidLevel stay null, so runJob goes to its unmount loop.
     */
    public Mount(String device) {
        super(Agent.getAgent().getCustomerId(), "unmount()");
        
        this.devices = new String[1];
        this.devices[0] = device;
    }
    
    /**
     * Ephemeral request: devices and raidLevel stay null, so mountEphemeralVolume detects the
     * device itself.
     */
    public Mount(String fileSystem, byte[] encryptionKey, String mountPoint) {
        super(Agent.getAgent().getCustomerId(), "mountEphemeralVolume()");

        if( fileSystem == null ) {
            fileSystem = Agent.getAgent().getDefaultFileSystem();
        }
        this.fileSystem = fileSystem;
        this.encryptionKey = encryptionKey;
        this.mountPoint = mountPoint;
    }
    
    /**
     * Block request. A non-null raidLevel is what sends runJob to mountBlockVolume, so callers
     * must pass one, "NONE" included, for a single device.
     */
    public Mount(boolean formatVolume, String fileSystem, String raidLevel, byte[] encryptionKey, String mountPoint, String ... devices) {
        super(Agent.getAgent().getCustomerId(), "mountBlockVolume()");

        this.formatVolume = formatVolume;
        if( fileSystem == null ) {
            fileSystem = Agent.getAgent().getDefaultFileSystem();
        }
        this.fileSystem = fileSystem;
        this.raidLevel = raidLevel;
        this.encryptionKey = encryptionKey;
        this.devices = devices;
        this.mountPoint = mountPoint;
    }

    /**
     * Runs from runJob's finally block, so it logs errors instead of throwing and cannot hide the
     * job's own result or exception. Each key file gets its own try, so a failure on the block
     * file still lets the ephemeral file be deleted.
     */
    private void clearKeys() {
        AgentSecurity.getInstance().clear(encryptionKey);
        try {
            File file = getKeyFile(true);
       
            if( file.exists() ) {
                AgentSecurity.getInstance().secureDelete(file);
            }
            // The file is looked up again after the delete; if it is still there, only a warning
            // is logged.
            file = getKeyFile(true);
            if( file.exists() ) {
                logger.warn("Unable to delete block device key file at " + file.getAbsolutePath());
            }
        }
        catch( Throwable t ) {
            logger.error(t);
        }
        try {
            File file = getKeyFile(false);
     
            if( file.exists() ) {
                AgentSecurity.getInstance().secureDelete(file);
            }
            file = getKeyFile(false);
            if( file.exists() ) {
                logger.warn("Unable to delete ephemeral device key file at " + file.getAbsolutePath());
            }
        }
        catch( Throwable t ) {
            logger.error(t);
        }
    }
    
    /**
     * Argument order is script, RAID device id, then every member. For example, devices {a, b}
     * give a four-slot array of script, deviceId, a, b. formatVolume picks the configure script,
     * and otherwise the assemble script is used for existing members.
     */
    private int configureRaid(String deviceId) throws JobException {
        String[] commandLine = new String[devices.length + 2];
        
        if( formatVolume ) {
        	commandLine[0] = Agent.getAgent().getCommandPath(CONFIGURE_RAID);
        }
        else {
        	commandLine[0] = Agent.getAgent().getCommandPath(ASSEMBLE_RAID);
        }
        commandLine[1] = deviceId;
        for( int i=0; i<devices.length; i++ ) {
            commandLine[i+2] = devices[i];
        }
        commandLine = Agent.getAgent().getCommandLine(commandLine);
        try {
            return call(CONFIGURE_RAID, getWorkingDirectory(), commandLine);
        }
        catch( InterruptedException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to configure RAID as " + deviceId + ": " + e.getMessage());
        }
        catch( IOException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to configure RAID as " + deviceId + ": " + e.getMessage());
        }
    }
    
	/**
	 * Arguments are device, file system, mount point, and "true" or "false" for whether a key is
	 * set, so the script knows an encrypted setup is involved.
	 */
	private int format(String deviceId) throws JobException {
        String[] commandLine = new String[5];
        
        commandLine[0] = Agent.getAgent().getCommandPath(FORMAT);
        commandLine[1] = deviceId;
        commandLine[2] = fileSystem;
        commandLine[3] = mountPoint;
        commandLine[4] = String.valueOf(encryptionKey != null);
        
        try {
        	// On Windows the device argument is replaced by the current number of device mappings;
        	// with two mappings, for example, the script gets "2". Error messages still name the
        	// original deviceId.
        	if( Agent.getAgent().getPlatform().equals(Platform.WINDOWS) ) {
                int count = Agent.getAgent().getDeviceMappings().size();
                commandLine[1] = String.valueOf(count);
        	}
        	commandLine = Agent.getAgent().getCommandLine(commandLine);
            return call(FORMAT, getWorkingDirectory(), commandLine);
        }
        catch( InterruptedException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to format " + deviceId + ": " + e.getMessage());
        }
        catch( IOException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to format " + deviceId + ": " + e.getMessage());
        } catch( AgentException e ) {
            logger.error(e);
			e.printStackTrace();
            throw new JobException("Unable to format " + deviceId + ": " + e.getMessage());
		}
	}
    
    /**
     * Both kinds of volume use the same file name, fskey.txt. A block volume's file goes in the
     * temp directory and an ephemeral volume's in <garlalin path>/tmp. The directory is created
     * on demand, even by clearKeys.
     */
    private File getKeyFile(boolean blockDevice) {
        String location;

        if( blockDevice ) {
            location = Agent.getAgent().getTempDirectory() + File.separator;
        }
        else {
            location = Agent.getAgent().getGarlalinPath() + File.separator + "tmp";
        }
        File dir = new File(location);
        if( !dir.exists() ) {
            dir.mkdirs();
        }
        // java.io.File drops the trailing separator on the temp location, so the result has one
        // separator before fskey.txt on both paths.
        return new File(dir.getAbsolutePath() + File.separator + "fskey.txt");
    }
    
    /**
     * Every step runs from this same directory.
     */
    private File getWorkingDirectory() {
        return Agent.getAgent().getGarlalinDirectory();
    }
    
    /**
     * An id starting with "es" is treated as a mapper name, so "essdb" becomes "mapper/essdb"; the
     * error message shows the prefixed value.
     */
    private int mount(String deviceId) throws JobException {
        if( deviceId.startsWith("es") ) {
            deviceId = "mapper/" + deviceId;
        }
        String[] commandLine = new String[4];
        
        commandLine[0] = Agent.getAgent().getCommandPath(MOUNT);
        commandLine[1] = deviceId;
        commandLine[2] = fileSystem;
        commandLine[3] = mountPoint;
        
        commandLine = Agent.getAgent().getCommandLine(commandLine);
        try {
            return call(MOUNT, getWorkingDirectory(), commandLine);
        }
        catch( InterruptedException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to mount " + deviceId + ": " + e.getMessage());
        }
        catch( IOException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to mount " + deviceId + ": " + e.getMessage());
        }
    }

    /**
     * Returns 0 without doing anything when there are no devices or when the target is already
     * mapped. Otherwise it runs RAID, then format and encryption in a platform-specific order,
     * then mount, and any nonzero step aborts with a JobException.
     */
    private int mountBlockVolume() throws JobException, IOException {
        String targetDevice;
        String encryptedDevice = null;
        System.out.println("Welcome to the mountBlockVolume() method. Enjoy your stay! :)");
        
        // An empty device list is a no-op success.
        if( devices.length < 1 ) {
            return 0;
        }
        else if( devices.length > 1 && raidLevel.equals("NONE") ) {
            throw new JobException("Must specify a RAID volume with mounting multiple devices at once.");
        }
        // With several members, the target is the RAID device id that the agent derives from the
        // first member; a single device is used as is.
        if( devices.length > 1 ) {
            targetDevice = Agent.getAgent().getRaidDeviceId(devices[0]);
        }
        else {
            targetDevice = devices[0];
        }
        if( encryptionKey != null ) {
        	// The encrypted id is derived from the raw or RAID target and is only used when a key
        	// is present.
        	encryptedDevice = Agent.getAgent().getEncryptedDeviceId(targetDevice);
        	System.out.println("Looks like this is encrypted.");
        }
        try {
            // With a key, the check compares the encrypted id, so an existing mapping of the raw
            // target alone does not stop the run. Without a key, the raw or RAID id is compared.
            for( DeviceMapping mapping : Agent.getAgent().getDeviceMappings() ) {
                if( mapping.getDeviceId().equals(encryptedDevice == null ? targetDevice : encryptedDevice) ) {
                    return 0;
                }
            }
        }
        catch( AgentException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException(e);
        }
        // RAID is set up before any format or encryption, so those later steps act on the RAID
        // device.
        if( devices.length > 1 ) {
            int code = configureRaid(targetDevice);
            
            if( code != 0 ) {
                throw new JobException("Unable to set up RAID for " + targetDevice + ": " + code);
            }
        }
        System.out.println("formatVolume = " + formatVolume);
        if( formatVolume ) {
            if(encryptionKey != null ) {

            	System.out.println("encryptionKey pointer = " + encryptionKey + " You didn't see that.");
            	// On Windows the raw target is formatted first, then encryption is set up on it,
            	// and the method returns at once, with no open or mount step.
            	if( Agent.getAgent().getPlatform().equals(Platform.WINDOWS) )
            	{
                	System.out.println("platform = " + Agent.getAgent().getPlatform().toString() + " This should be Windows.");
                	logger.info("Formatting " + targetDevice + "...");
                	System.out.println("Calling format! Yay! Hooray for format!");
                    int code = format(targetDevice); 
                    if( code != 0 ) {
                        throw new JobException("Unable to format " + targetDevice + " as " + fileSystem + ": " + code);
                    }
                    logger.info("Formatted.");
                    logger.info("Setting up encryption.");
                    System.out.println("Calling setupEncryption! Let's encrypt those files!");
                    // writeKeyFile(true) writes the key to the block key file and returns that
                    // file for the script.
                    code = setupEncryption(targetDevice, encryptedDevice, writeKeyFile(true));
                    if( code != 0 ) {
                    	throw new JobException("Unable to setup encryption for " + targetDevice + ": " + code);
                    }
                    logger.info("Encryption Enabled.");
                    System.out.println("All encrypted up!");
                    return 0;
            	}
            	else // This should catch all other platforms.
            	{
                	System.out.println("platform = " + Agent.getAgent().getPlatform().toString());
                    // On other platforms encryption is set up and opened on the raw target.
                    // targetDevice then becomes the encrypted id, so the format and mount below
                    // act on the opened device.
                    int code = setupEncryption(targetDevice, encryptedDevice, writeKeyFile(true));
                    if( code != 0 ) {
                    	System.out.println("Error location #1");
                    	throw new JobException("Unable to setup encryption for " + targetDevice + ": " + code);
                    }   
                    // The key file is written again before the open; writing the same file twice
                    // just rewrites it.
                    code = openEncryptedDevice(targetDevice, encryptedDevice, writeKeyFile(true));
                    if( code != 0 ) {
                    	throw new JobException("Unable to open encrypted device " + encryptedDevice + ": " + code );
                    }
                    targetDevice = encryptedDevice;
            	}
            }
            System.out.println("encryptionKey is null.");
            logger.info("Formatting " + targetDevice + "...");
        	// Reached for an unencrypted volume on any platform, and on non-Windows after the
        	// encrypted device is opened, in which case targetDevice is already the encrypted id.
        	int code = format(targetDevice);
        	if( code != 0 ) {
        	    throw new JobException("Unable to format " + targetDevice + " as " + fileSystem + ": " + code);
        	}
            logger.info("Formatted.");
        	// An unencrypted Windows volume stops after formatting and is not mounted here.
        	if ( Agent.getAgent().getPlatform().equals(Platform.WINDOWS)) return 0;
        }
        else // !formatVolume
        {
            // Without formatting, a key means an existing encrypted volume is being opened.
            if( encryptionKey != null ) // We are encrypting
            {
            	System.out.println("We should only be here in an auto-recovery.");
            	// On Windows the raw target is mounted before the open; the later mount step is
            	// skipped for encrypted Windows volumes.
            	if( Agent.getAgent().getPlatform().equals(Platform.WINDOWS) ) // Windows!
                {
            	    System.out.println("Mounting Windows encrypted volume.");
            	    logger.info("Mounting " + targetDevice + "...");
            	    int code = mount(targetDevice);
            	    if( code != 0 ) {
            	        throw new JobException("Unable to mount " + targetDevice + ": " + code);
            	    }
                    logger.info("Mounted.");
                }
            	
                // The open runs on every platform, after which targetDevice is the encrypted id.
                int code = openEncryptedDevice(targetDevice, encryptedDevice, writeKeyFile(true));
                if( code != 0 ) {
                	throw new JobException("Unable to open encrypted device " + encryptedDevice + ": " + code);
                }
                targetDevice = encryptedDevice;
            }
        }
        // Mount unless this is an encrypted Windows volume
        if( !Agent.getAgent().getPlatform().equals(Platform.WINDOWS) || encryptionKey == null )
        {
    	    System.out.println("We should not be here if this is Windows and we are using encryption.");
    	    // On non-Windows with a key, targetDevice is the encrypted id here, and mount adds
    	    // mapper/ to it if it starts with "es".
    	    logger.info("Mounting " + targetDevice + "...");
        	int code = mount(targetDevice);
        	if( code != 0 ) {
        	    throw new JobException("Unable to mount " + targetDevice + ": " + code);
        	}
            logger.info("Mounted.");
        }
        // Every nonzero code has already been thrown, so reaching here means success.
        return 0;
    }
    
    private int mountEphemeralVolume() throws JobException, IOException {
        // When no device is given: Windows always uses xvde. Elsewhere, with a key, an existing
        // /dev/mapper entry is preferred, essdb before essda2.
        if( devices == null ) {
            devices = new String[1];
            if( Agent.getAgent().getPlatform().equals(Platform.WINDOWS) ) {
                devices[0] = "xvde";
            }
            else {
                boolean mapped = false;
                
                if( encryptionKey != null ) {
                    File f = new File("/dev/mapper/essdb");
                    
                    if( f.exists() ) {
                        devices[0] = "essdb";
                        mapped = true;
                    }
                    else {
                        f = new File("/dev/mapper/essda2");
                        if( f.exists() ) {
                            devices[0] = "essda2";
                            mapped = true;
                        }
                    }
                }
                // Fallback for no key or no mapper entry: sdb if /dev/sdb exists, otherwise sda2
                // without checking.
                if( !mapped ) {
                    File f = new File("/dev/sdb");
                    if( f.exists() ) {
                        devices[0] = "sdb";
                    }
                    else {
                        devices[0] = "sda2";
                    }
                }
            }
        }
        // Unencrypted path: the first mapping for the device decides what to do before the final
        // mount.
        if( encryptionKey == null ) {
            try {
                for( DeviceMapping mapping : Agent.getAgent().getDeviceMappings() ) {
                    if( mapping.getDeviceId().equals(devices[0]) ) {
                        // Already mapped with the requested file system means nothing is left to
                        // do.
                        if( mapping.getFileSystem().equals(fileSystem) ) {
                            return 0;
                        }
                        // With a different file system, a missing mount point returns 21 and a
                        // non-directory returns 22. A non-empty directory returns 0 untouched, so
                        // existing data is never reformatted, and only an empty mount point is
                        // unmounted and reformatted.
                        File f = new File(mapping.getMountPoint());
                        
                        if( !f.exists() ) {
                            return 21;
                        }
                        else if( !f.isDirectory() ) {
                            return 22;
                        }
                        if( f.listFiles().length > 0 ) {
                            return 0;
                        }
                        int code = unmount(mapping.getMountPoint());
                        
                        if( code != 0 ) {
                            throw new JobException("Unable to unmount old ephemeral device: " + devices[0] + ": " + code);
                        }
                        code = format(devices[0]);
                        if( code != 0 ) {
                            throw new JobException("Unable to format ephemeral device " + devices[0] + " as " + fileSystem + ": " + code);
                        }
                        break;
                    }
                }
            }
            catch( AgentException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException(e);
            }
            // Also reached when no mapping matched, in which case the device is mounted without
            // formatting.
            int code = mount(devices[0]);
            
            if( code != 0 ) {
                throw new JobException("Unable to mount ephemeral device " + devices[0] + ": " + code);
            }
        }
        else {
            // Encrypted path: the mappings are sorted into a plain mapping of the raw device and
            // an encrypted mapping of the derived id.
            String encryptedDeviceId = Agent.getAgent().getEncryptedDeviceId(devices[0]);
            DeviceMapping encryptedMount = null, unencryptedMount = null;
            
            try {
                for( DeviceMapping mapping : Agent.getAgent().getDeviceMappings() ) {
                    if( mapping.getDeviceId().equals(devices[0]) ) {
                        // Any mapping of the raw device must be of the ephemeral type, or the job
                        // fails before changing anything.
                        if( !mapping.getType().equals(DeviceMapping.DeviceType.EPHEMERAL) ) {
                            throw new JobException("Attempt to mount non-ephemeral device " + devices[0] + " as an ephemeral mount.");
                        }
                        if( !mapping.isEncrypted() ) {
                            unencryptedMount = mapping;
                        }
                    }
                    else if( mapping.getDeviceId().equals(encryptedDeviceId) && mapping.isEncrypted() ) {
                        encryptedMount = mapping;
                    }
                }
            }
            catch( AgentException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException(e);
            }
            if( encryptedMount == null && unencryptedMount == null ) {
                // With neither mapping, the device is opened with the key and mounted, with no
                // setup or format, so it must already carry the encryption set up by an earlier
                // run.
                int code = openEncryptedDevice(devices[0], encryptedDeviceId, writeKeyFile(false));
                
                if( code != 0 ) {
                	System.out.println("Unable to open encrypted device " + devices[0] + ": " + code);
                    throw new JobException("Unable to open encrypted device " + devices[0] + ": " + code);
                }
                code = mount(encryptedDeviceId);
                if( code != 0 ) {
                	System.out.println("Unable to mount encrypted device " + devices[0] + ": " + code);
                    throw new JobException("Unable to mount encrypted device " + encryptedDeviceId + ": " + code);
                }
            }
            else if( unencryptedMount != null ) {
                // A plain mount is converted in order: unmount, set up encryption, open, format
                // the encrypted device, mount. Order matters because each step needs the previous
                // one's device state.
                int code = unmount(unencryptedMount.getMountPoint());
                
                if( code != 0 ) {
                	System.out.println("Unable to unmount ephemeral drive " + unencryptedMount.getDeviceId() + " for encryption: " + code);
                    throw new JobException("Unable to unmount ephemeral drive " + unencryptedMount.getDeviceId() + " for encryption: " + code);
                }
                code = setupEncryption(devices[0], encryptedDeviceId, writeKeyFile(false));
                if( code != 0 ) {
                	System.out.println("Unable to setup encryption on ephemeral drive " + unencryptedMount.getDeviceId() + " for encryption: " + code);
                    throw new JobException("Unable to setup encryption on ephemeral drive " + devices[0] + ": " + code);
                }
                code = openEncryptedDevice(devices[0], encryptedDeviceId, writeKeyFile(false));
                if( code != 0 ) {
                	System.out.println("Unable to open encryption on ephemeral drive " + unencryptedMount.getDeviceId() + " for encryption: " + code);
                    throw new JobException("Unable to open encrypted ephemeral drive " + encryptedDeviceId + ": " + code);
                }
                code = format(encryptedDeviceId);
                if( code != 0 ) {
                	System.out.println("Unable to format ephemeral drive " + unencryptedMount.getDeviceId() + " for encryption: " + code);
                    throw new JobException("Unable to format encrypted ephemeral drive " + encryptedDeviceId + ": " + code);
                }
                code = mount(encryptedDeviceId);
                if( code != 0 ) {
                	System.out.println("Unable to mount ephemeral drive " + unencryptedMount.getDeviceId() + " for encryption: " + code);
                    throw new JobException("Unable to mount encrypted ephemeral drive " + encryptedDeviceId + ": " + code);
                }
            }
        }
        // With only an encrypted mapping present, nothing is done and 0 is returned.
        return 0;
    }
    
    /**
     * Arguments are raw id, encrypted id, key path. keyFile must not be null; every caller runs
     * only when encryptionKey is set, so writeKeyFile returns a file.
     */
    private int openEncryptedDevice(String rawDeviceId, String encryptedDeviceId, File keyFile) throws JobException {
        String[] commandLine = new String[4];
        
        commandLine[0] = Agent.getAgent().getCommandPath(OPEN_ENCRYPTION);
        commandLine[1] = rawDeviceId;
        commandLine[2] = encryptedDeviceId;
        commandLine[3] = keyFile.getAbsolutePath();
        
        commandLine = Agent.getAgent().getCommandLine(commandLine);
        try {
            return call(OPEN_ENCRYPTION, getWorkingDirectory(), commandLine);
        }
        catch( InterruptedException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to open " + encryptedDeviceId + " as an encrypted device: " + e.getMessage());
        }
        catch( IOException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to open " + encryptedDeviceId + " as an encrypted device: " + e.getMessage());
        }
    }

    @Override
    public Integer runJob() throws JobException {
        try {
            // A null fileSystem marks an unmount request from the single-device constructor.
            if( fileSystem == null ) {
                Collection<DeviceMapping> mappings;
                
                try {
                    mappings = Agent.getAgent().getDeviceMappings();
                }
                catch( AgentException e ) {
                    logger.error(e);
                    e.printStackTrace();
                    throw new JobException(e);
                }
                // For each device, only the first matching mapping's mount point is unmounted. A
                // device with no mapping is skipped and still counts as success.
                for( String device : devices ) {
                    for( DeviceMapping m : mappings ) {
                        if( !m.getDeviceId().equals(device) ) {
                            continue;
                        }
                        int code = unmount(m.getMountPoint());
                        
                        if( code != 0 ) {
                            throw new JobException("Unable to unmount device " + device + ": " + code);
                        }
                        break;
                    }
                }
                return 0;
            }
            else if( raidLevel == null ) {
                return mountEphemeralVolume();
            }
            else {
                return mountBlockVolume();
            }
        }
        catch( IOException e ) {
            // The IOException comes from writeKeyFile in either mount path.
            throw new JobException("Unable to write out key file for encryption process: " + e.getMessage());
        }
        finally {
            // Runs on success, failure and exception alike, so no key file outlives the job.
            clearKeys();
        }
    }
    
    /**
     * On Windows the script gets only the key path and the device ids are not passed. Elsewhere it
     * gets raw id, encrypted id and key path, in that order.
     */
    private int setupEncryption(String deviceId, String encryptedDeviceId, File keyFile) throws JobException {
        String[] commandLine;
        
        if( Agent.getAgent().getPlatform().equals(Platform.WINDOWS) ) 
        {
        	String[] windowsCommandLine = new String[2];
            windowsCommandLine[0] = Agent.getAgent().getCommandPath(SETUP_ENCRYPTION);
            windowsCommandLine[1] = keyFile.getAbsolutePath();
            commandLine = windowsCommandLine;
        }
        else
        {
        	String[] linuxCommandLine = new String[4];
            linuxCommandLine[0] = Agent.getAgent().getCommandPath(SETUP_ENCRYPTION);
            linuxCommandLine[1] = deviceId;
            linuxCommandLine[2] = encryptedDeviceId;
            linuxCommandLine[3] = keyFile.getAbsolutePath();
            commandLine = linuxCommandLine;
        }
        
        commandLine = Agent.getAgent().getCommandLine(commandLine);
        try {
            System.out.println("Working Directory = " + getWorkingDirectory().toString());
            System.out.print("commandLine = ");
            for ( int i = 0; i < commandLine.length; i++ )
            {
              System.out.println(commandLine[i]);
            }
            return call(SETUP_ENCRYPTION, getWorkingDirectory(), commandLine);
        }
        catch( InterruptedException e ) {
            logger.error(e);
            e.printStackTrace();
            System.out.println("Error location #2");
            throw new JobException("Unable to setup encryption for " + deviceId + ": " + e.getMessage());
        }
        catch( IOException e ) {
            logger.error(e);
            e.printStackTrace();
            System.out.println("Error location #3");
            throw new JobException("Unable to setup encryption for " + deviceId + ": " + e.getMessage());
        }
	}
	   
    /**
     * Takes a mount point, not a device id; runJob and the ephemeral path look it up from the
     * device mappings.
     */
    private int unmount(String mountPoint) throws JobException {
        String[] commandLine = new String[2];
        
        commandLine[0] = Agent.getAgent().getCommandPath(UNMOUNT);
        commandLine[1] = mountPoint;
        
        commandLine = Agent.getAgent().getCommandLine(commandLine);
        try {
            return call(UNMOUNT, getWorkingDirectory(), commandLine);
        }
        catch( InterruptedException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to unmount " + mountPoint + ": " + e.getMessage());
        }
        catch( IOException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to unmount " + mountPoint + ": " + e.getMessage());
        }
	}
    
    /**
     * The key bytes are decoded as UTF-8 and written with the inherited writeFile. Returns null
     * when there is no key, so callers must only use the result when a key is set.
     */
    private File writeKeyFile(boolean blockDevice) throws IOException {
        if( encryptionKey != null ) {
            File f = getKeyFile(blockDevice);
            
            writeFile(f.getAbsolutePath(), new String(encryptionKey, "utf-8"), true);
            return f;
        }
        return null;
    }
}
