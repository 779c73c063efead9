/*
 * Drives the agent's server-level calls over SOAP: users, renaming, file system locks, devices and
 * volumes, service states, scale checks and termination. Each call is checked through the logs and
 * marker files it leaves. Initialization is shared through AgentClient, so the refusal checked
 * first is recorded only if this run found the agent WAITING. Calls without a job to poll are
 * checked with AgentClient.eventually, because their effects can appear after the call returns.
 */
package com.garlalin.agent.it;

import static org.junit.Assert.*;

import com.garlalin.agent.api.DeviceMapping;
import com.garlalin.agent.api.OperationalState;
import com.garlalin.agent.ws.AgentService;
import com.garlalin.agent.ws.AgentServiceFactory;
import com.garlalin.util.JobDescription;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The agent's jobs on its own server, through its SOAP endpoint.
 */
public class AgentServerJobsIT {
    /**
     * Root of the installed services. Each service is a folder with its scripts under bin/.
     */
    static private final File SERVICES = new File("/mnt/services");

    static private AgentService agent;

    @BeforeClass
    static public void initialize() throws Exception {
        AgentClient.initialized();
        agent = AgentClient.agent();
    }

    /**
     * Path of a file in the agent's state folder. AgentClient.read turns a missing file into "".
     */
    static private File state(String name) {
        return new File(AgentClient.STATE, name);
    }

    @Test
    public void operationsWaitForStartUp() {
        // Set only when initialized() found the agent WAITING. If the agent was already running,
        // the field stays null and this test fails.
        assertEquals("The system is currently awaiting startup.", AgentClient.refusalWhileWaiting);
    }

    @Test
    public void addAndRemoveUser() throws Exception {
        agent.addUser(AgentClient.token(), AgentClient.CUSTOMER, "jdoe", "John", "Doe", "ssh-rsa AAAAB3 jdoe@example", true);
        // The public key lands in a file named after the user, and the addUser log shows the sudo
        // flag passed as true.
        assertTrue(AgentClient.eventually(state("users/jdoe.pub"), "ssh-rsa AAAAB3 jdoe@example"));
        assertTrue(AgentClient.read(state("addUser.log")).contains("jdoe John Doe sudo=true key=yes password=no"));
        agent.removeUser(AgentClient.token(), "jdoe");
        assertTrue(AgentClient.eventually(state("removeUser.log"), "jdoe"));
    }

    @Test
    public void renameLegalizesTheName() throws Exception {
        agent.rename(AgentClient.token(), "_web server #2");
        // The name is made legal for a host: "_web server #2" becomes "web-server-2", and the log
        // pairs it with 127.0.0.1.
        assertTrue(AgentClient.eventually(state("rename.log"), "web-server-2 127.0.0.1"));
    }

    @Test
    public void lockHoldsServicesUntilUnlockOrTimeout() throws Exception {
        File marker = new File(SERVICES, "alocked/state");

        // The lock script writes "locked", touches the file named by its second argument, then
        // blocks reading one line and writes that line. The agent must send UNLOCK on unlock or on
        // timeout.
        AgentClient.script(new File(SERVICES, "alocked/bin/garlalin-lock"),
                "echo locked > state; sleep 1; touch \"$2\"", "read line", "echo \"$line\" > state");
        marker.delete();
        agent.lock(AgentClient.token(), 60000L);
        assertTrue(AgentClient.eventually(marker, "locked"));
        assertTrue(AgentClient.eventually(state("lockFileSystems.log"), "locked"));
        // A second lock while the first is still held is refused, and the refusal appears only in
        // agent.out.
        agent.lock(AgentClient.token(), 60000L);
        assertTrue(AgentClient.eventually(new File(AgentClient.RUN, "agent.out"), "Lock already being held."));
        agent.unlock(AgentClient.token());
        assertTrue(AgentClient.eventually(marker, "UNLOCK"));
        assertTrue(AgentClient.eventually(state("unlockFileSystems.log"), "unlocked"));
        // a forgotten lock is released when its timeout (at least ten seconds) passes
        marker.delete();
        // Only 1000 ms is asked for, and the 12-second sleep outlasts the minimum. So the UNLOCK
        // below can only come from the timeout, since no unlock call is made.
        agent.lock(AgentClient.token(), 1000L);
        assertTrue(AgentClient.eventually(marker, "locked"));
        Thread.sleep(12000L);
        assertTrue(AgentClient.eventually(marker, "UNLOCK"));
    }

    @Test
    public void listDevicesReportsTheRootFileSystem() throws Exception {
        // Scans every device and keeps the last one mounted at "/".
        DeviceMapping root = null;

        for( DeviceMapping device : agent.listDevices(AgentClient.token()) ) {
            if( device.getMountPoint().equals("/") ) {
                root = device;
            }
        }
        assertNotNull(root);
        assertEquals(DeviceMapping.DeviceType.ROOT, root.getType());
        assertTrue(root.getSize() > 0);
    }

