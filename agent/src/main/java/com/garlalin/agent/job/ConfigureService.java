/*
 * Configures one installed service by running its configureService script from the service's
 * directory, as a Job that returns the exit code. write turns each value into a temporary file, or
 * into null when the value is absent. The four File slots map to the command line, with NULL for
 * an empty slot. The finally block hands the configuration and private key bytes to
 * AgentSecurity.clear and securely deletes every file, whether the script succeeded or failed.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.agent.AgentSecurity;
import com.garlalin.util.Id;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Runs the configureService script from the service's directory with the service id, the
 * customer's account, the run-as user, the configuration file, and the address and the files of
 * the SSL certificate, key and chain (NULL for any not given). The files are securely deleted
 * afterwards and the configuration and key are wiped from memory.
 */
public class ConfigureService extends Job<Integer> {
    static private final Logger logger = Logger.getLogger(ConfigureService.class);

    static public final String CONFIGURE_SERVICE = "configureService";

    private String address;
    private byte[] configuration;
    private String customerId;
    private String runAsUser;
    private String serviceId;
    private String sslChain;
    private byte[] sslPrivate;
    private String sslPublic;

    /**
     * The customer id is turned into its string form once. That form is passed to the script and
     * is also the default run-as user when none is given.
     */
    public ConfigureService(long forCustomerId, String serviceId, String runAsUser, byte[] configuration, String address, String sslPublic, byte[] sslPrivate, String sslChain) {
        super(forCustomerId, "configureService()");
        this.customerId = Id.getCustomerId(forCustomerId, false);
        this.serviceId = serviceId;
        this.runAsUser = (runAsUser == null ? customerId : runAsUser);
        this.configuration = configuration;
        this.address = address;
        this.sslPublic = sslPublic;
        this.sslPrivate = sslPrivate;
        this.sslChain = sslChain;
    }

    /**
     * Returning null for absent contents lets the caller pass NULL in that argument's place. The
     * files go to the system's default temp directory.
     */
    private File write(String suffix, String contents) throws IOException {
        if( contents == null ) {
            return null;
        }
        File file = File.createTempFile("service", suffix);

        writeFile(file.getAbsolutePath(), contents, false);
        return file;
    }

    @Override
    public Integer runJob() throws JobException {
        // The slots are 0 for the configuration, 1 for the certificate, 2 for the key and 3 for
        // the chain. The finally block walks all four and skips the empty ones.
        File[] files = new File[4];

        try {
            try {
                // The configuration is always decoded as UTF-8 and written. The SSL values are
                // optional and leave their slot null when absent.
                files[0] = write(".cfg", new String(configuration, "utf-8"));
                files[1] = write(".cert", sslPublic);
                files[2] = write(".key", (sslPrivate == null ? null : new String(sslPrivate, "utf-8")));
                files[3] = write(".chained", sslChain);
            }
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to save service configuration: " + e.getMessage());
            }
            // The arguments are the service id, customer account, run-as user, configuration file,
            // address, certificate, key and chain, in that order. The configuration path is used
            // without a NULL check.
            String[] commandLine = new String[] { Agent.getAgent().getCommandPath(CONFIGURE_SERVICE), serviceId, customerId, runAsUser, files[0].getAbsolutePath(), (address == null ? "NULL" : address),
                    (files[1] == null ? "NULL" : files[1].getAbsolutePath()), (files[2] == null ? "NULL" : files[2].getAbsolutePath()), (files[3] == null ? "NULL" : files[3].getAbsolutePath()) };

            commandLine = Agent.getAgent().getCommandLine(commandLine);
            try {
                // Runs from the service's own directory, not the garlalin directory, and waits for
                // the script to exit.
                int code = call(CONFIGURE_SERVICE, Agent.getAgent().getServiceDirectory(serviceId), commandLine);

                if( code != 0 ) {
                    throw new JobException("Service configuration failed: " + code);
                }
                return code;
            }
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Service configuration failed: " + e.getMessage());
            }
            catch( InterruptedException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Service configuration failed: " + e.getMessage());
            }
        }
        finally {
            // This runs on every path, so both byte arrays are handed to clear even when writing
            // the files or running the script fails.
            AgentSecurity.getInstance().clear(configuration, sslPrivate);
            // If secureDelete throws, a plain delete is tried, and its result is ignored so that
            // cleanup never hides the job's outcome.
            for( File file : files ) {
                if( file != null ) {
                    try {
                        AgentSecurity.getInstance().secureDelete(file);
                    }
                    catch( IOException e ) {
                        e.printStackTrace();
                        file.delete();
                    }
                }
            }
        }
    }
}
