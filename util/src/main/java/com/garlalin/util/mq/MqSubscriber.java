package com.garlalin.util.mq;

/**
 * Receives messages from one communication line; MqClient runs listen on a pool thread and treats
 * its return or exception as a lost connection.
 */
public interface MqSubscriber {
    /**
     * Closes the client. Nothing else regarding the MQ system should happen after this call is issued.
     * @throws MqException an error occurred closing the client
     */
    public void close() throws MqException;
    
    /**
     * Sets up a connection to and listens to the specified line. Any thrown exception
     * indicates that the listener is not operational.
     * @throws MqException an error occurred connecting to the communication line
     */
    public void connect() throws MqException;    

    /**
     * Starts up a client listening on the configured service line.
     * @param receiver the receiver of all messages that come across the configured line
     * @throws MqException an error occurred setting up this client's subscription
     */
    public void listen(MessageReceiver receiver) throws MqException;
}
