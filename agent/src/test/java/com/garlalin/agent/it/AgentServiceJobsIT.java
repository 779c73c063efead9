/*
 * Exercises the agent's service and data source jobs over SOAP: installs, configuration, database
 * access, proxies and encrypted backups, with blob storage kept in folders under the run
 * directory. The class setup builds zip images in the blob folder, which the install tests then
 * name. Each job is polled to its end before its files or state logs are read. The backup tests
 * decrypt the uploaded object locally with CloudEncryption and the key pair given to the agent.
 * They then compare its size with the size in the job message, which has the form size/name.
 */
package com.garlalin.agent.it;

import static org.junit.Assert.*;

import com.garlalin.agent.api.AgentException;
import com.garlalin.agent.job.CloudEncryption;
import com.garlalin.agent.ws.AgentService;
import com.garlalin.agent.ws.AgentServiceFactory;
import com.garlalin.agent.ws.EncryptedKeys;
import com.garlalin.util.EncryptionVersion;
import com.garlalin.util.JobDescription;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The agent's jobs on services and data sources, with the stand-in cloud provider's blob folders.
 */
public class AgentServiceJobsIT {
    /**
     * Provider class passed with every storage location.
     */
    static private final String AWS      = "org.wellador.cloud.aws.AWSCloud";
    /**
     * Blob root: images are written under images/, and backups are read back from the bucket
     * folders below it.
     */
    static private final File   BLOBS    = new File(AgentClient.RUN, "blobs");
    /**
     * Root of the installed services.
     */
    static private final File   SERVICES = new File("/mnt/services");

    static private AgentService agent;

    @BeforeClass
    static public void initialize() throws Exception {
        AgentClient.initialized();
        agent = AgentClient.agent();
        // Entries are path and content pairs. asvc's start script exits with 3, which
        // servicesStartAndStopThroughTheirOwnScripts expects back from startService.
        zip(new File(BLOBS, "images/asvc.zip"), "bin/start", "#!/bin/sh\necho started $* > started; exit 3\n", "bin/stop", "#!/bin/sh\necho stopped > stopped\n",
                "bin/check", "#!/bin/sh\necho RUNNING\n", "cfg/readme", "config folder\n");
        // bsvc exists only as its first part, so the install must find it under the .part.1 name.
        zip(new File(BLOBS, "images/bsvc.zip.part.1"), "bin/start", "#!/bin/sh\n", "cfg/readme", "config folder\n");
        // A data source image holding one file, which the install unpacks into the service's data
        // folder.
        zip(new File(BLOBS, "images/orders.zip"), "orders.db", "order 1\n");
    }

    /**
     * Zips the named files, those under bin/ executable, as a service image is made.
     */
    static private void zip(File file, String ... entries) throws Exception {
        // Files are staged in a new temporary folder, so the zip holds only the given entries,
        // with paths relative to that folder.
        File folder = Files.createTempDirectory("image").toFile();

        // Entries must come in pairs, path then content.
        for( int i=0; i<entries.length; i+=2 ) {
            File entry = new File(folder, entries[i]);

            entry.getParentFile().mkdirs();
            Files.write(entry.toPath(), entries[i+1].getBytes("utf-8"));
            // Execute bits are set only under bin/, and zip keeps them, so the unpacked scripts
            // can run.
            entry.setExecutable(entries[i].startsWith("bin/"));
        }
        file.getParentFile().mkdirs();
        // Deleted first, because zip -r adds to an existing archive instead of replacing it.
        file.delete();
        // Runs the system zip command in the staging folder and fails the setup unless it exits
        // with 0.
        assertEquals(0, new ProcessBuilder("zip", "-q", "-r", file.getAbsolutePath(), ".").directory(folder).inheritIO().start().waitFor());
    }

    /**
     * Encrypts the text with the handshake key, the form every secret argument to the agent takes.
     */
    static private byte[] encrypt(String text) throws Exception {
        return AgentServiceFactory.getInstance().encryptForAgent(AgentClient.key(), text.getBytes("utf-8"));
    }

    /**
     * Storage key pair, with both parts encrypted for the agent.
     */
    static private EncryptedKeys keys(String publicPart, String privatePart) throws Exception {
        EncryptedKeys keys = new EncryptedKeys();

        keys.setPublicPart(encrypt(publicPart));
        keys.setPrivatePart(encrypt(privatePart));
        return keys;
    }

    /**
     * Content of a state log, or "" if the agent has not written it yet.
     */
    static private String state(String name) throws Exception {
        return AgentClient.read(new File(AgentClient.STATE, name));
    }

