/*
 * Stand-in for the maker's cloud library (org.wellador.cloud), which is not fetched: only the
 * members this project calls.
 */
package org.wellador.cloud;

/**
 * A failure on this side of the cloud: local files, encryption or configuration.
 */
public class InternalException extends Exception {
    private static final long serialVersionUID = 1L;

    public InternalException(String message) { super(message); }

    public InternalException(Throwable cause) { super(cause.getMessage(), cause); }
}
