package com.garlalin.agent.ws;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.cxf.BusFactory;
import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;

/**
 * Instantiates services that can be used by agent components.
 *
 */
public class AgentServiceFactory {
    static private final AgentServiceFactory factory = new AgentServiceFactory();
    
    static public AgentServiceFactory getInstance() {
        return factory;
    }
    
    static public final int VERSION = 17;
  /*
    This trust manager accepts any certificate; it is used for the self-signed certificates of agents and of the staging environment
  */
    TrustManager[] trustManagers = new TrustManager[] {new X509TrustManager() {

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        @Override
        public void checkClientTrusted(
                X509Certificate[] certs, String authType) { }

        @Override
        public void checkServerTrusted(
                X509Certificate[] certs, String authType) { }

    } };
        
    public enum Cloud { Amazon, Atmos, ATT, Azure, Bluelock, CloudCentral, CloudSigma, CloudStack, CloudStack3, Eucalyptus, GoGrid, Google, IBM, Joyent, Nimbula, OpenStack, Other, Rackspace, ServerExpress, Terremark, VMware  }

    static private final Cloud cloud;
    static private String environment;
    static private final String metaData;
    static private final String userData;
    static private final String endpoint;
    static private long handshakeRetryMinutes;
    static private final String provisioningProxy;

    static public Cloud getCloud() {
        return cloud;
    }

    static public String getEndpoint() {
        return endpoint;
    }
    
    static public String getUserData() {
        return userData;
    }
    
    static public String getMetaData() {
        return metaData;
    }
    
    static public long getHandshakeRetryMinutes() {
        return handshakeRetryMinutes;
    }

    static {
        String locUserData = "http://169.254.169.254/1.0/meta-data";
        String locMetaData = null;
        Cloud  locCloud = Cloud.Amazon;
        String locEndpoint = null;
        String locEnvironment = null;
        String locProvisioningProxy = null;
        String handshakeRetryMinutesStr = "5";
        boolean staging = false;

        try( InputStream cfgStream = AgentServiceFactory.class.getResourceAsStream("/garlalin-webservices.cfg") ) {
            Properties p = new Properties();
            p.load(cfgStream);

            String c = p.getProperty("cloud", locCloud.name());
            locCloud = Cloud.valueOf(c);
            c = p.getProperty("staging", String.valueOf(staging));
            staging = (c.equalsIgnoreCase("true") || c.equalsIgnoreCase("yes") || c.equalsIgnoreCase("y"));
            locEnvironment = p.getProperty("environment");
            if (locEnvironment != null && !locEnvironment.equals("production") && !locEnvironment.equals("staging") && !locEnvironment.equals("testing") && !locEnvironment.equals("development") ) {
                locEnvironment = null;
            }
            locUserData = p.getProperty("userData", "http://169.254.169.254/1.0/meta-data");
            locMetaData = p.getProperty("metaData");
            locEndpoint = p.getProperty("endpoint", "https://ec2.us-east-1.amazonaws.com,https://ec2.us-west-1.amazonaws.com,https://ec2.us-west-2.amazonaws.com,https://ec2.eu-west-1.amazonaws.com,https://ec2.ap-southeast-1.amazonaws.com,https://ec2.ap-northeast-1.amazonaws.com");

            locProvisioningProxy = "provisioning.example:3302";
            if (locEnvironment != null || staging ) {
               if( staging || locEnvironment.equalsIgnoreCase("staging"))
                  locProvisioningProxy = "stage.provisioning.example:3302";
               else if( locEnvironment.equalsIgnoreCase("testing"))
                  locProvisioningProxy = "test.provisioning.example:3302";
               else if( locEnvironment.equalsIgnoreCase("development"))
                  locProvisioningProxy = "dev.provisioning.example:3302";
            }

            handshakeRetryMinutesStr = p.getProperty("handshakeRetryMinutes", "5");
            locProvisioningProxy = p.getProperty("provisioningProxy", locProvisioningProxy);
            System.out.println("Provisioning server location set to: " +  locProvisioningProxy );
        }
        catch( Throwable t ) {
           t.printStackTrace();
        }
        
        // Parse the delay between handshake retries setting for corrupt/invalid entries
        try {
            if (handshakeRetryMinutesStr != null) {
                handshakeRetryMinutes = Long.parseLong(handshakeRetryMinutesStr);
            }
            if (handshakeRetryMinutes < 1)
            	handshakeRetryMinutes = 1;
        }
        catch (NumberFormatException nfe) {
            System.out.println("Invalid entry found in garlalin-webservices.cfg for handshakeRetryMinutes: " + handshakeRetryMinutesStr);
            handshakeRetryMinutes = 5;
            System.out.println("Using default of " + handshakeRetryMinutes + " minutes.");
        }
        
        userData = locUserData;
        metaData = locMetaData;

        cloud = locCloud;
        provisioningProxy = locProvisioningProxy;
        if (locEnvironment != null)
            environment = locEnvironment;
        else if (staging)
            environment = "staging";
        else
            environment = "production";
        endpoint = locEndpoint;
    }
    
    private SecureRandom random;
    
    private AgentServiceFactory() {
        this.random = new SecureRandom();
    }
    
