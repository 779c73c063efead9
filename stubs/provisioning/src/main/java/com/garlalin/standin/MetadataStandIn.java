/*
 * Stand-in for the cloud's instance metadata service, which is not rebuilt here: a plain HTTP
 * server that answers instance-id and local-ipv4 for this machine.
 */
package com.garlalin.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Answers GET or POST .../instance-id with the instance id and .../local-ipv4 with the address,
 * 404 for anything else. Arguments: port, instance id, address.
 */
public class MetadataStandIn {
    static public void main(String ... args) throws Exception {
        final String instanceId = args[1];
        final String address = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);

        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String answer = (path.endsWith("/instance-id") ? instanceId : (path.endsWith("/local-ipv4") ? address : null));

            exchange.getRequestBody().readAllBytes();
            if( answer == null ) {
                exchange.sendResponseHeaders(404, -1);
            }
            else {
                byte[] body = (answer + "\n").getBytes("utf-8");

                exchange.sendResponseHeaders(200, body.length);
                try( OutputStream out = exchange.getResponseBody() ) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Metadata stand-in listening on http://127.0.0.1:" + args[0] + "/ for " + instanceId + " at " + address);
    }
}
