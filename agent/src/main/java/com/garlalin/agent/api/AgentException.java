package com.garlalin.agent.api;

import javax.xml.ws.WebFault;

/**
 * Thrown when the agent cannot carry out a request.
 */
@WebFault(name="AgentError")
public class AgentException extends Exception {
    private static final long serialVersionUID = 6048155278634708602L;

    public AgentException() { super(); }

    public AgentException(String message) { super(message); }

    public AgentException(Throwable cause) { super(cause.getMessage()); }
}
