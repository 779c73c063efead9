package com.garlalin.util.mq;

/**
 * Callback handed each raw message body received on a subscribed line.
 */
public interface MessageReceiver {
    /**
     * Handles an incoming message
     * @param messageBody the message body
     */
    public void message(byte[] messageBody);
}
