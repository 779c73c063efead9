/*
 * Receives messages from the same direct exchange and queue binding that RabbitPublisher uses, and
 * hands each payload to a MessageReceiver on a cached thread pool named after the queue. connect
 * has to run before listen, because listen builds its consumer on the current channel. listen
 * occupies its calling thread in a receive loop that only an exception other than an interrupt
 * ends, and it can be entered once per instance. close closes the channel and connection, then
 * shuts the pool down, waiting up to 30 seconds before interrupting the workers.
 */
package com.garlalin.util.mq.rabbitmq;

import com.garlalin.util.mq.MessageReceiver;
import com.garlalin.util.mq.MqException;
import com.garlalin.util.mq.MqSubscriber;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.QueueingConsumer;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.wellador.util.NamedThreadFactory;

/**
 * Subscribes to Rabbit MQ
 *
 */
public class RabbitSubscriber implements MqSubscriber {
    static private final Logger logger = Logger.getLogger(RabbitSubscriber.class);

    private Channel         channel         = null;
    private Connection      connection      = null;
    private String          host            = null;
    /**
     * Set by listen and never reset, so a second listen on the same instance fails even after
     * close.
     */
    private boolean         listening       = false;
    private String          password        = null;
    private int             port            = -1;
    private String          queue           = null;
    private String          userName        = null;
    private ExecutorService pool;

    public RabbitSubscriber(String queue, String userName, String password, String host, int port) {
        this.queue = queue;
        this.userName = userName;
        this.password = password;
        this.host = host;
        this.port = port;
        // A cached pool starts a new thread whenever none is idle, so slow receivers make the
        // thread count grow with the message rate.
        pool = Executors.newCachedThreadPool(new NamedThreadFactory(RabbitSubscriber.class, queue));
    }

    @Override
    synchronized public void close() throws MqException{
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
        // shutdown lets receiver calls already submitted finish. An interrupt during the 30 s wait
        // is swallowed, and any task still running afterwards is interrupted by shutdownNow.
        pool.shutdown();
        try { pool.awaitTermination(30, TimeUnit.SECONDS); }
        catch( InterruptedException ignore ) { }
        if( !pool.isTerminated() ) {
            pool.shutdownNow();
        }
    }

    @Override
    public synchronized void connect() throws MqException {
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
            channel.exchangeDeclare(RabbitPublisher.EXCHANGE, "direct");
            channel.queueDeclare(queue, false, false, false, null);
            channel.queueBind(queue, RabbitPublisher.EXCHANGE, "garlalin." + queue);
        }
        catch( IOException e ) {
            throw new MqException(e);
        }
    }

    @Override
    public void listen(final MessageReceiver receiver) throws MqException {
        synchronized( this ) {
            // The check and the set sit under one lock, so two threads can't both register a
            // consumer on this channel.
            if( listening ) {
                throw new MqException("Already listening to queue.");
            }
            listening = true;
        }
        // QueueingConsumer buffers deliveries in an internal queue, and nextDelivery blocks until
        // one arrives.
        final QueueingConsumer consumer = new QueueingConsumer(channel);

        try {
            channel.basicQos(1);
            // With automatic acknowledgement the broker counts a message as handled once it is
            // delivered, so a message whose receiver throws is not redelivered.
            channel.basicConsume(queue, true, consumer);
        }
        catch (IOException e) {
            throw new MqException(e);
        }
        while(true) {
            final QueueingConsumer.Delivery delivery;

            try {
                delivery = consumer.nextDelivery();
            }
            catch( InterruptedException ignore ) {
                continue;
            }
            // Receiver calls run concurrently on pool threads, so messages may be handled out of
            // order. A receiver exception is printed and dropped, which keeps the loop alive.
            pool.submit(new Callable<Boolean>() {
                public Boolean call() {
                    try { receiver.message(delivery.getBody()); }
                    catch( Throwable t ) {
                        t.printStackTrace();
                    }
                    return true;
                }
            });
            // The 100 ms pause after each hand-off caps dispatch at about 1000 / 100 = 10 messages
            // per second.
            try { Thread.sleep(100L); }
            catch( InterruptedException ignore ) { }
        }
    }
}
