package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * Removes a directory and everything in it, as before a service is installed again. Returns the
 * number of files and directories removed; any that cannot be removed is an error.
 */
public class Clear extends Job<Integer> {
    static private final Logger logger = Logger.getLogger(Clear.class);

    private File directory;

    public Clear(File directory) {
        super(Agent.getAgent().getCustomerId(), "clear()");
        this.directory = directory;
    }

    private int remove(File file) throws JobException {
        int count = 0;
        File[] children = (file.isDirectory() && !Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null);

        if( children != null ) {
            for( File child : children ) {
                count += remove(child);
            }
        }
        if( !file.delete() ) {
            logger.error("Could not remove " + file.getAbsolutePath());
            throw new JobException("Unable to remove " + file.getAbsolutePath());
        }
        return count + 1;
    }

    @Override
    public Integer runJob() throws JobException {
        if( !directory.exists() ) {
            return 0;
        }
        return remove(directory);
    }
}
