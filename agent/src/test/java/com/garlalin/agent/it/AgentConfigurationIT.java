/*
 * Exercises the agent's configuration-management and image-bundling calls over its SOAP service,
 * and checks each outcome through files under AgentClient.STATE and /mnt/tmp. The class setup
 * first makes sure the agent is initialized and running through AgentClient.initialized. It then
 * writes two executable setup scripts into the blob folder, which the garlalin configuration tests
 * ask the agent to fetch and run. Each job is polled to its end before its log is read, so the
 * assertions never see a log that is still being written.
 */
package com.garlalin.agent.it;

import static org.junit.Assert.*;

import com.garlalin.agent.api.AgentException;
import com.garlalin.agent.ws.AgentService;
import com.garlalin.agent.ws.AgentServiceFactory;
import com.garlalin.agent.ws.EncryptedKeys;
import com.garlalin.util.JobDescription;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Configuration management and imaging, through the agent's SOAP endpoint.
 */
public class AgentConfigurationIT {
    /**
     * Provider class name passed with every region and storage argument in these calls.
     */
    static private final String AWS   = "org.wellador.cloud.aws.AWSCloud";
    /**
     * Blob root under the run folder. Its absolute path is passed after the provider class, and
     * the script names given to the agent, such as "scripts/setup.sh", are relative to it.
     */
    static private final File   BLOBS = new File(AgentClient.RUN, "blobs");

    static private AgentService agent;

    @BeforeClass
    static public void initialize() throws Exception {
        // Must come before any call, because the agent refuses work while it still waits for
        // start-up. initialized() does the work at most once per run, however many classes call
        // it.
        AgentClient.initialized();
        agent = AgentClient.agent();
        // This script writes its first argument into setup.done.
        // garlalinScriptsAreDownloadedAndRun expects "configured for c1001", so the script is
        // called with c followed by CUSTOMER.
        AgentClient.script(new File(BLOBS, "scripts/setup.sh"), "echo \"configured for $1\" > /mnt/tmp/setup.done");
        AgentClient.script(new File(BLOBS, "more/setup.sh"), "echo more > /mnt/tmp/more.done");
    }

    /**
     * Encrypts the text with the handshake key, the form every secret argument to the agent takes.
     * The logs below show the decrypted values.
     */
    static private byte[] encrypt(String text) throws Exception {
        return AgentServiceFactory.getInstance().encryptForAgent(AgentClient.key(), text.getBytes("utf-8"));
    }

    /**
     * Builds a new storage key pair, with each part encrypted for the agent.
     */
    static private EncryptedKeys keys() throws Exception {
        EncryptedKeys keys = new EncryptedKeys();

        keys.setPublicPart(encrypt("access"));
        keys.setPrivatePart(encrypt("secret"));
        return keys;
    }

    /**
     * Waits up to 30 seconds for the job and fails with the job's message unless it ended
     * COMPLETE. It then returns the named state log, or "" if that log does not exist.
     */
    static private String run(JobDescription job, String log) throws Exception {
        job = AgentClient.finished(job);
        assertEquals(job.getMessage(), "COMPLETE", job.getJobStatus());
        return AgentClient.read(new File(AgentClient.STATE, log));
    }

    @Test
    public void genericConfigurationGetsItsSecretsInFiles() throws Exception {
        // The log line shows the decrypted token, secret and config, and NULL where no endpoint
        // was given.
        String log = run(agent.configureServer(AgentClient.token(), "ANSIBLE", encrypt("tok"), "auth1", encrypt("shh"), encrypt("role: web")), "runConfigurationManagement.log");

        assertTrue(log, log.contains("c1001 ANSIBLE NULL auth1 token=tok secret=shh config=role: web"));
        // configureServer15 gets no auth id, token or secret here, so each of them shows as NULL.
        log = run(agent.configureServer15(AgentClient.token(), "SALT", "https://salt.example", null, null, null, encrypt("minion")), "runConfigurationManagement.log");
        assertTrue(log, log.contains("c1001 SALT https://salt.example NULL token=NULL secret=NULL config=minion"));
        // After both runs, no file whose name starts with token, secret or configManagement may be
        // left in /mnt/tmp.
        assertEquals("the secret files are removed", 0, new File("/mnt/tmp").list((dir, name) -> name.startsWith("token") || name.startsWith("secret") || name.startsWith("configManagement")).length);
    }

    @Test
    public void garlalinScriptsAreDownloadedAndRun() throws Exception {
        // Deleted first so that a file left by an earlier test cannot pass the check below.
        new File("/mnt/tmp/setup.done").delete();
        run(agent.configureServer16(AgentClient.token(), "garlalin", null, null, null, null, encrypt(""), new String[] { "scripts/setup.sh", "more/setup.sh" }, new String[0],
                "us-east-1", AWS, BLOBS.getAbsolutePath(), "account", keys()), "runConfigurationManagement-GARLALIN.log");
        assertEquals("configured for c1001\n", AgentClient.read(new File("/mnt/tmp/setup.done")));
        assertEquals("more\n", AgentClient.read(new File("/mnt/tmp/more.done")));

        // The same call with another type and null script lists writes the general log, not the
        // GARLALIN one.
        String log = run(agent.configureServer16(AgentClient.token(), "CFENGINE", "https://cf.example", encrypt("t16"), "id16", encrypt("s16"), encrypt("c16"), null, null, null, null, null, null, null),
                "runConfigurationManagement.log");
        assertTrue(log, log.contains("c1001 CFENGINE https://cf.example id16 token=t16 secret=s16 config=c16"));
    }

