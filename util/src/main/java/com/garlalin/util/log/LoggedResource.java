package com.garlalin.util.log;

/**
 * A resource logged in the log process folder. To make a resource logged just implement this interface. It will be prefixed with
 * the string associated with the log class.
 */
public interface LoggedResource {
    /**
     * @return the reference to the resource in log files
     */
    String getLogReference();
}