    /**
     * Waits for the job and fails with the job's message unless it ended COMPLETE.
     */
    static private void installed(JobDescription job) throws Exception {
        job = AgentClient.finished(job);
        assertEquals(job.getMessage(), "COMPLETE", job.getJobStatus());
    }

    @Test
    public void installServiceReplacesAnOldInstall() throws Exception {
        // This old file must be gone after the install, which shows the folder is replaced rather
        // than merged.
        new File(SERVICES, "asvc").mkdirs();
        new File(SERVICES, "asvc/old-file").createNewFile();
        installed(agent.installService(AgentClient.token(), AgentClient.CUSTOMER, "asvc", 1L, null, encrypt("access"), encrypt("secret"), null, null, null, "images", "asvc.zip"));
        assertTrue(new File(SERVICES, "asvc/bin/start").canExecute());
        assertFalse(new File(SERVICES, "asvc/old-file").exists());
        assertFalse(new File(SERVICES, "asvc/asvc.zip").exists());
        // With no user given, the log shows the customer's c-prefixed id as the user as well.
        assertTrue(state("installService.log").contains("asvc c1001 c1001"));
    }

    @Test
    public void installService13FallsBackToTheFirstPart() throws Exception {
        EncryptedKeys keys = keys("access", "secret");

        // Both locations use the same keys, and only the second names the blob folder where
        // bsvc.zip.part.1 was written.
        installed(agent.installService13(AgentClient.token(), AgentClient.CUSTOMER, "bsvc", "svcuser", "images", "bsvc.zip", true, null, null,
                "us-east-1", AWS, null, "account", keys, AWS, BLOBS.getAbsolutePath(), "account", keys));
        assertTrue(new File(SERVICES, "bsvc/bin/start").exists());
        assertTrue(state("installService.log").contains("bsvc c1001 svcuser"));
    }

    @Test
    public void installDataSourceHandsOverImageAndConfiguration() throws Exception {
        new File(SERVICES, "dsvc").mkdirs();
        // The decrypted configuration is written to datasource.cfg with a trailing newline, beside
        // the unpacked data.
        installed(agent.installDataSource(AgentClient.token(), AgentClient.CUSTOMER, "dsvc", "images", "orders.zip", 1L, encrypt("access"), encrypt("secret"), null, null, null, encrypt("user=orders")));
        assertEquals("order 1\n", AgentClient.read(new File(SERVICES, "dsvc/data/orders.db")));
        assertEquals("user=orders\n", AgentClient.read(new File(SERVICES, "dsvc/data/datasource.cfg")));

        // Naming an image that does not exist fails the job, and the message names
        // nothing.zip.part.1.
        JobDescription missing = agent.installDataSource13(AgentClient.token(), AgentClient.CUSTOMER, "dsvc", encrypt("user=orders"), "images", "nothing.zip", false, null, null,
                "us-east-1", AWS, null, "account", keys("a", "s"), AWS, BLOBS.getAbsolutePath(), "account", keys("a", "s"));
        assertEquals("ERROR", AgentClient.finished(missing).getJobStatus());
        assertTrue(AgentClient.finished(missing).getMessage().contains("nothing.zip.part.1 not found"));
    }

    @Test
    public void servicesStartAndStopThroughTheirOwnScripts() throws Exception {
        installed(agent.installService(AgentClient.token(), AgentClient.CUSTOMER, "asvc", 1L, null, encrypt("access"), encrypt("secret"), null, null, null, "images", "asvc.zip"));
        // startService returns the exit status of the service's start script, which is 3 as built
        // in initialize.
        assertEquals(3, agent.startService(AgentClient.token(), AgentClient.CUSTOMER, "asvc"));
        assertTrue(AgentClient.read(new File(SERVICES, "asvc/started")).startsWith("started"));
        agent.stopService(AgentClient.token(), AgentClient.CUSTOMER, "asvc");
        assertTrue(AgentClient.eventually(new File(SERVICES, "asvc/stopped"), "stopped"));
        try {
            // startServices is taken only while the agent is starting. Once it runs, the call is
            // refused with this message.
            agent.startServices(AgentClient.token(), "asvc");
            fail("services start only while the agent starts");
        }
        catch( AgentException expected ) {
            assertEquals("Server is already running.", expected.getMessage());
        }
    }