    @Test
    public void mountVolumeBuildsEachLayer() throws Exception {
        // A single device with format set: it is formatted and then mounted, with no RAID or
        // encryption.
        JobDescription job = agent.mountVolume(AgentClient.token(), true, "ext4", "NONE", null, "/data", "xvdf");

        assertEquals("COMPLETE", AgentClient.finished(job).getJobStatus());
        assertTrue(AgentClient.read(state("format.log")).contains("xvdf ext4 /data false"));
        assertTrue(AgentClient.read(state("mount.log")).contains("xvdf ext4 /data"));

        byte[] key = AgentServiceFactory.getInstance().encryptForAgent(AgentClient.key(), "disk secret".getBytes("utf-8"));
        // Two devices and a key: they are joined into md0, encrypted as esmd0, formatted, and
        // mounted through mapper/esmd0.
        job = agent.mountVolume(AgentClient.token(), true, "ext4", "0", key, "/secure", "xvdh", "xvdi");
        assertEquals("COMPLETE", AgentClient.finished(job).getJobStatus());
        assertTrue(AgentClient.read(state("configureRaid.log")).contains("md0 xvdh xvdi"));
        assertTrue(AgentClient.read(state("setupEncryption.log")).contains("md0 esmd0 "));
        assertTrue(AgentClient.read(state("openEncryption.log")).contains("md0 esmd0 "));
        assertTrue(AgentClient.read(state("format.log")).contains("esmd0 ext4 /secure true"));
        assertTrue(AgentClient.read(state("mount.log")).contains("mapper/esmd0 ext4 /secure"));
        assertFalse("the key file is removed", new File("/mnt/tmp/fskey.txt").exists());

        // Several devices without a RAID level end the job with ERROR.
        job = agent.mountVolume(AgentClient.token(), false, null, "NONE", null, null, "xvdj", "xvdk");
        job = AgentClient.finished(job);
        assertEquals("ERROR", job.getJobStatus());
        assertEquals("Must specify a RAID volume with mounting multiple devices at once.", job.getMessage());
        // a failed format or mount fails the job
        job = AgentClient.finished(agent.mountVolume(AgentClient.token(), true, "nofs", "NONE", null, "/data", "xvdg"));
        assertEquals("Unable to format xvdg as nofs: 1", job.getMessage());
        File notAFolder = File.createTempFile("mountpoint", ".txt");
        job = AgentClient.finished(agent.mountVolume(AgentClient.token(), false, "ext4", "NONE", null, notAFolder.getAbsolutePath(), "xvdm"));
        assertEquals("Unable to mount xvdm: 32", job.getMessage());

        String rootDevice = null;
        for( DeviceMapping device : agent.listDevices(AgentClient.token()) ) {
            rootDevice = (device.getMountPoint().equals("/") ? device.getDeviceId() : rootDevice);
        }
        // Unmounting the root device is only checked through unmount.log.
        agent.unmount(AgentClient.token(), rootDevice);
        assertTrue(AgentClient.eventually(state("unmount.log"), "/"));
    }

    @Test
    public void serviceStatesComeFromEachServiceStartingWithA() throws Exception {
        // bstate also answers RUNNING, yet only services whose names start with "a" may appear in
        // the report.
        AgentClient.script(new File(SERVICES, "astate/bin/check"), "echo RUNNING");
        AgentClient.script(new File(SERVICES, "bstate/bin/check"), "echo RUNNING");
        String states = Arrays.toString(agent.getServiceStates(AgentClient.token()));

        assertTrue(states, states.contains("astate, RUNNING"));
        assertFalse(states, states.contains("bstate"));
    }

    @Test
    public void scaleCheckPicksTheServerState() throws Exception {
        try {
            // Each pair is the limits text to write and the state expected: "0 0 0 0" gives
            // CONSTRAINED_RESOURCES, and "100 0 100 0" gives EXCESS_RESOURCES.
            for( Object[] limits : new Object[][] { { "0 0 0 0", OperationalState.CONSTRAINED_RESOURCES }, { "100 0 100 0", OperationalState.EXCESS_RESOURCES } } ) {
                Files.write(state("scaleCheck.limits").toPath(), limits[0].toString().getBytes());
                OperationalState found = null;

                // Polls for up to 40 seconds (80 × 500 ms). Comparing with != works because enum
                // constants are single instances.
                for( int i=0; i<80 && found != limits[1]; i++ ) {
                    Thread.sleep(500L);
                    found = agent.getAgentData(AgentClient.token()).getServerState();
                }
                assertEquals(limits[1], found);
            }
        }
        finally {
            // Removed even on failure, so that no later check sees these limits.
            state("scaleCheck.limits").delete();
        }
    }

    @Test
    public void terminateIsRecorded() throws Exception {
        // The flag passed as true must appear in the log as ignoreErrors=true.
        agent.terminate(AgentClient.token(), true);
        assertTrue(AgentClient.eventually(state("terminate.log"), "ignoreErrors=true"));
    }
}
