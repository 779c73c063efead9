/*
 * Carries a formatted timestamp plus the AES-encrypted "token:timestamp:data" bytes that
 * AgentServiceFactory builds from one captured Date. The no-argument constructor leaves both
 * fields null for the setters to fill.
 */
package com.garlalin.agent.ws;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents the token sent to the agent for API authentication with server 
 * side API interfaces.
 *
 */
public class AgentToken implements Serializable {
    private static final long serialVersionUID = -3480054912293738348L;
    
    private String dateString;
    private byte[] encryptedToken;
    
    public AgentToken() { }
    
    public AgentToken(byte[] encryptionKey, String token, String ... data) throws EncryptionException {
        // One Date feeds both calls, so dateString always matches the timestamp inside the
        // ciphertext. Two separate new Date() calls could differ by a millisecond.
        Date now = new Date();
        
        this.dateString = AgentServiceFactory.getInstance().getDateString(now);
        this.encryptedToken = AgentServiceFactory.getInstance().encryptForAgent(encryptionKey, token, now, data);
    }

    public byte[] getEncryptedToken() {
        return encryptedToken;
    }

    public void setEncryptedToken(byte[] encryptedToken) {
        this.encryptedToken = encryptedToken;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }
}
