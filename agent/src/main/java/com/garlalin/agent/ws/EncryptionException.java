package com.garlalin.agent.ws;

import javax.xml.ws.WebFault;

/**
 * Thrown during payload encryption when encryption cannot be carried out for a variety of reasons.
 *
 */
@WebFault(name="EncryptionError")
public class EncryptionException extends Exception {
    private static final long serialVersionUID = 9089885072004010752L;
    
    public EncryptionException() { super(); }
    
    public EncryptionException(String message) { super(message); }
    
    public EncryptionException(Throwable cause) { super(cause.getMessage()); }
}
