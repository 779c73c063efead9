package com.garlalin.agent.it;

import com.garlalin.agent.api.AgentException;
import com.garlalin.agent.ws.AgentService;
import com.garlalin.agent.ws.AgentServiceFactory;
import com.garlalin.agent.ws.AgentToken;
import com.garlalin.util.JobDescription;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

/**
 * The provisioning side of the integration tests: the agent that scripts/start runs, reached
 * through AgentServiceFactory with tokens made from the key and token that the provisioning
 * stand-in recorded. The agent is initialized once, by the first test that needs it.
 */
public class AgentClient {
    static public final File   RUN        = new File(System.getProperty("garlalin.run", "../run"));
    static public final File   STATE      = new File("/garlalin/state");
    static public final long   CUSTOMER   = 1001L;

    static private Properties   handshake;
    static private AgentService service;
    static private String       stateBeforeInitialize;
    static public  String       refusalWhileWaiting;
    static public  String[]     failedStarts;

    static public synchronized Properties handshake() throws Exception {
        if( handshake == null ) {
            Properties p = new Properties();

            try( InputStream in = new FileInputStream(new File(RUN, "provisioning/agent.properties")) ) {
                p.load(in);
            }
            handshake = p;
        }
        return handshake;
    }

    static public byte[] key() throws Exception {
        return Base64.getDecoder().decode(handshake().getProperty("key"));
    }

    static public AgentToken token(String ... data) throws Exception {
        return new AgentToken(key(), handshake().getProperty("token"), data);
    }

    static public synchronized AgentService agent() throws Exception {
        if( service == null ) {
            service = AgentServiceFactory.getInstance().getAgentService(handshake().getProperty("privateIp"));
        }
        return service;
    }

    /**
     * Initializes the agent as the provisioning example does, unless it already runs, then starts
     * the service aboot, whose start exits with 3, and returns the state the agent was in before.
     */
    static public synchronized String initialized() throws Exception {
        if( stateBeforeInitialize == null ) {
            stateBeforeInitialize = agent().heartbeat();
            if( stateBeforeInitialize.equals("WAITING") ) {
                try {
                    agent().listDevices(token());
                }
                catch( AgentException e ) {
                    refusalWhileWaiting = e.getMessage();
                }
                agent().initialize(token(), 1L, CUSTOMER, "us-east-1", "us-east-1a", "42", "test server_1", null, null);
                await("STARTING");
                script(new File("/mnt/services/aboot/bin/start"), "echo started > started", "exit 3");
                failedStarts = agent().startServices(token(), "aboot");
            }
            await("RUNNING");
        }
        return stateBeforeInitialize;
    }

    static public void await(String state) throws Exception {
        for( int i=0; i<120 && !agent().heartbeat().equals(state); i++ ) {
            Thread.sleep(250L);
        }
    }

    /**
     * Whether the file holds the text within 30 seconds: what the agent sends one way arrives late.
     */
    static public boolean eventually(File file, String text) throws Exception {
        for( int i=0; i<120 && !read(file).contains(text); i++ ) {
            Thread.sleep(250L);
        }
        return read(file).contains(text);
    }

    /**
     * Polls the job until it has ended, for at most 30 seconds.
     */
    static public JobDescription finished(JobDescription job) throws Exception {
        for( int i=0; i<120 && job.getJobStatus().equals("RUNNING"); i++ ) {
            Thread.sleep(250L);
            job = agent().getJobDescription(token(), job.getJobId());
        }
        return job;
    }

    /**
     * Writes an executable script, making its folders.
     */
    static public File script(File file, String ... lines) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("#!/usr/bin/env bash\n" + String.join("\n", lines) + "\n").getBytes("utf-8"));
        file.setExecutable(true);
        return file;
    }

    static public String read(File file) throws Exception {
        return (file.exists() ? new String(Files.readAllBytes(file.toPath()), "utf-8") : "");
    }
}
