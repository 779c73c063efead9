/*
 * Sends byte, string or serialized-object payloads to a RabbitMQ direct exchange under the routing
 * key "garlalin." plus the queue name, and declares and binds that queue on connect. Every entry
 * point is synchronized on the instance, so connect, publish and close never interleave on one
 * publisher. Each publish overload ends in publish(byte[]), which reconnects lazily once close has
 * cleared the connection or channel. On a broker shutdown signal it pauses, tries one reconnect
 * and still reports the failure to the caller.
 */
package com.garlalin.util.mq.rabbitmq;

import com.garlalin.util.mq.MqException;
import com.garlalin.util.mq.MqPublisher;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Publishes to Rabbit MQ
 *
 */
public class RabbitPublisher implements MqPublisher {
    static private final Logger logger = Logger.getLogger(RabbitPublisher.class);

    /**
     * Shared with RabbitSubscriber. Both declare it as a direct exchange and bind with routing key
     * "garlalin." + queue, so either side can start first.
     */
    static public final String EXCHANGE = "esmonitor";

    private Channel         channel         = null;
    private Connection      connection      = null;
    private String          host            = null;
    private String          password        = null;
    private int             port            = -1;
    private String          queue           = null;
    private String          userName        = null;

    public RabbitPublisher(String queue, String userName, String password, String host, int port) {
        this.queue = queue;
        this.userName = userName;
        this.password = password;
        this.host = host;
        this.port = port;
    }

    @Override
    synchronized public void connect() throws MqException {
        try {
            ConnectionFactory factory = new ConnectionFactory();

            factory.setUsername(userName);
            factory.setPassword(password);
            factory.setVirtualHost("/");
            factory.setRequestedHeartbeat(0);
            factory.setHost(host);
            factory.setPort(port);

            connection = factory.newConnection();
            channel = connection.createChannel();
            channel.exchangeDeclare(EXCHANGE, "direct");
            // The queue is non-durable, non-exclusive, not auto-deleted and has no arguments.
            // Redeclaring it with the same flags succeeds, but an existing broker queue of that
            // name with other flags makes this call fail with IOException.
            channel.queueDeclare(queue, false, false, false, null);
            // The binding key must equal the key used by publish, otherwise the direct exchange
            // routes nothing into this queue.
            channel.queueBind(queue, EXCHANGE, "garlalin." + queue);
        }
        catch( IOException e ) {
            logger.error("Failed to connect to MQ server: "+ e.getMessage());
            e.printStackTrace();
            throw new MqException(e);
        }
    }

    @Override
    synchronized public void close() throws MqException {
        // The channel closes before its connection. Each field is nulled only after its close
        // succeeds, and a channel failure throws before the connection is touched.
        if( channel != null ) {
            try {
                channel.close();
                channel = null;
            }
            catch( IOException e ) {
                throw new MqException(e);
            }
        }
        if( connection != null ) {
            try {
                connection.close();
                connection = null;
            }
            catch( IOException e ) {
                throw new MqException(e);
            }
        }
    }

    @Override
    synchronized public void publish(String message) throws MqException {
        // getBytes uses the JVM default charset, so the receiver sees text in that encoding.
        publish(message.getBytes());
    }

    @Override
    synchronized public void publish(Serializable object) throws MqException {
        try {
            // Java serialization writes into memory, so the payload is the full object stream
            // including its header, and the receiver needs ObjectInputStream to rebuild the
            // object.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream output = new ObjectOutputStream(bos);

            try {
                output.writeObject(object);
                output.flush();
                publish(bos.toByteArray());
            }
            finally {
                output.close();
            }
        }
        catch( IOException e ) {
            throw new MqException(e);
        }
    }

    @Override
    synchronized public void publish(byte[] data) throws MqException {
        // Brings the publisher back after close, or after a failed connect left a field null.
        if( connection == null || channel == null ) {
            connect();
        }
        try {
            channel.basicPublish(EXCHANGE, "garlalin." + queue, null, data);
        }
        catch( ShutdownSignalException e ) {
            // A shutdown signal means the channel or connection is gone. After a 5 s pause (other
            // publishers on this instance wait on the lock meanwhile), one reconnect is tried with
            // its failure ignored. The current message is not resent; the caller gets MqException.
            try { Thread.sleep(5000L); }
            catch( InterruptedException ignore ) { }
            try { connect(); }
            catch( Throwable ignore ) { }
            throw new MqException(e);
        }
        catch( IOException e ) {
            throw new MqException(e);
        }
    }
}
