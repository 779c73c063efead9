package com.garlalin.agent.ws;

import com.garlalin.agent.api.AgentData;
import com.garlalin.agent.api.AgentException;
import com.garlalin.agent.api.AgentSecurityException;
import com.garlalin.agent.api.DeviceMapping;
import com.garlalin.util.EncryptionVersion;
import com.garlalin.util.JobDescription;

import javax.jws.Oneway;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService
@SOAPBinding
public interface AgentService {
    @Oneway abstract public void addUser(AgentToken token, long userId, String osId, String hashedPassword, String description, String realName, boolean superUser) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription backupDataSource(AgentToken token, String installId, String endpoint, String bucket, long retention, byte[] accessKey, byte[] secretKey, EncryptionVersion version, byte[] encryptionCredential, byte[] signature, byte[] metadata) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription backupDataSourceWithOffsite(AgentToken token, String installId, String endpoint, String bucket, long retention, String offsiteBucket, byte[] keyToken, byte[] offsiteToken, long retries, String userId, byte[] userKey, byte[] systemSignature, EncryptionVersion encryptionVersion, byte[] serverId, byte[] signature, byte[] metadata) throws AgentException, AgentSecurityException;
    
    /**
     * backupDataSource13 is its own operation with its own parameter list. It carries keys as
     * EncryptedKeys where backupDataSource uses byte arrays. Both stay callable, so changing one
     * leaves the other untouched.
     */
    abstract public JobDescription backupDataSource13(AgentToken token, String installId, String endpoint, String bucket, byte[] secret, EncryptionVersion version, EncryptedKeys accessKey, String cipherCheck, String keyToken, String userId, String loggingEndpoint, EncryptedKeys encryptionCredential, String offsiteEndpoint, String offsiteBucket, String eventId, EncryptedKeys signature, String cipherCheck2, String timestamp, String loggingBucket, String userPrefix, EncryptedKeys metadata, String sysPrefix, String serviceId, String dataSourceId, EncryptedKeys extraData) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription backupService(AgentToken token, String endpoint, String bucket, long retention, byte[] accessKey, byte[] secretKey, EncryptionVersion version, byte[] encryptionCredential, byte[] signature) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription backupServiceWithOffsite(AgentToken token, String endpoint, String bucket, long retention, String offsiteBucket, byte[] keyToken, byte[] offsiteToken, long retries, String userId, byte[] ownerId, byte[] systemSignature, EncryptionVersion encryptionVersion, byte[] serverId, byte[] signature) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription backupService13(AgentToken token, String endpoint, String bucket, EncryptionVersion version, EncryptedKeys accessKey, String cipherCheck, String keyToken, String userId, String loggingEndpoint, EncryptedKeys encryptionCredential, String offsiteEndpoint, String offsiteBucket, String eventId, EncryptedKeys signature, String cipherCheck2, String timestamp, String loggingBucket, String userId2, EncryptedKeys metadata, String sysPrefix, String serviceId, String dataSourceId, EncryptedKeys extraData) throws AgentException, AgentSecurityException;
    
    /**
     * configureServer, configureServer15, configureServer16 and configureServer17 are four
     * distinct operations. A change to one leaves the others' wire format as it is.
     */
    abstract public JobDescription configureServer(AgentToken token, String installId, byte[] keyToken, String endpoint, byte[] version, byte[] revocationToken) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription configureServer15(AgentToken token, String userName, String hashedPassword, byte[] keyToken, String version, byte[] revocationToken, byte[] email) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription configureServer16(AgentToken token, String userName, String hashedPassword, byte[] uniqueId, String version, byte[] publicKey, byte[] privateKey, String[] masterNames, String[] masterFingerprints, String masterKey, String dataSourceToken, String dataSourceCredential, String serverAccessCredential, EncryptedKeys serverId) throws AgentException, AgentSecurityException;
    
    /**
     * This one has both a String version and a byte[] version1, and its argument order differs
     * from configureServer16. Argument lists cannot be reused between them.
     */
    abstract public JobDescription configureServer17(AgentToken token, String userName, String hashedPassword, String version, byte[] uniqueId, byte[] publicKey, String masterKey, byte[] privateKey, String[] masterNames, String[] masterFingerprints, String dataSourceToken, byte[] version1, String save, String rename, String duplicate, String rebootType, EncryptedKeys serverId) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription configureService(AgentToken token, long sequence, String endpoint, String bucket, byte[] keyToken) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription configureServiceWithSSL(AgentToken token, long sequence, String endpoint, String bucket, byte[] keyToken, String certificate, String credential, byte[] arrayToken, String crl) throws AgentException, AgentSecurityException;
    
