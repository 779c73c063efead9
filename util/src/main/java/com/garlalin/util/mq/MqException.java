package com.garlalin.util.mq;

/**
 * Honestly, there's nothing interesting here. Communication with the line should be transparent
 */
public class MqException extends Exception {
    /**
     * Fixed serialization id; changing it breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 4637217753166600489L;

    public MqException() { }
    
    public MqException(String message) {
        super(message);
    }
    
    public MqException(Throwable cause) {
        super(cause);
    }
}
