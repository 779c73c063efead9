package com.garlalin.agent.api;

import javax.xml.ws.WebFault;

/**
 * Thrown when a request fails the agent's token or date checks.
 */
@WebFault(name="AgentSecurityError")
public class AgentSecurityException extends Exception {
    private static final long serialVersionUID = 6909245540775409445L;

    public AgentSecurityException() { super(); }

    public AgentSecurityException(String message) { super(message); }

    public AgentSecurityException(Throwable cause) { super(cause.getMessage()); }
}
