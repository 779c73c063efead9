/*
 * Integration tests that drive the agent through the AgentClient helper and check both what it
 * reports and what it leaves on disk. The handshake test compares the recorded handshake
 * properties with the metadata service's instance id and with fixed values. The initialize test
 * checks the heartbeat, start-up traces, the forwarded provisioning log and machine measurements.
 * The last two tests check that Log output reaches the provisioning log, and that tokens with
 * another key or a date eleven minutes off are refused while a fresh token is still accepted.
 */
package com.garlalin.agent.it;

import static org.junit.Assert.*;

import com.garlalin.agent.api.AgentData;
import com.garlalin.agent.api.AgentSecurityException;
import com.garlalin.agent.api.OperationalState;
import com.garlalin.agent.tools.Log;
import com.garlalin.agent.ws.AgentServiceFactory;
import com.garlalin.agent.ws.AgentToken;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Scanner;

import org.junit.Test;

public class AgentStartIT {
    @Test
    public void handshakeCarriesInstanceIdAndDevices() throws Exception {
        String instanceId;

        // The expected id is read from the same metadata endpoint the agent uses, so the test
        // holds whatever id that service answers instead of a fixed one.
        try( Scanner in = new Scanner(new URL("http://127.0.0.1:8169/latest/meta-data/instance-id").openStream()) ) {
            instanceId = in.nextLine();
        }
        assertEquals(instanceId, AgentClient.handshake().getProperty("instanceId"));
        assertEquals("17", AgentClient.handshake().getProperty("agentVersion"));
        assertEquals("127.0.0.1", AgentClient.handshake().getProperty("privateIp"));
        // The devices string is the failure message, so a missing root mapping shows the whole
        // listing.
        assertTrue(AgentClient.handshake().getProperty("devices"), AgentClient.handshake().getProperty("devices").contains("(ROOT, "));
        // The "ids" file in the state folder must hold "on"; trim drops a trailing newline.
        assertEquals("on", AgentClient.read(new File(AgentClient.STATE, "ids")).trim());
    }

    @Test
    public void initializeStartsTheAgent() throws Exception {
        assertEquals("WAITING", AgentClient.initialized());
        assertEquals("RUNNING", AgentClient.agent().heartbeat());
        // Exactly one recorded failed start is expected, and it must be this entry.
        assertArrayEquals(new String[] { "aboot:3" }, AgentClient.failedStarts);
        assertEquals("started\n", AgentClient.read(new File("/mnt/services/aboot/started")));
        assertTrue(AgentClient.read(new File(AgentClient.STATE, "rename.log")).contains("test-server-1 127.0.0.1"));
        assertTrue(new File("/mnt/tmp").isDirectory());
        // The account name is "c" followed by the customer number; if CUSTOMER were 1001, the log
        // must contain "c1001 Customer Account sudo=false".
        assertTrue(AgentClient.read(new File(AgentClient.STATE, "addUser.log")).contains("c" + AgentClient.CUSTOMER + " Customer Account sudo=false"));
        // log lines held since start-up, and new ones, reach the provisioning system
        File log = new File(AgentClient.RUN, "provisioning/log.txt");
        assertTrue(AgentClient.eventually(log, "Server Listener - STARTING"));
        assertTrue(AgentClient.eventually(log, "Job complete: rename()"));
        // the analytics thread measures the machine after 30 seconds
        AgentData data = AgentClient.agent().getAgentData(AgentClient.token());
        // Polls once a second, up to 90 times, until max RAM is non-zero, which gives the
        // 30-second measurement enough slack.
        for( int i=0; i<90 && data.getMaxRam() == 0; i++ ) {
            Thread.sleep(1000L);
            data = AgentClient.agent().getAgentData(AgentClient.token());
        }
        // The expected CPU count is the number of /proc/cpuinfo lines starting with "processor";
        // four such lines must give 4.
        assertEquals(Files.readAllLines(Paths.get("/proc/cpuinfo")).stream().filter(line -> line.startsWith("processor")).count(), data.getCpuCount());
        assertTrue(data.getMaxRam() > 0 && data.getProcesses() > 0);
        assertNotNull(data.getPlatform());
    }

    @Test
    public void linesOfTheAgentLogFileReachTheProvisioningSystem() throws Exception {
        AgentClient.initialized();
        // The assertions below expect the line in the form "[INFO ] [...] [it] [a line from a
        // command]", with the -t value as the tag.
        Log.main("-t", "it", "a line from a command");
        assertTrue(AgentClient.eventually(new File(AgentClient.RUN, "provisioning/log.txt"), "[INFO ] ["));
        assertTrue(AgentClient.eventually(new File(AgentClient.RUN, "provisioning/log.txt"), "] [it] [a line from a command]"));
    }

    @Test
    public void foreignKeyOrSkewedDateIsRefused() throws Exception {
        // This token carries the right token string under a key other than the agent's, so only
        // the key is wrong.
        AgentToken foreign = new AgentToken(new byte[16], AgentClient.handshake().getProperty("token"));
        AgentToken skewed = AgentClient.token();
        // The skewed token is sealed with the agent's own key and the right token string, so only
        // its date is off.
        Date elevenMinutesAgo = new Date(System.currentTimeMillis() - 11L * 60000L);

        skewed.setDateString(AgentServiceFactory.getInstance().getDateString(elevenMinutesAgo));
        skewed.setEncryptedToken(AgentServiceFactory.getInstance().encryptForAgent(AgentClient.key(), AgentClient.handshake().getProperty("token"), elevenMinutesAgo));
        for( AgentToken bad : new AgentToken[] { foreign, skewed } ) {
            try {
                AgentClient.agent().getPrivateIpAddress(bad);
                fail("a bad token must be refused");
            }
            catch( AgentSecurityException expected ) {
            }
            // getAgentData does not throw for a refused token; it reports CONFIGURATION_FAILURE
            // instead.
            assertEquals(OperationalState.CONFIGURATION_FAILURE, AgentClient.agent().getAgentData(bad).getServerState());
        }
        // A fresh token must still work after the refusals, so they leave the agent usable.
        assertEquals("127.0.0.1", AgentClient.agent().getPrivateIpAddress(AgentClient.token()));
    }
}
