/*
 * Chooses the SMS sender at class load: the static block reads a class name from the smsHandler
 * key of the /sms.cfg resource, and getInstance creates a new instance of that class on every
 * call.
 */
package com.garlalin.util.comm;

import java.io.InputStream;
import java.util.Properties;

public abstract class SmsMessage {
    static private Class<? extends SmsMessage> handler;

    static {
        Properties props = new Properties();

        try {
            try( InputStream is = SmsMessage.class.getResourceAsStream("/sms.cfg") ) {
                if( is != null ) {
                    props.load(is);
                    //noinspection unchecked
                    handler = (Class<? extends SmsMessage>)Class.forName(props.getProperty("smsHandler"));
                }

            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }
        catch( Throwable t ) {
            t.printStackTrace();
        }
    }

    /**
     * If /sms.cfg is absent or fails to load, handler stays null and this call throws
     * NullPointerException.
     */
    static public SmsMessage getInstance() throws InstantiationException, IllegalAccessException {
        return handler.newInstance();
    }

    public abstract void send(String to, String message) throws CommunicationException;
}