    @Test
    public void configureServer17RoutesOnTheConfigType() throws Exception {
        new File("/mnt/tmp/setup.done").delete();
        // The type is matched regardless of case: "GARLALIN", "chef" and "Puppet" each select
        // their own log.
        run(agent.configureServer17(AgentClient.token(), "GARLALIN", null, null, null, null, null, null, new String[] { "scripts/setup.sh" }, null, null, null,
                "us-east-1", AWS, BLOBS.getAbsolutePath(), "account", keys()), "runConfigurationManagement-GARLALIN.log");
        assertTrue(new File("/mnt/tmp/setup.done").exists());

        String log = run(agent.configureServer17(AgentClient.token(), "chef", "https://chef.example", "node1", null, null, "validator", encrypt("PEM"), null,
                new String[] { "recipe[web]", "role[db]" }, "prod", null, null, null, null, null, null), "runConfigurationManagement-CHEF.log");
        // The run list is joined into a JSON object: recipe[web] and role[db] become
        // {"run_list":["recipe[web]","role[db]"]}.
        assertTrue(log, log.contains("c1001 node1 validator https://chef.example prod token=PEM runList={\"run_list\":[\"recipe[web]\",\"role[db]\"]}"));

        log = run(agent.configureServer17(AgentClient.token(), "Puppet", "puppet.example", "node2", encrypt("CERT\nmore"), encrypt("KEY\nmore"), null, null, null, null, null, null,
                null, null, null, null, null), "runConfigurationManagement-PUPPET.log");
        // The check needs "CERT KEY" side by side, so the text after each newline must not appear
        // between them in the log.
        assertTrue(log, log.contains("c1001 node2 puppet.example CERT KEY"));

        log = run(agent.configureServer17(AgentClient.token(), "SALT", "https://salt.example", null, null, null, "id17", encrypt("s17"), null, null, null, null,
                null, null, null, null, null), "runConfigurationManagement.log");
        // With no token or config given, the SALT log shows both as empty, where configureServer15
        // showed NULL.
        assertTrue(log, log.contains("c1001 SALT https://salt.example id17 token= secret=s17 config="));

        try {
            // A null type must fail with a runtime error. If the call returns, or throws
            // AgentException, the test fails.
            agent.configureServer17(AgentClient.token(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
            fail("a configuration without a type is refused");
        }
        catch( AgentException e ) {
            fail("a missing type is no agent error: " + e.getMessage());
        }
        catch( RuntimeException expected ) {
        }
    }

    @Test
    public void imageServerRetriesAndRefusesOtherWorkMeanwhile() throws Exception {
        // Placed in the bundle folder before the job starts. With this file present, the log below
        // must show the bundle command exactly twice.
        File leftover = new File("/mnt/tmp/bundle-web-image/leftover");

        leftover.getParentFile().mkdirs();
        leftover.createNewFile();
        JobDescription job = agent.imageServer(AgentClient.token(), AgentClient.CUSTOMER, 42L, "123456", "images", "web-image", "ebs",
                encrypt("access"), encrypt("secret"), encrypt("CERT"), encrypt("KEY"));
        // Gives the job time to start, so that the install below arrives while bundling is under
        // way.
        Thread.sleep(1000L);
        try {
            agent.installService(AgentClient.token(), AgentClient.CUSTOMER, "asvc", 1L, null, encrypt("a"), encrypt("s"), null, null, null, "images", "asvc.zip");
            fail("nothing is installed while the server is imaged");
        }
        catch( AgentException expected ) {
            assertEquals("Cannot install a service while bundling an image.", expected.getMessage());
        }
        // Polls for up to 25 seconds (100 × 250 ms), a shorter limit than AgentClient.finished
        // uses.
        for( int i=0; i<100 && AgentClient.agent().getJobDescription(AgentClient.token(), job.getJobId()).getJobStatus().equals("RUNNING"); i++ ) {
            Thread.sleep(250L);
        }
        job = AgentClient.agent().getJobDescription(AgentClient.token(), job.getJobId());
        assertEquals(job.getMessage(), "COMPLETE", job.getJobStatus());
        assertEquals("images/web-image.manifest.xml", job.getMessage());
        String log = AgentClient.read(new File(AgentClient.STATE, "imageServer.log"));
        // Counts occurrences by splitting with limit -1, which keeps trailing empty parts. A text
        // holding the marker twice splits into three parts, and 3 − 1 = 2.
        assertEquals(2, log.split("1001 42 images web-image ebs 123456 /mnt/tmp/bundle-web-image", -1).length - 1);
        assertTrue(AgentClient.read(new File(AgentClient.STATE, "uploadImage.log")).contains("images /mnt/tmp/bundle-web-image/web-image.manifest.xml US"));
        assertFalse("the storage key is removed", new File("/mnt/tmp/pk.pem").exists());
        assertFalse("the secret key is removed", new File("/mnt/tmp/secret.key").exists());
    }
}