    /**
     * Encrypts the specified data using the specified key. 
     * @param encryptionKey the raw encryption material as a byte array
     * @param token the API token for the account and user executing the action
     * @param timeStamp the time at which the API token was encrypted
     * @param data any additional data that will be included in the encrypted format
     * @return the encrypted data
     * @throws EncryptionException encryption could not be performed
     */
    public byte[] encryptForAgent(byte[] encryptionKey, String token, Date timeStamp, String ... data) throws EncryptionException {
        return encryptForAgent(encryptionKey, token, getDateString(timeStamp), data); 
    }
    
    /**
     * Encrypts the specified data using the specified key. 
     * @param encryptionKey the raw encryption material as a byte array
     * @param token the API token for the account and user executing the action
     * @param timeStamp the formatted time at which the API token was encrypted
     * @param data any additional data that will be included in the encrypted format
     * @return the encrypted data
     * @throws EncryptionException encryption could not be performed
     */
    public byte[] encryptForAgent(byte[] encryptionKey, String token, String timeStamp, String ... data) throws EncryptionException {
        try {
            StringBuilder encryptionFormat = new StringBuilder();
            
            encryptionFormat.append(token);
            encryptionFormat.append(":");
            encryptionFormat.append(timeStamp);
            if( data != null ) { 
              for( String str : data ) {
            	if( str == null ) {
                  encryptionFormat.append(":");
            	  encryptionFormat.append("");
            	} else {   
                  encryptionFormat.append(":");
                  encryptionFormat.append(str);
            	}
              }
            }
            
            return encryptForAgent(encryptionKey, encryptionFormat.toString().getBytes("utf-8"));
        }
        catch( UnsupportedEncodingException e ) {
            throw new EncryptionException(e);
        }
    }
    
    /**
     * Encrypts the raw data with the specified encryption material. This method overwrites the data with random bytes afterwards. 
     * @param encryptionKey the raw encryption material as a byte array
     * @param cleartext the raw cleartext data to be encrypted
     * @return the data encrypted using the given key
     * @throws EncryptionException encryption could not be performed
     */
    public byte[] encryptForAgent(byte[] encryptionKey, byte[] cleartext) throws EncryptionException {
        try {
            SecretKeySpec spec = new SecretKeySpec(encryptionKey, "AES");
            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(Cipher.ENCRYPT_MODE, spec);
            return cipher.doFinal(cleartext);            
        }
        catch( Exception e ) {
            e.printStackTrace();
            throw new EncryptionException(e);
        }
        finally {
            random.nextBytes(cleartext); // overwrite the cleartext with random bytes
        }
    }
    
    /**
     * @param date the date to format
     * @return the date as an ISO-like timestamp with milliseconds and zone offset
     */
    public String getDateString(Date date) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        return fmt.format(date);
    }
    
    public HandshakeService getHandshakeService() {
        BusFactory bf = BusFactory.newInstance("org.apache.cxf.bus.CXFBusFactory");
        String serviceUrl;

        if (provisioningProxy != null)
           serviceUrl = "https://" + provisioningProxy + "/HandshakeService";
        else
           serviceUrl = "https://provisioning.example:3302/HandshakeService";

        JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
        HandshakeService client;
        factory.setBus(bf.createBus());
        factory.setServiceClass(HandshakeService.class);
        factory.setAddress(serviceUrl);
        client = (HandshakeService)factory.create();

        Client c = ClientProxy.getClient(client);
        HTTPConduit http = (HTTPConduit) c.getConduit();
        HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
        httpClientPolicy.setConnectionTimeout(36000); // connection timeout
        httpClientPolicy.setAllowChunking(false);     // disable chunking
        TLSClientParameters tlsClientParameters = new TLSClientParameters();
        if( AgentServiceFactory.environment.equalsIgnoreCase("staging"))
        {
          tlsClientParameters.setDisableCNCheck(true);
          tlsClientParameters.setTrustManagers(trustManagers);
        }
        http.setTlsClientParameters(tlsClientParameters);
        http.setClient(httpClientPolicy);

        return client;
    }
    
    /**
     * Provides an instance of the agent service at the given IP address.
     * This method will always return an HTTPS client to the specified IP-address-based endpoint.
     * @param ipAddress the IP address of the agent
     * @return an instance of the agent service established in the agent
     */
    public AgentService getAgentService(String ipAddress) {
        BusFactory bf = BusFactory.newInstance("org.apache.cxf.bus.CXFBusFactory");
        String serviceUrl = "https://" + ipAddress + ":2003/agentService";
        JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
        AgentService client;

        factory.setBus(bf.createBus());
        factory.setServiceClass(AgentService.class);
        factory.setAddress(serviceUrl);
        client = (AgentService)factory.create();

        Client c = ClientProxy.getClient(client);
        HTTPConduit http = (HTTPConduit) c.getConduit();
        HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
        httpClientPolicy.setConnectionTimeout(600000); // 10 minutes for connection timeout
        httpClientPolicy.setReceiveTimeout(60000); // waits a maximum of 60 seconds for data on the wire from the server
        httpClientPolicy.setAllowChunking(false);

        // Turn off CN check
        TLSClientParameters tlsClientParameters = new TLSClientParameters();
        tlsClientParameters.setDisableCNCheck(true);

        // Accept any certificate, including self-signed ones
        tlsClientParameters.setTrustManagers(trustManagers);
        http.setTlsClientParameters(tlsClientParameters);
        http.setClient(httpClientPolicy);
        return client;
    }    
}
