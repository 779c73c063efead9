/*
 * Exercises messaging against a RabbitMQ and a MariaDB server that must already be running. The
 * first test listens on a unique line in a daemon thread, publishes a String, a byte array and a
 * Date, and checks what arrives and how the factory caches publishers until close. The other two
 * tests write a properties file for an MqClient: one checks the data sources init binds in JNDI
 * and a message received after start, the other checks that stop ends the retries against a port
 * with no broker.
 */
package com.garlalin.util.mq;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import com.garlalin.util.pool.Container;

import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonController;
import org.junit.Test;

/**
 * Messaging through the RabbitMQ server that scripts/services starts, and the MqClient daemon
 * with its data sources in the MariaDB server it starts.
 */
public class MqTest {
    /**
     * Collects message bodies in a blocking queue, so the test thread can wait for them with a
     * timeout.
     */
    static private class Client extends MqClient {
        final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();

        public void message(byte[] body) {
            received.add(body);
        }
    }

    /**
     * The arguments given to init are the properties file path and then the line name; no
     * controller is supplied.
     */
    static private DaemonContext arguments(final String ... args) {
        return new DaemonContext() {
            public DaemonController getController() { return null; }
            public String[] getArguments() { return args; }
        };
    }

    @Test
    public void publishedMessagesReachTheSubscriberOfTheirLine() throws Exception {
        // nanoTime gives each run its own line, so messages from other runs are not received here.
        String line = "test-" + System.nanoTime();
        final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();

        MqFactory.setFactory(null);
        final MqSubscriber subscriber = MqFactory.getInstance().getSubscriber(line);
        // listen blocks, so it runs on its own daemon thread. A failure there is only printed, and
        // shows up as a poll timeout in the test.
        Thread listener = new Thread(() -> {
            try { subscriber.listen(body -> received.add(body)); } catch( MqException e ) { e.printStackTrace(); }
        });

        listener.setDaemon(true);
        listener.start();
        MqPublisher publisher = MqFactory.getInstance().getPublisher(line);
        Date date = new Date(1234567890L);

        publisher.publish("hello");
        publisher.publish(new byte[] { 1, 2, 3 });
        publisher.publish(date);
        // poll returns null after 10 s, and new String(null) then throws, failing the test.
        assertEquals("hello", new String(received.poll(10, TimeUnit.SECONDS)));
        assertArrayEquals(new byte[] { 1, 2, 3 }, received.poll(10, TimeUnit.SECONDS));
        // An object that is neither a String nor a byte array arrives Java-serialized, and is read
        // back here with ObjectInputStream.
        assertEquals(date, new ObjectInputStream(new ByteArrayInputStream(received.poll(10, TimeUnit.SECONDS))).readObject());
        // The factory hands back the same publisher for the same line.
        assertSame(publisher, MqFactory.getInstance().getPublisher(line));
        try {
            // A second listen on the same subscriber is expected to throw MqException.
            subscriber.listen(body -> { });
            fail("a subscriber listens once");
        }
        catch( MqException expected ) {
        }
        MqFactory.getInstance().close();
        // After close, the factory makes a new publisher for the line.
        assertNotSame(publisher, MqFactory.getInstance().getPublisher(line));
    }

    static private File properties(String mqPort) throws Exception {
        Properties p = new Properties();
        File file = File.createTempFile("mqclient", ".properties");
        String url = "jdbc:mariadb://127.0.0.1:3306/garlalin?user=garlalin&password=garlalin";

        p.setProperty("mqImpl", "com.garlalin.util.mq.rabbitmq.RabbitFactory");
        p.setProperty("mqHost", "127.0.0.1");
        p.setProperty("mqPort", mqPort);
        p.setProperty("mqUser", "guest");
        p.setProperty("mqPassword", "guest");
        p.setProperty("jdbcDrivers", "org.mariadb.jdbc.Driver");
        // Each file gets its own JNDI base, so bindings from other tests do not collide, and
        // Container.contexts creates the subcontexts before init binds under them.
        p.setProperty("jdbcBase", "java:comp/env/jdbc" + System.nanoTime());
        Container.contexts(p.getProperty("jdbcBase"));
        p.setProperty("ds.provisioning.url", url);
        p.setProperty("ds.analytics.url", url);
        // Only analytics sets tomcatJdbc, so the two data sources use different pool types.
        p.setProperty("ds.analytics.tomcatJdbc", "true");
        try( FileOutputStream out = new FileOutputStream(file) ) {
            p.store(out, null);
        }
        return file;
    }

    @Test
    public void clientBindsItsDataSourcesAndReceivesItsLine() throws Exception {
        String line = "client-" + System.nanoTime();
        File config = properties("5672");
        Client client = new Client();
        Properties p = new Properties();

        p.load(new FileInputStream(config));
        client.init(arguments(config.getAbsolutePath(), line));
        for( String name : new String[] { "provisioning", "analytics" } ) {
            DataSource ds = (DataSource)new InitialContext().lookup(p.getProperty("jdbcBase") + "/" + name);

            try( Connection c = ds.getConnection() ) {
                assertTrue(c.createStatement().executeQuery("SELECT 1").next());
            }
        }
        // Nothing is set under ds.valtira, so no valtira name is bound.
        try {
            new InitialContext().lookup(p.getProperty("jdbcBase") + "/valtira");
            fail("valtira is bound only when its url is set");
        }
        catch( NamingException expected ) {
        }
        client.start();
        MqFactory.getInstance().getPublisher(line).publish("for the client");
        assertEquals("for the client", new String(client.received.poll(10, TimeUnit.SECONDS)));
        client.stop();
    }

    @Test
    public void stopEndsTheReconnectLoop() throws Exception {
        final Client client = new Client();
        final ArrayList<Throwable> failures = new ArrayList<Throwable>();

        // Nothing listens on port 1, so start keeps retrying the connection.
        client.init(arguments(properties("1").getAbsolutePath(), "nowhere"));
        Thread starter = new Thread(() -> {
            try { client.start(); } catch( Throwable t ) { failures.add(t); }
        });
        starter.start();
        Thread.sleep(3000L);
        // The starter thread is still alive after 3 s, which shows that start loops rather than
        // returning.
        assertTrue("no broker answers on port 1, so it keeps trying", starter.isAlive());
        client.stop();
        starter.join(20000L);
        assertFalse(starter.isAlive());
        // join above orders the starter's writes to failures before this read, and an empty list
        // shows stop ended the loop without an exception.
        assertTrue(failures.isEmpty());
    }
}
