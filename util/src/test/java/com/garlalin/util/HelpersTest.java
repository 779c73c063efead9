/*
 * Tests four helpers of this package by their visible results: Predicate.awaitTest polling,
 * MergedCollection as one view over several lists, the NetworkUtils address rules, and the logger
 * names Logger builds. The logger test captures events by adding a log4j appender to the root
 * logger and removing it in a finally block, so a failed call does not leave the appender on the
 * root logger for later tests.
 */
package com.garlalin.util;

import static org.junit.Assert.*;

import com.garlalin.util.log.LogClass;
import com.garlalin.util.log.LoggedResource;
import com.garlalin.util.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class HelpersTest {
    @Test
    public void awaitTestReturnsOnceTheConditionHolds() throws Exception {
        // The condition turns true 300 ms after this start. The 2000 ms bound below then shows
        // that awaitTest returns soon after the condition holds, and does not wait out its 5000 ms
        // limit.
        final long start = System.currentTimeMillis();

        new Predicate() {
            public boolean test() { return System.currentTimeMillis() - start > 300L; }
        }.awaitTest(5000L);
        assertTrue(System.currentTimeMillis() - start < 2000L);
    }

    @Test
    public void awaitTestTimesOutWithTheLastFailure() {
        // This is a one-element array because the anonymous class can only capture effectively
        // final locals, and the array still lets it count its calls.
        final int[] tries = { 0 };

        try {
            new Predicate() {
                public boolean test() { throw new IllegalStateException("try " + (++tries[0])); }
            }.awaitTest(600L);
            fail("the condition never holds");
        }
        catch( PredicateTimeoutException e ) {
            // The timeout exception is expected to carry, as its cause, the exception from the
            // last try. More than one try within 600 ms shows that awaitTest retries after a
            // failure.
            assertEquals("try " + tries[0], e.getCause().getMessage());
            assertTrue(tries[0] > 1);
        }
    }

    @Test
    public void mergedCollectionSpansItsLists() {
        MergedCollection<String> merged = new MergedCollection<String>();

        merged.add("own");
        merged.merge(new ArrayList<String>(Arrays.asList("a", "b")));
        merged.merge(new ArrayList<String>());
        merged.merge(new ArrayList<String>(Arrays.asList("c", "a")));
        // Merged lists come back in the order they were merged, with duplicates kept and the empty
        // list adding nothing, and the element added directly comes last. The size is 2 + 0 + 2 +
        // 1 = 5.
        assertEquals(Arrays.asList("a", "b", "c", "a", "own"), new ArrayList<String>(merged));
        assertEquals(5, merged.size());
        assertTrue(merged.contains("own") && merged.contains("c") && !merged.contains("d"));
        // Only the first "a" is removed, the one from the first list; the later "a" stays, as the
        // next line shows.
        assertTrue(merged.remove("a"));
        assertEquals(Arrays.asList("b", "c", "a", "own"), Arrays.asList(merged.toArray()));
        // retainAll reports true because it changed the collection, leaving only "c".
        assertTrue(merged.retainAll(Collections.singleton("c")));
        assertEquals(Arrays.asList("c"), new ArrayList<String>(merged));
        try {
            merged.iterator().remove();
            fail("the iterator does not remove");
        }
        catch( UnsupportedOperationException expected ) {
        }
    }

    @Test
    public void networkRulesFollowTheAddressBlocks() {
        // The private blocks are 10/8 and 172.16/12, so 172.20 falls inside and 172.32 falls
        // outside. Link-local 169.254 also counts as not public.
        assertFalse(NetworkUtils.isPublicIpAddress("10.1.2.3"));
        assertFalse(NetworkUtils.isPublicIpAddress("172.20.0.1"));
        assertTrue(NetworkUtils.isPublicIpAddress("172.32.0.1"));
        assertFalse(NetworkUtils.isPublicIpAddress("169.254.169.254"));
        assertTrue(NetworkUtils.isPublicIpAddress("8.8.8.8"));

        assertTrue(NetworkUtils.networkContains("10.0.0.0/8", "10.200.3.4"));
        assertTrue(NetworkUtils.networkContains("192.168.1.0/24", "192.168.1.77"));
        assertFalse(NetworkUtils.networkContains("192.168.1.0/24", "192.168.2.1"));
        // A /26 block starting at .64 holds 64 addresses, .64 to .127, so .127 is inside and .128
        // is the first address past it.
        assertTrue(NetworkUtils.networkContains("192.168.1.64/26", "192.168.1.127"));
        assertFalse(NetworkUtils.networkContains("192.168.1.64/26", "192.168.1.128"));
        assertTrue(NetworkUtils.networkContains("127.0.0.0/8", "localhost"));
        // Without a prefix length, the first argument is expected not to match a different
        // address.
        assertFalse(NetworkUtils.networkContains("10.0.0.1", "10.0.0.2"));

        assertEquals("10.1.2.0/24", NetworkUtils.toCidr("10.1.2.3", "255.255.255.0"));
        assertEquals("172.16.0.0/12", NetworkUtils.toCidr("172.20.9.9", "255.240.0.0"));
        assertEquals("192.168.1.192/26", NetworkUtils.toCidr("192.168.1.200", "255.255.255.192"));
    }

    @Test
    public void loggerNamesComeFromClassResourceAndProcess() {
        final ArrayList<String> names = new ArrayList<String>();
        org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) { names.add(event.getLoggerName() + " " + event.getRenderedMessage()); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        };
        LoggedResource resource = new LoggedResource() {
            public String getLogReference() { return "r1"; }
        };

        root.addAppender(appender);
        try {
            Logger.getLogger(HelpersTest.class, "m", LogClass.ANALYTICS).warn("one");
            Logger.getLogger(HelpersTest.class, "m", LogClass.NETWORK, resource, "p").error("two");
            Logger.getLogger(HelpersTest.class, "m", LogClass.INFRASTRUCTURE, "proc").fatal("three");
        }
        finally {
            root.removeAppender(appender);
        }
        // Logger names are "es." plus a short code for the LogClass, then the resource's log
        // reference and the process name, joined by dots. The "m" argument does not appear in the
        // logger name.
        assertEquals(Arrays.asList("es.anl one", "es.net.r1.p two", "es.inf.proc three"), names);
    }
}
