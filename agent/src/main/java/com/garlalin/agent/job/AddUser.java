/*
 * Creates an account on the server by running the addUser script as a Job that returns the
 * script's exit code. The ssh public key and the password are written to temporary files only when
 * they are given. Their paths go on the command line in fixed positions, with the literal NULL
 * standing in for a missing file. Whatever happens, the finally block securely deletes each file
 * that was created.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.agent.AgentSecurity;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Runs the addUser script with the user id, first and last name, whether the user gets sudo
 * rights, and the files holding the user's ssh public key (Unix) and password (Windows), NULL for
 * the one not given. The files are securely deleted afterwards. A non-zero exit code is an error.
 */
public class AddUser extends Job<Integer> {
    static private final Logger logger = Logger.getLogger(AddUser.class);

    static public final String ADD_USER = "addUser";

    private String  firstName;
    private String  lastName;
    private String  password;
    private String  sshPublicKey;
    private boolean sudoRights;
    private String  userId;

    /**
     * The customer id comes from the running agent, not from a parameter, so this job must be
     * built inside a started agent.
     */
    public AddUser(String userId, String firstName, String lastName, String sshPublicKey, boolean sudoRights, String password) {
        super(Agent.getAgent().getCustomerId(), "addUser()");
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.sshPublicKey = sshPublicKey;
        this.sudoRights = sudoRights;
        this.password = password;
    }

    /**
     * Returns 0 on success, since any other exit code becomes a JobException. The job fails either
     * while writing the credential files or while running the script, and in both cases the
     * temporary files are still removed.
     */
    @Override
    public Integer runJob() throws JobException {
        // These start as null so that the finally block can tell which files were actually
        // created, for example only the key file if writing the password failed.
        File keyFile = null;
        File passwordFile = null;

        try {
            try {
                if( sshPublicKey != null ) {
                    keyFile = File.createTempFile("user", ".pub");
                    writeFile(keyFile.getAbsolutePath(), sshPublicKey, true);
                }
                if( password != null ) {
                    passwordFile = File.createTempFile("user", ".pwd");
                    writeFile(passwordFile.getAbsolutePath(), password, false);
                }
            }
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to save user credentials: " + e.getMessage());
            }
            // The arguments are the user id, first name, last name, "true" or "false" for sudo,
            // the key file and the password file. The NULL placeholders keep every argument in its
            // position.
            String[] commandLine = new String[] { Agent.getAgent().getCommandPath(ADD_USER), userId, firstName, lastName, String.valueOf(sudoRights),
                    (keyFile == null ? "NULL" : keyFile.getAbsolutePath()), (passwordFile == null ? "NULL" : passwordFile.getAbsolutePath()) };

            commandLine = Agent.getAgent().getCommandLine(commandLine);
            try {
                // Runs the script from the agent's garlalin directory and waits for it to exit.
                int code = call(ADD_USER, Agent.getAgent().getGarlalinDirectory(), commandLine);

                if( code != 0 ) {
                    throw new JobException("Unable to add user " + userId + ": " + code);
                }
                return code;
            }
            catch( InterruptedException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to add user: " + e.getMessage());
            }
            catch( IOException e ) {
                logger.error(e);
                e.printStackTrace();
                throw new JobException("Unable to add user: " + e.getMessage());
            }
        }
        finally {
            // If secureDelete throws, a plain delete is tried instead, and its result is ignored
            // so that cleanup never replaces the job's outcome.
            for( File file : new File[] { keyFile, passwordFile } ) {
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
