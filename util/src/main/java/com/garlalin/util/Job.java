/*
 * Runs a unit of work supplied by runJob() and tracks it in a JobDescription kept in a JVM-wide
 * registry keyed by job id. The constructor registers it as RUNNING. call() then runs the work
 * and, through markComplete, sets COMPLETE with the result text or ERROR with the failure message
 * before returning or rethrowing. Helper methods let subclasses run OS commands, empty a directory
 * and write text files.
 */
package com.garlalin.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * A Callable job that tracks its status in a JobDescription, throws JobException on failure
 * and returns an object of type T.
 *
 * @param <T> the return type for the job.
 */
public abstract class Job<T> implements Callable<T> {
	static private final Logger logger = Logger.getLogger(Job.class);
	
	/**
	 * Registry of every job created in this JVM, keyed by job id. Reads and writes synchronize on
	 * this map.
	 */
	static private HashMap<Long,JobDescription> jobs = new HashMap<Long, JobDescription>();
	/**
	 * Seeded from the clock and only incremented under the jobs lock, so ids are unique within one
	 * JVM; a seed of 1000 gives the first two jobs ids 1000 and 1001.
	 */
	static private long nextJobId = System.currentTimeMillis();
	
	static public JobDescription getJob(long jobId) {
		synchronized ( jobs ) {
			return jobs.get(jobId);
		}
	}
	
    public static ProcessBuilder createProcessBuilder(String baseCommand, File workingDirectory, String ... commandLine) {
        ProcessBuilder pb = new ProcessBuilder();
        pb.command(commandLine);
        pb.directory(workingDirectory);
        return pb;
    }
	
	private JobDescription job = new JobDescription();
	private String jobName = null;
	
	public Job(long customerId, String jobName) {		
		this.jobName = jobName;
		job.setCustomerId(customerId);
		job.setDescription(jobName);
		job.setJobStatus("RUNNING");
		job.setMessage(null);
		job.setStartDate(new Date());
		// One lock covers both taking the next id and registering the job, so concurrent
		// constructors never share an id.
		synchronized ( jobs ) {
			job.setJobId(nextJobId++);
			jobs.put(job.getJobId(), job);
		}
	}
	
	/**
	 * A JobException is rethrown unchanged, while a RuntimeException becomes a JobException
	 * carrying only its message plus the job name. In both failure cases out is still null, so the
	 * description gets ERROR and that exception's message.
	 */
	public final T call() throws JobException {
		T out = null;
		try {
			out = runJob();
			markComplete(job, out, null);
			return out;
		}
		catch ( JobException e ) {
			logger.error(e);
			e.printStackTrace();
			markComplete(job, out, e);
			throw e;
		}
		catch ( RuntimeException t ) {
			logger.error(t);
			t.printStackTrace();
			markComplete(job, out, t);
			throw new JobException("Runtime exception while executing " + jobName + ": " + t.getMessage());
		}
	}
	
	/**
	 * Closes the child's stdin at once so it sees end of input, then blocks until exit. Its output
	 * is discarded, so a command that writes much never blocks on a full pipe.
	 * commandLine must be non-empty.
	 */
	protected int call(String baseCommand, File workingDirectory, String ... commandLine) throws InterruptedException, IOException {
		ProcessBuilder pb = createProcessBuilder(baseCommand, workingDirectory, commandLine);
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		pb.redirectError(ProcessBuilder.Redirect.DISCARD);
		if ( logger.isInfoEnabled() ) {
			logger.info("Calling OS command: " + commandLine[0]);
		}
	    Process p = pb.start();          	    
	    p.getOutputStream().close();
	    int code = p.waitFor();
		if ( logger.isInfoEnabled() ) {
			logger.info("Return code from open: " + code);
		}
		else if ( code != 0 ) {
			logger.error("Command failed: " + commandLine[0] + " (" + code + ")");
		}
		return code;
	}
	
	/**
	 * Leaves an existing plain file alone, creates a missing directory along with its parents, and
	 * otherwise deletes only the entries directly inside the directory.
	 */
	protected void clear(File tmp) {
	    if ( tmp.exists() && !tmp.isDirectory() ) {
	        return;
	    }
	    if ( !tmp.exists() ) {
	        tmp.mkdirs();
	        return;
	    }
	    for ( File child : tmp.listFiles() ) {
	        child.delete();
	    }	
	}
	
	public JobDescription getJob() {
		return job;
	}
	
	public abstract T runJob() throws JobException;
	
	/**
	 * Runs on this Job's monitor and ends with notifyAll, so threads waiting on this Job wake once
	 * the status is set; a null result becomes an empty message.
	 */
	protected void markComplete(JobDescription job, T results, Exception error) {
		synchronized ( this ) {
			if ( logger.isInfoEnabled() ) {
				logger.info("Job complete: " + job.getDescription() + " (" + job.getJobId() + ")" + (error == null ? "" : ": " + error.getMessage()));
				logger.info("Elapsed time: " + (System.currentTimeMillis()-job.getStartDate().getTime()) + " milliseconds.");
			}
			if ( error != null ) {
				job.setJobStatus("ERROR");				
				job.setMessage(error.getMessage());
			}
			else {
				job.setJobStatus("COMPLETE");
				job.setMessage(results == null ? "" : results.toString());
			}
			notifyAll();
		}
	}
	
	/**
	 * PrintWriter hides write errors, so checkError after close turns them into an IOException; a
	 * path that cannot be opened fails earlier in the FileOutputStream constructor. Text uses the
	 * platform default charset.
	 */
	protected void writeFile(String filename, String contents, boolean lnBreak) throws IOException {
		if ( logger.isDebugEnabled() ) {
			logger.debug("Writing " + contents.length() + " characters to " + filename);
		}
		PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename)));
		if ( lnBreak ) {
			w.println(contents);
		}
		else {
			w.print(contents);
		}
		w.flush();
		w.close();	
		if ( w.checkError() ) {
			throw new IOException("Unable to write " + filename);
		}
		if ( logger.isDebugEnabled() ) {
			logger.debug(filename + " written.");
		}
	}
}
