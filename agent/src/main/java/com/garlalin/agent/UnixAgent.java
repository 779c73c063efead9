/*
 * An Agent for a plain Unix layout with fixed paths. The install and binaries are under /garlalin,
 * and the ephemeral mount, operations, services and temp are under /mnt. It reports ext3 as the
 * file system, md0 for RAID, "es" plus the raw id for encrypted devices, and no shell interpreter
 * or suffix. The platform is found by running the getUnixOs command and caching the result after
 * the first success.
 */
package com.garlalin.agent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.wellador.cloud.compute.Platform;

public class UnixAgent extends Agent {
    static private final UnixAgent agent = new UnixAgent();

    static public UnixAgent getUnixAgent() {
        return agent;
    }

    private UnixAgent() { }

    /**
     * The same directory is returned for every cmd.
     */
    private String binariesPath = (File.separator + "garlalin" + File.separator + "bin");
    
    @Override
    public String getBinariesPath(String cmd) {
        return binariesPath;
    }
    
    @Override
    public String getDefaultFileSystem() {
        return "ext3";
    }

    @Override
    public String getEphemeralMountPoint() {
        return File.separator + "mnt";
    }

    @Override
    public String getEncryptedDeviceId(String rawDeviceId) {
        // For example, "sdb" becomes "essdb".
        return ("es" + rawDeviceId);
    }

    static private String garlalinPath = File.separator + "garlalin";
    
    @Override
    public String getGarlalinPath() {
        return garlalinPath;
    }

    static private String operationsPath = File.separator + "mnt";
    
    @Override
    public String getOperationsPath() {
        return operationsPath;
    }
    
    private transient Platform cachedPlatform = null;
    
    @Override
    public Platform getPlatform() {
        // Reads the first output line of getUnixOs, run in the garlalin directory, and maps it to
        // a Platform by its exact enum name. If anything fails, such as no output or an unknown
        // name, UNIX is returned without caching, so the next call tries again.
        if( cachedPlatform == null ) {
            try {
                String[] commandLine = new String[] { getCommandPath("getUnixOs") };
                ProcessBuilder builder = new ProcessBuilder();

                builder.command(commandLine);
                builder.directory(getGarlalinDirectory());

                Process process = builder.start();
                
                process.getOutputStream().close();
                    
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String platform = reader.readLine().trim();
                    
                process.waitFor();
                
                cachedPlatform = Platform.valueOf(platform);
                return cachedPlatform;
            }
            catch( Throwable t ) {
                System.err.println("Could not determine Unix distribution, using default. Error was:");
                t.printStackTrace();
                return Platform.UNIX;
            }
        }
        return cachedPlatform;
    }
    
    @Override
    public String getRaidDeviceId(String rawDeviceId) {
        // Always "md0", whatever the raw id.
        return "md0";
    }
    
    /**
     * Ends in a separator, so a serviceId of "web" gives /mnt/services/web.
     */
    static private String serviceBase = (File.separator + "mnt" + File.separator + "services" + File.separator);
    
    @Override
    public String getServicePath(String serviceId) {
        return (serviceBase + serviceId);
    }

    static private String servicesPath = (File.separator + "mnt" + File.separator + "services");
    
    @Override
    public String getServicesPath() {
        return servicesPath;
    }    
    
    @Override
    public String[] getShellInterpreter() {
        // Returns null, not an empty array.
        return null;
    }

    @Override
    public String getShellSuffix(String cmd) {
        return "";
    }

    static private String tempPath = (File.separator + "mnt" + File.separator + "tmp");
    
    @Override
    public String getTempPath() {
        return tempPath;
    }
}