    @Test
    public void configureServiceWithSSLHandsOverEachFile() throws Exception {
        new File(SERVICES, "cs").mkdirs();
        // The configuration is written to cfg/service.cfg as decrypted, without a newline added.
        installed(agent.configureService(AgentClient.token(), AgentClient.CUSTOMER, "cs", null, encrypt("port=8080")));
        assertEquals("port=8080", AgentClient.read(new File(SERVICES, "cs/cfg/service.cfg")));
        // The SSL variant writes the decrypted key and the chain into cfg, and the log records
        // service, customer, user and IP.
        installed(agent.configureServiceWithSSL(AgentClient.token(), AgentClient.CUSTOMER, "cs", "svcuser", encrypt("port=8443"), "10.0.0.9", "CERT", encrypt("KEY"), "CHAIN"));
        assertEquals("KEY", AgentClient.read(new File(SERVICES, "cs/cfg/ssl.key")));
        assertEquals("CHAIN", AgentClient.read(new File(SERVICES, "cs/cfg/ssl.chained")));
        assertTrue(state("configureService.log").contains("cs c1001 svcuser 10.0.0.9"));
    }

    @Test
    public void databaseAccessGetsItsConfigurationFile() throws Exception {
        new File(SERVICES, "dbsvc").mkdirs();
        agent.grantDatabaseAccess(AgentClient.token(), AgentClient.CUSTOMER, "dbsvc", "orders", true, false, encrypt("grant=app"));
        assertTrue(AgentClient.eventually(new File(AgentClient.STATE, "grantDatabaseAccess.log"), "dbsvc orders read=true write=false"));
        agent.revokeDatabaseAccess(AgentClient.token(), "dbsvc", encrypt("revoke=app"));
        assertTrue(AgentClient.eventually(new File(AgentClient.STATE, "revokeDatabaseAccess.log"), "revoke=app"));
        // Each line names a configuration file the agent wrote: the fifth field on grant lines,
        // which contain "read=", and the second field on revoke lines. None of these files may
        // still exist.
        for( String line : (state("grantDatabaseAccess.log") + state("revokeDatabaseAccess.log")).split("\n") ) {
            assertFalse("the configuration file is removed", new File(line.split(" ")[line.contains("read=") ? 4 : 1]).exists());
        }
        // The grant log also holds the decrypted configuration text.
        assertTrue(state("grantDatabaseAccess.log").contains("grant=app"));
    }

    @Test
    public void proxiesStartAndStop() throws Exception {
        // The first host name leads the log line and the others follow, joined by commas, as in
        // example.com,shop.example.com.
        agent.startProxy(AgentClient.token(), AgentClient.CUSTOMER, "asvc", "10.0.0.5", 8080, encrypt("CERT LINE"), encrypt("KEY LINE"), "CHAIN LINE", "www.example.com", "example.com", "shop.example.com");
        assertTrue(AgentClient.eventually(new File(AgentClient.STATE, "startProxy.log"), "asvc www.example.com example.com,shop.example.com "));
        // Certificate and key arrive decrypted, while the chain is passed as plain text.
        assertTrue(state("startProxy.log").contains(" 10.0.0.5 8080 CERT LINE KEY LINE CHAIN LINE"));
        agent.stopProxy(AgentClient.token(), "10.0.0.5");
        assertTrue(AgentClient.eventually(new File(AgentClient.STATE, "stopProxy.log"), "10.0.0.5"));
    }

