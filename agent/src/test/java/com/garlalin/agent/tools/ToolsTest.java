/*
 * Runs LockServices, LockMySQL and Log as separate java processes on this test's class path, and
 * GarlalinAppender in this JVM through log4j. Each lock test records a marker file's modification
 * time when it is created, waits until the tool changes it, then writes UNLOCK to the tool's
 * standard input. It then checks what each service script or the MySQL server saw. The Log and
 * appender tests delete /mnt/tmp/garlalin.log and read it back whole, so nothing else may write to
 * it while they run.
 */
package com.garlalin.agent.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Test;

/**
 * The agent's tools, run as their users run them: java with the agent's classes, from a command
 * or a pipe. LockMySQL needs the MariaDB server that scripts/services starts.
 */
public class ToolsTest {
    /**
     * Both the Log tool and GarlalinAppender are expected to write here.
     */
    static private final File LOG = new File("/mnt/tmp/garlalin.log");

    static private Process java(String tool, File folder, String ... args) throws Exception {
        // Four fixed slots come before the tool's own arguments: tool "Log" with "-t", "it" runs
        // java -cp <path> com.garlalin.agent.tools.Log -t it.
        String[] command = new String[args.length + 4];

        command[0] = "java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = "com.garlalin.agent.tools." + tool;
        System.arraycopy(args, 0, command, 4, args.length);
        // A null folder makes ProcessBuilder use this JVM's working directory.
        return new ProcessBuilder(command).directory(folder).start();
    }

