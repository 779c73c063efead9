/*
 * Stand-in for the provisioning system that drives the agents, which is not rebuilt here: a plain
 * HandshakeService endpoint over HTTPS that writes what agents send it to files a caller reads.
 */
package com.garlalin.standin;

import com.garlalin.agent.api.DeviceMapping;
import com.garlalin.agent.ws.HandshakeService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.xml.ws.Endpoint;

import org.apache.cxf.configuration.jsse.TLSServerParameters;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;
import org.apache.cxf.BusFactory;

/**
 * Records, in its folder: the latest handshake as agent.properties (instanceId, agentVersion,
 * platform, privateIp, key in Base64, token, devices) and each one as a line of handshakes.log;
 * each log line as a line of log.txt; each alert as a line of alerts.log.
 * Arguments: folder, HTTPS port, PKCS12 keystore, keystore password.
 */
public class ProvisioningStandIn implements HandshakeService {
    private final File folder;

    public ProvisioningStandIn(File folder) {
        this.folder = folder;
    }

    private synchronized void append(String file, String line) {
        try( PrintWriter out = new PrintWriter(new FileWriter(new File(folder, file), true)) ) {
            out.println(line);
        }
        catch( IOException e ) {
            e.printStackTrace();
        }
    }

    public synchronized void handshake(String instanceId, int agentVersion, String platform, String privateIp, byte[] encryptionKey, String token, DeviceMapping ... mappings) {
        Properties p = new Properties();

        p.setProperty("instanceId", String.valueOf(instanceId));
        p.setProperty("agentVersion", String.valueOf(agentVersion));
        p.setProperty("platform", String.valueOf(platform));
        p.setProperty("privateIp", String.valueOf(privateIp));
        p.setProperty("key", Base64.getEncoder().encodeToString(encryptionKey));
        p.setProperty("token", String.valueOf(token));
        p.setProperty("devices", (mappings == null ? "" : Arrays.toString(mappings)));
        File tmp = new File(folder, "agent.properties.tmp");

        try( FileOutputStream out = new FileOutputStream(tmp) ) {
            p.store(out, "latest handshake");
        }
        catch( IOException e ) {
            e.printStackTrace();
            return;
        }
        tmp.renameTo(new File(folder, "agent.properties"));
        append("handshakes.log", instanceId + "\t" + agentVersion + "\t" + platform + "\t" + privateIp + "\t" + p.getProperty("key") + "\t" + token + "\t" + p.getProperty("devices"));
        System.out.println("Handshake from " + instanceId + " at " + privateIp);
    }

    public void log(String token, String serverId, String message) {
        append("log.txt", serverId + "\t" + message);
    }

    public void alert(String token, String serverId, long time, int level, long alertTimestamp, String subject, String message) {
        append("alerts.log", serverId + "\t" + time + "\t" + level + "\t" + alertTimestamp + "\t" + subject + "\t" + message);
    }

    static public void main(String ... args) throws Exception {
        File folder = new File(args[0]);
        int port = Integer.parseInt(args[1]);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        TLSServerParameters tls = new TLSServerParameters();

        folder.mkdirs();
        try( InputStream in = new FileInputStream(args[2]) ) {
            keyStore.load(in, args[3].toCharArray());
        }
        keys.init(keyStore, args[3].toCharArray());
        tls.setKeyManagers(keys.getKeyManagers());
        BusFactory.getDefaultBus().getExtension(JettyHTTPServerEngineFactory.class).setTLSServerParametersForPort(port, tls);
        Endpoint.publish("https://127.0.0.1:" + port + "/HandshakeService", new ProvisioningStandIn(folder));
        System.out.println("Provisioning stand-in listening on https://127.0.0.1:" + port + "/HandshakeService, recording to " + folder.getAbsolutePath());
    }
}