    @Test
    public void encryptedBackupsReachEachCloud() throws Exception {
        installed(agent.installService(AgentClient.token(), AgentClient.CUSTOMER, "asvc", 1L, null, encrypt("access"), encrypt("secret"), null, null, null, "images", "asvc.zip"));
        // The token carries the service name as its data.
        JobDescription job = AgentClient.finished(agent.backupService(AgentClient.token("asvc"), "asvc", "backups", 1L, encrypt("a"), encrypt("s"),
                EncryptionVersion.AES256, encrypt("backup public"), encrypt("backup private")));
        assertEquals(job.getMessage(), "COMPLETE", job.getJobStatus());
        // The message is size/name: the size of the plain zip and the object's name in the bucket.
        String[] sizeAndName = job.getMessage().split("/");
        File backup = new File(BLOBS, "backups/" + sizeAndName[1]);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();

        assertTrue(sizeAndName[1].startsWith("asvc-") && sizeAndName[1].endsWith(".zip"));
        // Decrypts with the same version and key pair given to the agent. The plain zip must match
        // the reported size and hold at least one entry.
        new CloudEncryption(EncryptionVersion.AES256, "backup public".getBytes(), "backup private".getBytes()).decrypt(new FileInputStream(backup), zip);
        assertEquals(Long.parseLong(sizeAndName[0]), zip.size());
        try( ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray())) ) {
            assertNotNull(entries.getNextEntry());
        }
        assertFalse("the server is unlocked again", AgentClient.read(new File(AgentClient.RUN, "agent.out")).contains("Lock already being held"));

        File offsite = new File(AgentClient.RUN, "offsite");
        EncryptedKeys keys = keys("access", "secret");
        // A primary location in the blob folder and an offsite one in RUN/offsite. The same object
        // name must appear in both.
        job = AgentClient.finished(agent.backupService13(AgentClient.token("asvc"), "asvc", "backups13", null, null, "us-east-1", AWS, null, "account", keys, AWS, BLOBS.getAbsolutePath(), "account", keys,
                "us-west-1", AWS, null, "account", keys, AWS, offsite.getAbsolutePath(), "account", keys));
        assertEquals(job.getMessage(), "COMPLETE", job.getJobStatus());
        String name = job.getMessage().split("/")[1];
        assertTrue(new File(BLOBS, "backups13/" + name).isFile());
        assertTrue(new File(offsite, "backups13/" + name).isFile());

        // No encryption keys are given here, and the stored object's length is expected to equal
        // the reported size.
        job = AgentClient.finished(agent.backupServiceWithOffsite(AgentClient.token("asvc"), "asvc", "backups2", 1L, null, encrypt("a"), encrypt("s"), 1L, "us-west-1", encrypt("a"), encrypt("s"), null, null, null));
        assertEquals(job.getMessage(), "COMPLETE", job.getJobStatus());
        assertEquals(Long.parseLong(job.getMessage().split("/")[0]), new File(BLOBS, "backups2/" + job.getMessage().split("/")[1]).length());
    }

    @Test
    public void dataSourceBackupsReachEachCloud() throws Exception {
        new File(SERVICES, "dsvc/cfg").mkdirs();
        // The token carries the service and the data source name. The object name is lowercased
        // with the space removed, so "Orders DB" gives "dsvc-ordersdb-".
        JobDescription job = AgentClient.finished(agent.backupDataSource(AgentClient.token("dsvc", "Orders DB"), "dsvc", "Orders DB", "dsbackups", 1L, encrypt("a"), encrypt("s"),
                EncryptionVersion.AES128, encrypt("pub"), encrypt("priv"), encrypt("user=orders")));
        assertEquals(job.getMessage(), "COMPLETE", job.getJobStatus());
        assertTrue(job.getMessage().split("/")[1].startsWith("dsvc-ordersdb-"));
        assertTrue(new File(BLOBS, "dsbackups/" + job.getMessage().split("/")[1]).isFile());

        // Null offsite endpoint and connection details must still end COMPLETE.
        job = AgentClient.finished(agent.backupDataSourceWithOffsite(AgentClient.token("dsvc", "orders"), "dsvc", "orders", "dsbackups2", 1L, null, encrypt("a"), encrypt("s"), 1L, null, encrypt("a"), encrypt("s"), null, null, null, encrypt("user=orders")));
        assertEquals(job.getMessage(), "COMPLETE", job.getJobStatus());

        File offsite = new File(AgentClient.RUN, "offsite");
        EncryptedKeys keys = keys("access", "secret");
        // The backup keys come as an EncryptedKeys pair here, and all the offsite arguments are
        // null.
        job = AgentClient.finished(agent.backupDataSource13(AgentClient.token("dsvc", "orders"), "dsvc", "orders", "dsbackups13", encrypt("user=orders"), EncryptionVersion.AES128, keys("pub", "priv"),
                "us-east-1", AWS, null, "account", keys, AWS, BLOBS.getAbsolutePath(), "account", keys, null, null, null, null, null, null, null, null, null));
        assertEquals(job.getMessage(), "COMPLETE", job.getJobStatus());
        File backup = new File(BLOBS, "dsbackups13/" + job.getMessage().split("/")[1]);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        new CloudEncryption(EncryptionVersion.AES128, "pub".getBytes(), "priv".getBytes()).decrypt(new FileInputStream(backup), zip);
        assertEquals(Long.parseLong(job.getMessage().split("/")[0]), zip.size());

        // These parts are not encrypted for the agent, so it cannot decrypt them, and the job
        // message must start with the decrypt failure.
        EncryptedKeys notForTheAgent = new EncryptedKeys();
        notForTheAgent.setPublicPart("pub".getBytes());
        notForTheAgent.setPrivatePart("priv".getBytes());
        job = AgentClient.finished(agent.backupDataSource13(AgentClient.token("dsvc", "orders"), "dsvc", "orders", "dsbackups13", encrypt("user=orders"), EncryptionVersion.AES128, notForTheAgent,
                "us-east-1", AWS, null, "account", keys, AWS, BLOBS.getAbsolutePath(), "account", keys, null, null, null, null, null, null, null, null, null));
        assertTrue(job.getMessage(), job.getMessage().startsWith("Unable to decrypt the backup keys: "));
    }
}
