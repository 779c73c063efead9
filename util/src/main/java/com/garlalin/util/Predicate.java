package com.garlalin.util;

/**
 * A condition that can be polled until it holds or a timeout expires.
 */
public abstract class Predicate {
    /**
     * Evaluates the predicate.
     * @return true if the predicate condition has been confirmed.
     * @throws Exception if thrown in attempting to evaluate the predicate.
     */
    public abstract boolean test() throws Exception;

    /**
     * Waits for the specified predicate to evaluate to true.
     * @param timeout the maximum amount of time (in milliseconds) to wait for the predicate to evaluate
     * @throws PredicateTimeoutException if the predicate did not evaluate to true before the timeout or an interrupt; carries the
     * last exception thrown by test(), if any
     */
    public void awaitTest(long timeout) throws PredicateTimeoutException {
        Throwable t = null;

        // Polls every 15 seconds, or for timeouts up to 75 seconds every fifth of the timeout,
        // never under 100 ms.
        long pause = 15000L;

        if ( timeout <= pause*5 ) {
            pause = timeout/5;
            if ( pause < 100L ) {
                pause = 100L;
            }
        }
        // timeout now holds the absolute deadline in clock milliseconds.
        timeout = System.currentTimeMillis() + timeout;
        while( System.currentTimeMillis() < timeout ) {
            try {
                if ( test() ) {
                    return;
                }
            }
            catch( Throwable e ) {
                // Kept rather than rethrown so polling continues. Only the latest failure reaches
                // the timeout exception.
                t = e;
            }
            synchronized ( this ) {
                // Waiting on this object lets another thread notify it for an early recheck.
                // An interrupt ends the wait with the timeout exception and stays set.
                try { wait(pause); } catch( InterruptedException e ) { Thread.currentThread().interrupt(); break; }
            }
        }
        if ( t != null ) {
            throw new PredicateTimeoutException(t);
        }
        else {
            throw new PredicateTimeoutException();
        }
    }
}
