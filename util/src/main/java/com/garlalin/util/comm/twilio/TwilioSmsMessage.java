/*
 * Sends a text either as an SMS or as a voice call through a REST service, using credentials and
 * hosts read once from /twilio.cfg. send picks the route from the number's shape, posts form
 * parameters with Basic authentication, logs unexpected status codes, and wraps any failure in
 * CommunicationException.
 */
package com.garlalin.util.comm.twilio;

import com.garlalin.util.comm.CommunicationException;
import com.garlalin.util.comm.SmsMessage;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;

public class TwilioSmsMessage extends SmsMessage {
    static private final Logger logger = Logger.getLogger(TwilioSmsMessage.class);

    static private final String apiPublicKey;
    static private final String apiSecretKey;
    static private final String endpoint;
    static private final String senderNumber;
    static private final String esHost;

    static {
        // A missing or unreadable /twilio.cfg leaves props empty, so every key below falls back to
        // its default instead of failing class loading.
        Properties props = new Properties();

        try {
            try( InputStream is = SmsMessage.class.getResourceAsStream("/twilio.cfg") ) {
                if( is != null ) {
                    props.load(is);
                }
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }
        catch( Throwable t ) {
            t.printStackTrace();
        }
        apiPublicKey = props.getProperty("apiPublicKey", "");
        apiSecretKey = props.getProperty("apiSecretKey", "");
        endpoint = props.getProperty("endpoint", "");
        senderNumber = props.getProperty("senderNumber", "");
        esHost = props.getProperty("esHost", "cloud.example");
    }

    @Override
    public void send(String to, String message) throws CommunicationException {
        try {
            String encodedKey;

            // The Basic credential is public key and secret joined by a colon, then
            // Base64-encoded, using the platform's default charset.
            encodedKey = new String(Base64.encodeBase64((apiPublicKey + ":" + apiSecretKey).getBytes()));
            // numbers other than 12-character +1 numbers are reached by a voice call
            if( to.startsWith("+") && (!to.startsWith("+1") || to.length() != 12) ) {
                PostMethod post = new PostMethod(endpoint + "/2008-08-01/Accounts/" + apiPublicKey + "/Calls");
                HttpClient client = new HttpClient();
                int status;

                // Only messages of exactly six characters that are all digits are respaced;
                // "123456" becomes "1" followed by five spaces, then "2" and five spaces, and so
                // on.
                if( message.length() == 6 ) {
                    boolean isNumber = true;

                    for( int i=0; i<message.length(); i++ ) {
                        if( !Character.isDigit(message.charAt(i)) ) {
                            isNumber = false;
                            break;
                        }
                    }
                    // space out six-digit codes so they are spoken digit by digit
                    if( isNumber ) {
                        StringBuilder tmp = new StringBuilder();

                        for( int i=0; i<message.length(); i++ ) {
                            tmp.append(message.charAt(i));
                            tmp.append("     ");
                        }
                        message = tmp.toString();
                    }
                }
                post.addRequestHeader("Authorization", "Basic " + encodedKey);
                post.addParameter("From", senderNumber);
                post.addParameter("Caller", senderNumber);
                post.addParameter("To", to);
                post.addParameter("Called", to);
                // The service fetches this URL to learn what to speak, so the message is
                // URL-encoded as UTF-8 into the say parameter on esHost.
                post.addParameter("Url", "http://" + esHost + "/say.jsp?say=" + URLEncoder.encode(message, "utf-8"));
                status = client.executeMethod(post);
                // Only 202 and 201 count as success; other codes are logged and the response body
                // is printed to standard output, but no exception is thrown.
                if( status != HttpServletResponse.SC_ACCEPTED && status != HttpServletResponse.SC_CREATED ) {
                    logger.error("Got status " + status + " from SMS doing voice service.");
                    System.out.println(post.getResponseBodyAsString());
                }
            }
            else {
                PostMethod post = new PostMethod(endpoint + "/2008-08-01/Accounts/" + apiPublicKey + "/SMS/Messages");
                HttpClient client = new HttpClient();
                int status;

                post.addRequestHeader("Authorization", "Basic " + encodedKey);
                post.addParameter("From", senderNumber);
                post.addParameter("To", to);
                post.addParameter("Body", message);
                status = client.executeMethod(post);
                // As in the call branch, an unexpected status is only logged and the method still
                // returns normally.
                if( status != HttpServletResponse.SC_ACCEPTED && status != HttpServletResponse.SC_CREATED ) {
                    logger.error("Got status " + status + " from SMS service.");
                }
            }
        }
        catch( Throwable t ) {
            // Network errors, encoding errors and a null to or message all end up here and are
            // rethrown as CommunicationException with the original as cause.
            logger.error("Error sending SMS message: " + t.getMessage());
            if( logger.isDebugEnabled() ) {
                t.printStackTrace();
            }
            throw new CommunicationException(t);
        }
    }
}
