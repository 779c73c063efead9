/*
 * Lists the host's storage devices by running an external listing command and parsing its standard
 * output into DeviceMapping objects. runJob closes the child's input, reads all output through
 * getDeviceMapping, then waits for the exit code and discards the list when that code is nonzero.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.agent.api.DeviceMapping;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class ListDevices extends Job<Collection<DeviceMapping>> {
    static private final Logger logger = Logger.getLogger(ListDevices.class);

    static public final String LIST_DEVICES = "listDevices";
    
    public ListDevices() {
        super(Agent.getAgent().getCustomerId(), "deviceList()");
    }
    
    /**
     * Each line must have exactly five fields separated by single spaces: device path, file
     * system, mount point, size and used. Other lines are skipped, and a non-numeric size or used
     * value throws NumberFormatException. For example, /dev/mapper/vol1 ext4 /data 1000 250 gives
     * device id vol1, type CUSTOM unless /data matches a known mount, and encrypted true.
     */
    public Collection<DeviceMapping> getDeviceMapping(InputStream in) throws IOException {
        ArrayList<DeviceMapping> devices = new ArrayList<DeviceMapping>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        
        while( (line = reader.readLine()) != null ) {
            String[] parts = line.split(" ");
            
            if( parts.length != 5 ) {
                continue;
            }
            String[] elements = parts[0].split("/");
            String deviceId = elements[elements.length-1];
            String fileSystem = parts[1];
            String mountPoint = parts[2];
            DeviceMapping.DeviceType type;
            long size = Long.parseLong(parts[3]);
            long used = Long.parseLong(parts[4]);
            
            // The checks run in order, so a mount point of / is ROOT even if the services path or
            // ephemeral mount is also /. The drive letters cover Windows hosts.
            if( mountPoint.equals("/") || mountPoint.equals("C:") ) {
                type = DeviceMapping.DeviceType.ROOT;
            }
            else if( mountPoint.equals(Agent.getAgent().getServicesPath()) || mountPoint.equals("H:") ) {
                type = DeviceMapping.DeviceType.SERVICE;
            }
            else if( mountPoint.equals(Agent.getAgent().getEphemeralMountPoint()) || mountPoint.equals("D:") ) {
                type = DeviceMapping.DeviceType.EPHEMERAL;
            }
            else {
                type = DeviceMapping.DeviceType.CUSTOM;
            }
            boolean encrypted;
            
            // Only device paths under /dev/mapper count as encrypted.
            if( parts[0].startsWith("/dev/mapper") ) {
                encrypted = true;
            }
            else {
                encrypted = false;
            }
            devices.add(new DeviceMapping(deviceId, fileSystem, mountPoint, type, size, used, encrypted));
        }
        return devices;
    }
    
    @Override
    public Collection<DeviceMapping> runJob() throws JobException {
        String[] commandLine = new String[] {Agent.getAgent().getCommandPath(LIST_DEVICES)};
        
        commandLine = Agent.getAgent().getCommandLine(commandLine);
        try {
            ProcessBuilder builder = createProcessBuilder(LIST_DEVICES, Agent.getAgent().getOperationsDirectory(), commandLine);
            
            Process process = builder.start();
            
            // Input is closed so the command sees end of input. Output is read to the end before
            // waitFor, so the child isn't left blocked on a full pipe.
            process.getOutputStream().close();
            
            Collection<DeviceMapping> list = getDeviceMapping(process.getInputStream());
            
            int code = process.waitFor();
            
            if( code != 0 ) {
                throw new JobException("Unable to list devices: " + code);
            }
            return list;
        }
        catch( IOException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to list devices: " + e.getMessage());
        } 
        catch( InterruptedException e ) {
            logger.error(e);
            e.printStackTrace();
            throw new JobException("Unable to list devices: " + e.getMessage());
        }
    }
}
