/*
 * Stand-in for the maker's cloud library (org.wellador.cloud), which is not fetched: only the
 * members this project calls.
 */
package org.wellador.cloud;

/**
 * The cloud refused or could not find what was asked of it.
 */
public class CloudException extends Exception {
    private static final long serialVersionUID = 1L;

    public CloudException(String message) { super(message); }

    public CloudException(Throwable cause) { super(cause.getMessage(), cause); }
}
