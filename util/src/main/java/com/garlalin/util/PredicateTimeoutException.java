/*
 * Thrown by Predicate.awaitTest when the condition never held in time, optionally wrapping the
 * last exception from test().
 */
package com.garlalin.util;

public class PredicateTimeoutException extends Exception {
    private static final long serialVersionUID = -1462694117325899332L;

    public PredicateTimeoutException() {
        super();
    }

    public PredicateTimeoutException(Throwable t) {
        super(t);
    }
}
