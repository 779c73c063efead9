/*
 * Stand-in for the maker's utility library (org.wellador.util), which is not fetched: only the
 * members this project calls.
 */
package org.wellador.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A shared pool that runs the background tasks submitted to it.
 */
public class WelladorUtilTasks {
    static private final ExecutorService pool = Executors.newCachedThreadPool(new NamedThreadFactory(WelladorUtilTasks.class, "Tasks"));

    static public Future<?> submit(Runnable task) {
        return pool.submit(task);
    }
}
