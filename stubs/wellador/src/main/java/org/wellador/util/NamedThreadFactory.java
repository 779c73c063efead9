/*
 * Stand-in for the maker's utility library (org.wellador.util), which is not fetched: only the
 * members this project calls.
 */
package org.wellador.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread it makes after the owning class and a label, numbered from 1.
 * The threads are daemons, so a pool left running does not hold the JVM open.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String        prefix;
    private final AtomicInteger count = new AtomicInteger(0);

    public NamedThreadFactory(Class<?> owner, String label) {
        prefix = owner.getSimpleName() + " " + label + " #";
    }

    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, prefix + count.incrementAndGet());

        t.setDaemon(true);
        return t;
    }
}
