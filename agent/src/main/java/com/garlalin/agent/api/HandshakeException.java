package com.garlalin.agent.api;

import javax.xml.ws.WebFault;

/**
 * Thrown when the provisioning system does not accept an agent's handshake.
 */
@WebFault(name="HandshakeError")
public class HandshakeException extends Exception {
    private static final long serialVersionUID = 7445457571606239611L;

    public HandshakeException() { super(); }

    public HandshakeException(String message) { super(message); }

    public HandshakeException(Throwable cause) { super(cause.getMessage()); }
}
