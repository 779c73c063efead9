/*
 * Feeds ListDevices a fixed df-style listing and checks the mappings it builds, including the type
 * it picks for each mount point and the encrypted flag.
 */
package com.garlalin.agent.job;

import static org.junit.Assert.*;

import com.garlalin.agent.api.DeviceMapping;
import com.garlalin.agent.api.DeviceMapping.DeviceType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.junit.Test;

public class ListDevicesTest {
    @Test
    public void dfLinesBecomeMappingsOfTheirType() throws Exception {
        // Columns are device, file system type, mount point, size and used; the tmpfs line has no
        // size columns, and the expected count of 4 from 5 lines means it is dropped.
        String df = "/dev/xvda1 ext4 / 8000000 2000000\n" +
                "/dev/xvdf ext3 /mnt/services 500 20\n" +
                "/dev/xvdb ext3 /mnt 900 10\n" +
                "/dev/mapper/esxvdg ext3 /data 700 70\n" +
                "tmpfs tmpfs /run\n";
        // The result is copied into a list so it can be indexed, and the order of the input lines
        // is expected to be kept.
        ArrayList<DeviceMapping> devices = new ArrayList<DeviceMapping>(new ListDevices().getDeviceMapping(new ByteArrayInputStream(df.getBytes())));

        assertEquals(4, devices.size());
        assertEquals("xvda1", devices.get(0).getDeviceId());
        assertEquals(DeviceType.ROOT, devices.get(0).getType());
        assertEquals(8000000L, devices.get(0).getSize());
        assertEquals(2000000L, devices.get(0).getUsed());
        assertEquals(DeviceType.SERVICE, devices.get(1).getType());
        assertEquals(DeviceType.EPHEMERAL, devices.get(2).getType());
        assertFalse(devices.get(2).isEncrypted());
        // For the /dev/mapper device the id drops the "/dev/mapper/" prefix, and the mapping is
        // flagged encrypted.
        assertEquals("esxvdg", devices.get(3).getDeviceId());
        assertEquals("/data", devices.get(3).getMountPoint());
        assertEquals(DeviceType.CUSTOM, devices.get(3).getType());
        assertTrue(devices.get(3).isEncrypted());
    }
}
