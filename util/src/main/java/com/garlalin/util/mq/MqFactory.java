package com.garlalin.util.mq;

import com.garlalin.util.mq.rabbitmq.RabbitFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * <p>
 * This class and the message queuing infrastructure handle internal communications where messages or
 * message batches are involved.
 * </p>
 * <p>
 * The code exists to provide a level of abstraction from the physical implementation of the bus so that
 * it can be swapped for another implementation when/if so desired.
 * </p>
 */
public abstract class MqFactory {
    /**
     * One factory shared by the whole process; setFactory replaces it, and the lazy load below
     * runs only while it is null.
     */
    static private MqFactory factory = null;
    /**
     * Builds the factory from the classpath resource "/mq.cfg" on first use; if the resource is
     * absent, or loading or setup fails and the error is printed, null is returned.
     */
    static public synchronized MqFactory getInstance() {
        if( factory == null ) {
            try( InputStream in = MqFactory.class.getResourceAsStream("/mq.cfg") ) {
                if( in != null ) {
                    Properties properties = new Properties();
                
                    properties.load(in);
                    // Without "mqImpl", RabbitFactory is used; the class name under
                    // com.garlalin.monitor is mapped to the RabbitFactory imported here.
                    String delegate = properties.getProperty("mqImpl", RabbitFactory.class.getName());
                    if( delegate.equalsIgnoreCase("com.garlalin.monitor.mq.rabbitmq.RabbitFactory") ) {
                        delegate = RabbitFactory.class.getName();
                    }
                    MqFactory f = (MqFactory)Class.forName(delegate).newInstance();
                    f.setup(properties);
                    factory = f;
                }                
            }
            catch( Throwable t ) {
                t.printStackTrace();
            }
        }
        return factory;
    }
    
    static public synchronized void setFactory(MqFactory f) {
        factory = f;
    }
    
    /**
     * One publisher and one subscriber cached per service name, until close empties both maps.
     */
    private final HashMap<String,MqPublisher>   publishers  = new HashMap<String,MqPublisher>();
    private final HashMap<String,MqSubscriber>  subscribers = new HashMap<String,MqSubscriber>();
    
    /**
     * Closes every cached client and ignores MqException so one failure does not skip the rest;
     * the caches are cleared even if another exception escapes.
     */
    public void close() {
        try {
            for( MqPublisher publisher : publishers.values() ) {
                try {
                    publisher.close();
                }
                catch( MqException ignore ) {
                    
                }
            }
            for( MqSubscriber subscriber : subscribers.values() ) {
                try {
                    subscriber.close();
                }
                catch( MqException ignore ) {
                    
                }                
            }
        }
        finally {
            publishers.clear();
            subscribers.clear();
        }
    }
    
    /**
     * Requests a topic publisher to a communication line. This retrieved publisher can be used everywhere and
     * does not need to be closed.
     * @param service the communication line on which to publish
     * @return the corresponding topic publisher
     * @throws MqException an error occurred obtaining the relevant client line
     */
    public MqPublisher getPublisher(String service) throws MqException {
        // Locking the map keeps two callers from creating two publishers for the same service.
        synchronized( publishers ) {
            if( publishers.containsKey(service) ) {
                return publishers.get(service);
            }
            MqPublisher publisher = newPublisher(service);
        
            publishers.put(service, publisher);
            return publisher;
        }
    }
    
    /**
     * Request a subscriber to a communication line. This subscriber should only be used to communicate on that line within the
     * process where it is obtained as it may be closed in future calls to getSubscriber or getPublisher.
     * @param service the communication line name on which to subscribe
     * @return the relevant subscriber
     * @throws MqException an error occurred obtaining that subscriber
     */
    public MqSubscriber getSubscriber(String service) throws MqException {
        // Repeated calls return the same subscriber until close clears the cache.
        synchronized( subscribers ) {
            if( subscribers.containsKey(service) ) {
                return subscribers.get(service);
            }
            MqSubscriber subscriber = newSubscriber(service);
        
            subscribers.put(service, subscriber);
            return subscriber;
        }
    }
    
    /**
     * Provides the appropriate implementation for a publisher for the factory. This method should only ever be called
     * by the factory.
     * @param service the communication line for which to obtain a publisher
     * @return an implementation of the publisher class
     * @throws MqException an error occurred initializing the publisher
     */
    public abstract MqPublisher newPublisher(String service) throws MqException;
    
    /**
     * Provides the appropriate implementation for a subscriber for the factory. This method should only ever be called
     * by the factory.
     * @param service the communication line for which to obtain a subscriber
     * @return an implementation of the subscriber class
     * @throws MqException an error occurred initializing the subscriber
     */
    public abstract MqSubscriber newSubscriber(String service) throws MqException;
    
    /**
     * This method configures the implementation of the messaging subsystem.
     * What gets passed in is dependent on the implementation.
     */
    public abstract void setup(Properties properties) throws MqException;
}
