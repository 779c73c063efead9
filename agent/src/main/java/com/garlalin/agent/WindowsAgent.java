/*
 * An Agent for Windows. Binaries, temp, the ephemeral mount and operations use paths on C:, and
 * services use paths on H:. It reports ntfs as the file system, and the platform is always WINDOWS
 * with no detection. Commands run through PowerShell: getCommandLine puts the interpreter flags
 * first and adds one final argument, a double-quoted call expression in which quoteLiteral has
 * wrapped each command word in single quotes.
 */
package com.garlalin.agent;

import java.io.File;

import org.wellador.cloud.compute.Platform;

public class WindowsAgent extends Agent {
    static private final WindowsAgent agent = new WindowsAgent();

    static public final WindowsAgent getWindowsAgent() {
        return agent;
    }

    private WindowsAgent() { }

    private String binariesPath = ("C:" + File.separator + "garlalin" + File.separator + "bin");
    
    @Override
    public String getBinariesPath(String cmd) {
        return binariesPath;
    }
    
    @Override
    public String[] getCommandLine(String ... commandLine) {
        String[] interpreter = getShellInterpreter();
        String[] tmp = new String[interpreter.length + 1];
        StringBuilder cmd = new StringBuilder();
        
        // build a single PowerShell call expression with the command and each argument quoted
        cmd.append("\"& ");
        for( int i=0; i<commandLine.length; i++ ) {
            cmd.append(quoteLiteral(String.valueOf(commandLine[i])));
            if( i < commandLine.length-1) {
                cmd.append(" ");
            }
        }
        cmd.append("\"");
        for( int i=0; i<interpreter.length; i++ ) {
            tmp[i] = interpreter[i];
        }
        tmp[tmp.length-1] = cmd.toString();
        return tmp;
    }

    /**
     * Text inside single quotes is taken literally except for quote marks, so each of the four
     * single-quote marks is doubled. A double quote gets a backslash, and the backslashes directly
     * before it are doubled so they survive when the process argument is split. For example, x\"
     * becomes 'x\\\"', while C:\tmp stays as it is.
     */
    private String quoteLiteral(String value) {
        StringBuilder quoted = new StringBuilder("'");
        int backslashes = 0;

        for( int i=0; i<value.length(); i++ ) {
            char c = value.charAt(i);

            if( c == '\\' ) {
                backslashes++;
                quoted.append(c);
                continue;
            }
            if( c == '"' ) {
                for( int j=0; j<backslashes; j++ ) {
                    quoted.append('\\');
                }
                quoted.append("\\\"");
            }
            else if( c == '\'' || c == '\u2018' || c == '\u2019' || c == '\u201A' || c == '\u201B' ) {
                quoted.append(c).append(c);
            }
            else {
                quoted.append(c);
            }
            // Any character other than a backslash resets the run, so only backslashes directly
            // before a double quote are doubled.
            backslashes = 0;
        }
        quoted.append("'");
        return quoted.toString();
    }
    
    @Override
    public String getDefaultFileSystem() {
        return "ntfs";
    }
    
    @Override
    public String getEphemeralMountPoint() {
        return "C:";
    }

    @Override
    public String getEncryptedDeviceId(String rawDeviceId) {
        return ("es" + rawDeviceId);
    }

    private String garlalinPath = (File.separator + "garlalin");
    
    @Override
    public String getGarlalinPath() {
        return garlalinPath;
    }

    @Override
    public String getOperationsPath() {
        return "C:";
    }
    
    @Override
    public Platform getPlatform() {
        return Platform.WINDOWS;
    }
    
    @Override
    public String getRaidDeviceId(String rawDeviceId) {
        return "md0";
    }
    
    private String serviceBase = ("H:" + File.separator + "services" + File.separator);
    
    @Override
    public String getServicePath(String serviceId) {
        return (serviceBase + serviceId);
    }

    private String servicesPath = ("H:" + File.separator + "services");
    
    @Override
    public String getServicesPath() {
        return servicesPath;
    }
    
    @Override
    public String[] getShellInterpreter() {
        // With -command, the final element built by getCommandLine is run as PowerShell text.
        return new String[] { "powershell", "-Noninteractive", "-noprofile", "-command" };
    }

    @Override
    public String getShellSuffix(String cmd) {
        return ".ps1";
    }

    private String tempPath = ("C:" + File.separator + "tmp");
    
    @Override
    public String getTempPath() {
        return tempPath;
    }
}
