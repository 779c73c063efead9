/*
 * Checked failure that Job.call() throws when a job fails, built from a message or a wrapped
 * cause.
 */
package com.garlalin.util;

public class JobException extends Exception {
    private static final long serialVersionUID = -7126420791692742405L;

    public JobException() {
        super();
    }

    public JobException(String errorMessage) {
        super(errorMessage);
    }
    
    public JobException(Throwable throwable) {
    	super(throwable);
    }
}
