/*
 * Checked exception for failed sends, built from either a message or a wrapped cause.
 */
package com.garlalin.util.comm;

@SuppressWarnings("JavaDoc")
public class CommunicationException extends Exception {
    private static final long serialVersionUID = -6607002299190231833L;

    public CommunicationException(String message) {
        super(message);
    }

    public CommunicationException(Throwable cause) {
        super(cause);
    }
}
