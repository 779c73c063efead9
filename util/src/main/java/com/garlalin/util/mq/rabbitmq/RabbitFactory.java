/*
 * Creates RabbitMQ publishers and subscribers for one named queue, each given the broker host,
 * port and credentials set at that moment. Until setup runs, the broker is localhost:5672 with
 * null credentials. Each object is connected before it is returned, so an unreachable broker shows
 * up as MqException from newPublisher or newSubscriber.
 */
package com.garlalin.util.mq.rabbitmq;

import com.garlalin.util.mq.MqException;
import com.garlalin.util.mq.MqFactory;
import com.garlalin.util.mq.MqPublisher;
import com.garlalin.util.mq.MqSubscriber;

import java.util.Properties;

/**
 * MqFactory implementation for Rabbit connections
 *
 */
public class RabbitFactory extends MqFactory {
    private String host     = "localhost";
    private String password = null;
    private int    port     = 5672;
    private String userName = null;

    @Override
    public MqPublisher newPublisher(String service) throws MqException {
        RabbitPublisher publisher = new RabbitPublisher(service, userName, password, host, port);

        publisher.connect();
        return publisher;
    }

    @Override
    public MqSubscriber newSubscriber(String service) throws MqException {
        RabbitSubscriber subscriber = new RabbitSubscriber(service, userName, password, host, port);

        subscriber.connect();
        return subscriber;
    }

    @Override
    public void setup(Properties properties) {
        userName = properties.getProperty("mqUser");
        password = properties.getProperty("mqPassword");
        host = properties.getProperty("mqHost", "localhost");
        // An absent mqPort falls back to 5672, while a non-numeric value throws
        // NumberFormatException out of setup.
        port = Integer.parseInt(properties.getProperty("mqPort", "5672"));
    }
}
