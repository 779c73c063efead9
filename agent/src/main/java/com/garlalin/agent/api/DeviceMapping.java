/*
 * Describes one mounted device for listDevices as a serializable bean. The full constructor fills
 * every field at once, while the no-argument constructor and the setters let bean and
 * serialization tools rebuild an instance one field at a time. DeviceType sorts the mount into the
 * root file system, the services volume, the ephemeral volume, or anything else.
 */
package com.garlalin.agent.api;

import java.io.Serializable;

/**
 * One mounted device as listDevices reports it: what it is, where it is mounted, its size and
 * use, and whether it is an encrypted mapping.
 */
public class DeviceMapping implements Serializable {
    /**
     * Fixed so that serialized mappings stay readable as long as the fields change only in
     * compatible ways.
     */
    private static final long serialVersionUID = 3313618215433371634L;

    /**
     * The root file system, the services volume, the ephemeral volume, or any other mount.
     */
    static public enum DeviceType { ROOT, SERVICE, EPHEMERAL, CUSTOM }

    private String     deviceId;
    private boolean    encrypted;
    private String     fileSystem;
    private String     mountPoint;
    /**
     * Nothing here checks size or used against each other, so used may exceed size if the caller
     * passes such values.
     */
    private long       size;
    private DeviceType type;
    private long       used;

    public DeviceMapping() { }

    /**
     * Takes its arguments in a different order from the field declarations (type, then size, used
     * and encrypted), so positional callers must follow this order.
     */
    public DeviceMapping(String deviceId, String fileSystem, String mountPoint, DeviceType type, long size, long used, boolean encrypted) {
        this.deviceId = deviceId;
        this.fileSystem = fileSystem;
        this.mountPoint = mountPoint;
        this.type = type;
        this.size = size;
        this.used = used;
        this.encrypted = encrypted;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getFileSystem() {
        return fileSystem;
    }

    public void setFileSystem(String fileSystem) {
        this.fileSystem = fileSystem;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    /**
     * Yields a string such as "/dev/xvda1 (ROOT, ext4) on /", and any null field prints as "null".
     * Size, use and encryption are left out.
     */
    public String toString() {
        return deviceId + " (" + type + ", " + fileSystem + ") on " + mountPoint;
    }
}
