package com.garlalin.agent.ws;

import com.garlalin.agent.api.DeviceMapping;
import com.garlalin.agent.api.HandshakeException;

import javax.jws.Oneway;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService()
@SOAPBinding()
public interface HandshakeService {
    /**
     * Notify the provisioning system that an agent has started.
     * @param instanceId the cloud-assigned unique instance identifier
     * @param platform the name of the agent's platform
     * @param encryptionKey the key with which secrets and values are encrypted for the agent
     * @param token an optional token provided in user data to link the agent to a specific create image request
     * @throws HandshakeException an error occurred communicating properly with the cloud
     */
    @Oneway
    public void handshake(String instanceId, int agentVersion, String platform, String privateIp, byte[] encryptionKey, String token, DeviceMapping ... mappings) throws HandshakeException;
    
    /**
     * Logs a message to the agent log.
     * @param token the token the agent sent in its handshake
     * @param serverId the server id, or the cloud-assigned instance identifier before initialization
     * @param message the message to be logged
     */
    @Oneway
    public void log(String token, String serverId, String message);
    
    /**
     * Allows agents to report errors to the provisioning system.
     * @param token the token the agent sent in its handshake
     * @param serverId the server id, or the cloud-assigned instance identifier before initialization
     * @param time the time at which the alert was sent in milliseconds
     * @param level the alert level
     * @param alertTimestamp the time at which the error occurred in milliseconds
     * @param subject the alert subject
     * @param message an extended description of the error, if available
     */
    @Oneway
    public void alert(String token, String serverId, long time, int level, long alertTimestamp, String subject, String message);
}
