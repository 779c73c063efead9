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
     * @param publicIp the public IP address assigned to the device
     * @param paper2 the public key for decrypting Diffie-Hellman encrypted secrets and values
     * @param token an optional token provided in user data to link the agent to a specific create image request
     * @throws HandshakeException an error occurred communicating properly with the cloud
     */
    @Oneway
    public void handshake(String instanceId, int agentVersion, String publicIp, String privateIp, byte[] paper2, String token, DeviceMapping ... mappings) throws HandshakeException;
    
    /**
     * Logs a message to the agent log.
     * @param instanceId the cloud-assigned unique instance identifier
     * @param category the message category
     * @param message the message to be logged
     */
    @Oneway
    public void log(String instanceId, String category, String message);
    
    /**
     * Allows agents to report errors to the provisioning system.
     * @param instanceId the cloud-assigned unique instance identifier
     * @param ipAddress the IP address of the host where the error occurred
     * @param time the time at which the error occurred in milliseconds
     * @param code an error category code indicating the type of error
     * @param subCode a more specific code
     * @param error the error message
     * @param details an extended description of the error, if available
     */
    @Oneway
    public void alert(String instanceId, String ipAddress, long time, int code, long subCode, String error, String details);
}