    abstract public AgentData getAgentData(AgentToken token) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription getJobDescription(AgentToken token, long sequence) throws AgentException, AgentSecurityException;
    
    abstract public String getPrivateIpAddress(AgentToken token) throws AgentException, AgentSecurityException;
    
    abstract public String[] getServiceStates(AgentToken token) throws AgentException, AgentSecurityException;
    
    @Oneway abstract public void grantDatabaseAccess(AgentToken token, long sequence, String host, String dataSource, boolean exportable, boolean secure, byte[] token1) throws AgentException, AgentSecurityException;
    
    /**
     * heartbeat is the only operation that takes no AgentToken and declares no exceptions.
     */
    abstract public String heartbeat();
    
    abstract public JobDescription imageServer(AgentToken token, long serverId, long backupId, String endpoint, String bucket, String privateIp, String publicIp, byte[] apiToken, byte[] name, byte[] ipData, byte[] host) throws AgentException, AgentSecurityException;
    
    @Oneway abstract public void initialize(AgentToken token, long serverId, long dataSourceId, String userName, String hashedPassword, String privateIp, String publicIp, String hostname, byte[] description) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription installDataSource(AgentToken token, long sequence, String endpoint, String bucket, String path, long size, byte[] accessKey, byte[] secretKey, EncryptionVersion version, byte[] encryptionCredential, byte[] signature, byte[] metadata) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription installDataSource13(AgentToken token, long sequence, String endpoint, byte[] secret, String cipherCheck, String keyToken, boolean enabled, EncryptionVersion version, EncryptedKeys accessKey, String cipherCheck2, String keyToken2, String userId, String loggingEndpoint, EncryptedKeys encryptionCredential, String offsiteEndpoint, String offsiteBucket, String eventId, EncryptedKeys signature) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription installService(AgentToken token, long sequence, String endpoint, long size, String path, byte[] accessKey, byte[] secretKey, EncryptionVersion version, byte[] encryptionCredential, byte[] signature, String serviceId, String dataSourceId) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription installService13(AgentToken token, long sequence, String endpoint, String bucket, String keyToken, String userId, boolean enabled, EncryptionVersion version, EncryptedKeys accessKey, String cipherCheck, String keyToken2, String userId2, String loggingEndpoint, EncryptedKeys encryptionCredential, String offsiteEndpoint2, String offsiteBucket2, String eventId, EncryptedKeys signature) throws AgentException, AgentSecurityException;
    
    abstract public DeviceMapping[] listDevices(AgentToken token) throws AgentException, AgentSecurityException;
    
    /**
     * lock and unlock are both one-way, so the call itself never reports whether locking
     * succeeded.
     */
    @Oneway abstract public void lock(AgentToken token, long sequence) throws AgentException, AgentSecurityException;
    
    /**
     * Java keeps varargs last. On the wire snapshot is an array, so adding a parameter after it is
     * impossible without changing the type.
     */
    abstract public JobDescription mountVolume(AgentToken token, boolean enabled, String userId, String ipPort, byte[] signature, String function, String... snapshot) throws AgentException, AgentSecurityException;
    
    @Oneway abstract public void removeUser(AgentToken token, String osId) throws AgentException, AgentSecurityException;
    
    @Oneway abstract public void rename(AgentToken token, String name) throws AgentException, AgentSecurityException;
    
    @Oneway abstract public void revokeDatabaseAccess(AgentToken token, String host, byte[] signature) throws AgentException, AgentSecurityException;
    
    /**
     * options is varargs and carries every value after userId.
     */
    @Oneway abstract public void startProxy(AgentToken token, long sequence, String port, String endpoint, int timeout, byte[] signature, byte[] encryptedKey, String userId, String... options) throws AgentException, AgentSecurityException;
    
    /**
     * startService returns an int, while stopService is one-way. Only starting reports a result to
     * the caller.
     */
    abstract public int startService(AgentToken token, long sequence, String host) throws AgentException, AgentSecurityException;
    
    /**
     * ids is varargs and becomes an array on the wire.
     */
    abstract public String[] startServices(AgentToken token, String ...ids) throws AgentException, AgentSecurityException;
    
    @Oneway abstract public void stopProxy(AgentToken token, String port) throws AgentException, AgentSecurityException;
    
    @Oneway abstract public void stopService(AgentToken token, long sequence, String host) throws AgentException, AgentSecurityException;
    
    /**
     * One-way: the caller does not wait to see whether immediate was honoured.
     */
    @Oneway abstract public void terminate(AgentToken token, boolean immediate) throws AgentException, AgentSecurityException;
    
    @Oneway abstract public void unlock(AgentToken token) throws AgentException, AgentSecurityException;
    
    @Oneway abstract public void unmount(AgentToken token, String toWhere) throws AgentException, AgentSecurityException;
}
