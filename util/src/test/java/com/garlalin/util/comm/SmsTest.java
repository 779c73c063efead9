/*
 * Sends messages through a TwilioStandIn server on port 8931 with account AC0001. Each send starts
 * the server with the given token, sends one message, stops the server in a finally block and
 * returns the lines the server recorded. The tests expect +1 numbers to get an SMS and other
 * numbers a voice call.
 */
package com.garlalin.util.comm;

import static org.junit.Assert.*;

import com.garlalin.standin.TwilioStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * SMS and voice messages through the Twilio stand-in, on the port and account of the test
 * twilio.cfg.
 */
public class SmsTest {
    static private List<String> send(String authToken, String to, String message) throws Exception {
        File record = File.createTempFile("twilio", ".log");
        HttpServer twilio = TwilioStandIn.start(8931, "AC0001", authToken, record);

        try {
            SmsMessage.getInstance().send(to, message);
        }
        finally {
            twilio.stop(0);
        }
        return Files.readAllLines(record.toPath());
    }

    @Test
    public void usNumbersGetAnSmsAndOthersACallWithTheCodeSpacedOut() throws Exception {
        // A +1 number gets an SMS whose Body is the text unchanged.
        assertEquals("[SMS {Body=Your code is 123456, From=+15550001111, To=+15551234567}]", send("token0001", "+15551234567", "Your code is 123456").toString());

        List<String> calls = send("token0001", "+442071234567", "123456");
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("CALL {Called=+442071234567, Caller=+15550001111, From=+15550001111, To=+442071234567, "));
        // Each digit of an all-digit code is followed by five spaces, and form encoding turns each
        // space into '+'. This includes the spaces after the last digit.
        assertTrue(calls.get(0), calls.get(0).endsWith("Url=http://cloud.example/say.jsp?say=1+++++2+++++3+++++4+++++5+++++6+++++}"));
        // Text that is not all digits is spoken as it is, with its single space encoded as '+'.
        assertTrue(send("token0001", "+442071234567", "call me").get(0).endsWith("say=call+me}"));
    }

    @Test
    public void aRefusedRequestIsOnlyLoggedAndANetworkFailureIsThrown() throws Exception {
        // With a different token the server records nothing, and send still returns without an
        // exception.
        assertTrue("refused, as the account's token differs", send("another token", "+15551234567", "hello").isEmpty());
        try {
            // The server is stopped by now, so the connection fails and surfaces as
            // CommunicationException.
            SmsMessage.getInstance().send("+15551234567", "nobody listens");
            fail("no server answers on the configured endpoint");
        }
        catch( CommunicationException expected ) {
        }
    }
}
