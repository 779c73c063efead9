/*
 * Tests Job through its registry: Job.getJob(id) shows the state of a job both before and after
 * call(). A success stores the result as the message, and a failure of any kind is rethrown as
 * JobException and recorded as ERROR. The job helper builds a Job for customer 42 that either
 * returns its result or throws the given failure.
 */
package com.garlalin.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class JobTest {
    static private Job<String> job(final String result, final String failure) {
        return new Job<String>(42L, "test()") {
            public String runJob() throws JobException {
                if( failure != null ) {
                    throw new JobException(failure);
                }
                return result;
            }
        };
    }

    @Test
    public void completedJobCarriesItsResultAndIsRegistered() throws Exception {
        Job<String> job = job("done", null);

        // A job is registered as RUNNING as soon as it is constructed, before call() runs it.
        assertEquals("RUNNING", Job.getJob(job.getJob().getJobId()).getJobStatus());
        assertEquals("done", job.call());
        JobDescription found = Job.getJob(job.getJob().getJobId());
        assertEquals("COMPLETE", found.getJobStatus());
        // On success, the registered message holds the job's result.
        assertEquals("done", found.getMessage());
        assertEquals(42L, found.getCustomerId());
    }

    @Test
    public void failedJobCarriesTheFailureMessage() {
        Job<String> job = job(null, "disk full");

        try {
            job.call();
            fail("the failure must be rethrown");
        }
        catch( JobException e ) {
            assertEquals("disk full", e.getMessage());
        }
        assertEquals("ERROR", Job.getJob(job.getJob().getJobId()).getJobStatus());
        assertEquals("disk full", Job.getJob(job.getJob().getJobId()).getMessage());
    }

    @Test
    public void runtimeFailureBecomesJobException() {
        Job<String> job = new Job<String>(1L, "broken()") {
            public String runJob() {
                throw new IllegalStateException("bad state");
            }
        };
        try {
            job.call();
            fail("a runtime failure must surface as JobException");
        }
        catch( JobException e ) {
            // endsWith allows for whatever comes before the description and the runtime message in
            // the wrapped message.
            assertTrue(e.getMessage().endsWith("broken(): bad state"));
        }
        assertEquals("ERROR", job.getJob().getJobStatus());
        // Each new job gets a different id.
        assertNotEquals(job(null, null).getJob().getJobId(), job.getJob().getJobId());
    }

    /**
     * The command writes 1,000,000 bytes to stdout and another 1,000,000 to stderr. Unless call
     * drains both pipes the child could block on a full pipe, and the 20 s timeout turns such a
     * hang into a failure.
     */
    @Test(timeout = 20000L)
    public void commandsMayWriteMuchAndClearMakesAMissingFolder() throws Exception {
        // Only the parent folder exists, so clear is expected to create "made".
        final File folder = new File(Files.createTempDirectory("job").toFile(), "made");
        Job<Integer> job = new Job<Integer>(1L, "command()") {
            public Integer runJob() throws JobException {
                clear(folder);
                try {
                    return call("bash", null, "bash", "-c", "head -c 1000000 /dev/zero; head -c 1000000 /dev/zero >&2; exit 7");
                }
                catch( Exception e ) {
                    throw new JobException(e);
                }
            }
        };

        // The exit status 7 of the command comes back as the job's result.
        assertEquals(Integer.valueOf(7), job.call());
        assertTrue(folder.isDirectory());
    }
}
