/*
 * Stand-in for the Twilio REST API, which cannot be reached from here: a plain HTTP server that
 * takes SMS and call requests for one account, records each one and answers 201.
 */
package com.garlalin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.TreeMap;

/**
 * Answers POST /2008-08-01/Accounts/{account}/SMS/Messages and .../Calls: 201 with the request
 * recorded as one line of the record file ("SMS" or "CALL" and the form fields), 401 when the Basic
 * credentials are not the account's, 404 for anything else.
 * Arguments: port, account, auth token, record file.
 */
public class TwilioStandIn {
    static public HttpServer start(int port, String account, String authToken, File record) throws IOException {
        String credentials = "Basic " + Base64.getEncoder().encodeToString((account + ":" + authToken).getBytes("utf-8"));
        String base = "/2008-08-01/Accounts/" + account + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String kind = (path.equals(base + "SMS/Messages") ? "SMS" : (path.equals(base + "Calls") ? "CALL" : null));
            String body = new String(exchange.getRequestBody().readAllBytes(), "utf-8");

            if( kind == null || !exchange.getRequestMethod().equals("POST") ) {
                answer(exchange, 404, "<TwilioResponse><RestException><Status>404</Status></RestException></TwilioResponse>");
            }
            else if( !credentials.equals(exchange.getRequestHeaders().getFirst("Authorization")) ) {
                answer(exchange, 401, "<TwilioResponse><RestException><Status>401</Status></RestException></TwilioResponse>");
            }
            else {
                TreeMap<String,String> fields = new TreeMap<String,String>();

                for( String pair : body.split("&") ) {
                    String[] nameValue = pair.split("=", 2);

                    fields.put(URLDecoder.decode(nameValue[0], "utf-8"), (nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "utf-8")));
                }
                synchronized( record.getAbsolutePath().intern() ) {
                    try( PrintWriter out = new PrintWriter(new FileWriter(record, true)) ) {
                        out.println(kind + " " + fields);
                    }
                }
                answer(exchange, 201, "<TwilioResponse><" + (kind.equals("SMS") ? "SMSMessage" : "Call") + "><Status>queued</Status></"
                        + (kind.equals("SMS") ? "SMSMessage" : "Call") + "></TwilioResponse>");
            }
        });
        server.start();
        return server;
    }

    static private void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("utf-8");

        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static public void main(String ... args) throws Exception {
        start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
        System.out.println("Twilio stand-in listening on http://127.0.0.1:" + args[0] + "/ for account " + args[1]);
    }
}