    static private File script(File file, String ... lines) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("#!/usr/bin/env bash\n" + String.join("\n", lines) + "\n").getBytes("utf-8"));
        // The execute bit lets the tool run the script directly, and the shebang line picks bash.
        file.setExecutable(true);
        return file;
    }

    static private boolean touched(File file, long since, long millis) throws Exception {
        // The sleep sits in the update part, so the first check happens at once; after that it
        // checks every 100 ms until the time changes or millis pass, and it returns false on
        // timeout.
        for( long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100L) ) {
            if( file.lastModified() != since ) {
                return true;
            }
        }
        return false;
    }

    static private List<String> lines() throws Exception {
        return Files.readAllLines(LOG.toPath());
    }

    /**
     * A service's lock command: says it is locked by touching its marker (after a second, so that
     * the time changes), then records what arrives on its standard input.
     */
    static private File lockingService(File services, String name) throws Exception {
        // "$line" goes to "unlocked" relative to the script's working directory; the tests read it
        // from <service>/unlocked, so they expect the tool to run each script from that service's
        // folder.
        return script(new File(services, name + "/bin/garlalin-lock"), "sleep 1; touch \"$2\"", "read line", "echo \"$line\" > unlocked");
    }

    @Test
    public void lockServicesHoldsEachServiceUntilUnlockAndSkipsOneThatExits() throws Exception {
        File services = Files.createTempDirectory("services").toFile();
        File lockFile = File.createTempFile("garlalin", ".lock");
        // The creation time is taken at once, so any later touch by the tool counts as a change.
        long created = lockFile.lastModified();

        lockingService(services, "aone");
        // This script exits with status 4 at once; the test expects a warning on standard error
        // and the remaining services still to be handled.
        script(new File(services, "abroken/bin/garlalin-lock"), "exit 4");
        // This service has no lock command at all.
        new File(services, "aplain").mkdirs();
        // The services folder is both the working directory and the first argument; the second
        // argument is the deadline, which the next test shortens to 3000.
        Process lock = java("LockServices", services, services.getAbsolutePath(), "60000", lockFile.getAbsolutePath());

        assertTrue("the lock file is touched once the services are locked", touched(lockFile, created, 20000L));
        // aone has not yet received a line, so it is still held.
        assertFalse(new File(services, "aone/unlocked").exists());
        // Closing the stream after the write also gives the tool end of input.
        try( OutputStream in = lock.getOutputStream() ) {
            in.write("UNLOCK\n".getBytes());
        }
        assertTrue(lock.waitFor(20, TimeUnit.SECONDS));
        // aone received exactly the line the test wrote, so UNLOCK is passed on to each held
        // service.
        assertEquals("UNLOCK\n", new String(Files.readAllBytes(new File(services, "aone/unlocked").toPath())));
        assertTrue(new String(lock.getErrorStream().readAllBytes()).contains("Failed to lock system, continuing anyways."));
    }

    @Test
    public void lockServicesGivesUpAtTheDeadline() throws Exception {
        File services = Files.createTempDirectory("services").toFile();
        File lockFile = File.createTempFile("garlalin", ".lock");
        long created = lockFile.lastModified();

        lockingService(services, "afast");
        // aslow never touches the marker; it only waits for a line.
        script(new File(services, "aslow/bin/garlalin-lock"), "read line", "echo \"$line\" > unlocked");
        Process lock = java("LockServices", services, services.getAbsolutePath(), "3000", lockFile.getAbsolutePath());

        assertTrue(touched(lockFile, created, 20000L));
        // past the deadline it releases every service without waiting for UNLOCK
        assertTrue(lock.waitFor(20, TimeUnit.SECONDS));
        // Both services got UNLOCK although the test never wrote to the tool's input.
        assertEquals("UNLOCK\n", new String(Files.readAllBytes(new File(services, "aslow/unlocked").toPath())));
        assertEquals("UNLOCK\n", new String(Files.readAllBytes(new File(services, "afast/unlocked").toPath())));
    }

    static private int mysql(String sql) throws Exception {
        // With lock_wait_timeout=1 a statement blocked by the lock fails after about a second
        // instead of hanging, so a held lock shows as a non-zero exit code.
        return new ProcessBuilder("mysql", "-uroot", "garlalin", "-e", "SET SESSION lock_wait_timeout=1; " + sql).start().waitFor();
    }

    @Test
    public void lockMySQLHoldsAGlobalReadLockUntilUnlock() throws Exception {
        File done = File.createTempFile("mysql", ".done");
        long created = done.lastModified();
        // This deadline is in seconds since the epoch, 60 ahead: at 1000 s it would be 1060.
        long deadline = System.currentTimeMillis() / 1000L + 60L;

        assertEquals(0, mysql("CREATE TABLE IF NOT EXISTS locked (id INT)"));
        // The class path is quoted so the shell keeps it as one word. The tool's standard output
        // feeds one mysql session, and writes to this process go to the java side of the pipe.
        Process pipe = new ProcessBuilder("bash", "-c", "java -cp '" + System.getProperty("java.class.path") + "' com.garlalin.agent.tools.LockMySQL "
                + deadline + " " + done.getAbsolutePath() + " | mysql -uroot").start();

        assertTrue(touched(done, created, 20000L));
        Thread.sleep(500L);
        // While the lock is held, the insert must time out and fail.
        assertNotEquals("writes wait for the lock", 0, mysql("INSERT INTO locked VALUES (1)"));
        try( OutputStream in = pipe.getOutputStream() ) {
            in.write("UNLOCK\n".getBytes());
        }
        assertTrue(pipe.waitFor(20, TimeUnit.SECONDS));
        // Once the pipeline has exited, writes go through again.
        assertEquals(0, mysql("INSERT INTO locked VALUES (2)"));
    }

    @Test
    public void logAppendsOneFormattedLine() throws Exception {
        LOG.getParentFile().mkdirs();
        // Deleting first makes the line count cover this test's calls only.
        LOG.delete();
        assertEquals(0, java("Log", null, "-t", "backup", "service", "a1", "saved").waitFor());
        assertEquals(0, java("Log", null, "plain", "words").waitFor());
        // A tag with no words must exit 0 and add no line, which is why two lines are expected.
        assertEquals(0, java("Log", null, "-t", "backup").waitFor());
        List<String> lines = lines();

        assertEquals(2, lines.size());
        // The expected form is "[dd Mon yyyy HH:mm:ss.SSS] [tag] [words]", with the words joined
        // by single spaces.
        assertTrue(lines.get(0), lines.get(0).matches("\\[\\d\\d \\w+ \\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\] \\[backup\\] \\[service a1 saved\\]"));
        // Without -t, the tag is "unknown".
        assertTrue(lines.get(1), lines.get(1).endsWith("] [unknown] [plain words]"));
    }

    @Test
    public void garlalinAppenderWritesEachEventAsALine() throws Exception {
        Properties config = new Properties();

        LOG.getParentFile().mkdirs();
        LOG.delete();
        config.setProperty("log4j.logger.tools", "INFO, garlalin");
        // Turning additivity off keeps the events from also reaching appenders on the root logger.
        config.setProperty("log4j.additivity.tools", "false");
        config.setProperty("log4j.appender.garlalin", GarlalinAppender.class.getName());
        config.setProperty("log4j.appender.garlalin.layout", "org.apache.log4j.PatternLayout");
        // "%p %m%n" turns info("first event") into the line "INFO first event".
        config.setProperty("log4j.appender.garlalin.layout.ConversionPattern", "%p %m%n");
        PropertyConfigurator.configure(config);
        Logger.getLogger("tools").info("first event");
        Logger.getLogger("tools").warn("second event");
        // The file is read right after logging, so each event must already be written when the
        // logging call returns.
        assertEquals(2, lines().size());
        assertEquals("INFO first event", lines().get(0));
        assertEquals("WARN second event", lines().get(1));
    }
}
