package com.garlalin.util.mq;

import java.io.Serializable;

/**
 * Sends messages to one communication line; MqFactory caches one instance per service and closes
 * them all in MqFactory.close.
 */
public interface MqPublisher {
    /**
     * Creates the connection to the service.
     * @throws MqException an error occurred establishing the line
     */
    public void connect() throws MqException;

    /**
     * Disconnects the client. Nothing else regarding the MQ subsystem should occur after calling this method.
     * @throws MqException an error occurred disconnecting
     */
    public void close() throws MqException;
    
    /**
     * Sends the specified text message to the communication line.
     * @param message the message to send
     * @throws MqException an error occurred sending the message
     */
    public void publish(String message) throws MqException;

    /**
     * Sends the specified byte array to the communication line.
     * @param messageBody the message to be sent
     * @throws MqException an error occurred sending the message
     */
    public void publish(byte[] messageBody) throws MqException;
    
    /**
     * Sends the specified object as a message to the topic.
     * @param message the object to use as the payload of the message
     * @throws MqException an error occurred sending the message
     */
    public void publish(Serializable message) throws MqException;
}
