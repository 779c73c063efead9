/*
 * Declares the agent's SOAP web service contract. Each method is one remote operation for managing
 * users, services, data sources, backups, images, volumes, proxies and server locking. Every
 * operation except heartbeat takes an AgentToken first and declares AgentException and
 * AgentSecurityException. Every void method is marked @Oneway, so the caller gets no reply. Of the
 * 26 operations that return a value, 19 return a JobDescription, and getJobDescription looks one
 * up by a job id. AgentToken and EncryptedKeys are used without an import, so they resolve in this
 * same package.
 */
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
    /**
     * Because addUser is one-way, the caller learns nothing about whether the user was added. The
     * user is given by customerId together with userId.
     */
    @Oneway abstract public void addUser(AgentToken token, long customerId, String userId, String firstName, String lastName, String authentication, boolean administrator) throws AgentException, AgentSecurityException;
    
    /**
     * Keys come as raw byte arrays: one access and secret pair for a single cloud id, with no
     * region. backupDataSourceWithOffsite takes two such pairs, primary and secondary, and each
     * pair comes with its own cloud id and region id.
     */
    abstract public JobDescription backupDataSource(AgentToken token, String serviceId, String dataSourceName, String toBackupDirectory, long inCloudId, byte[] cloudAccessKey, byte[] cloudSecretKey, EncryptionVersion encryptionVersion, byte[] encryptionPublicKey, byte[] encryptionPrivateKey, byte[] configuration) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription backupDataSourceWithOffsite(AgentToken token, String serviceId, String dataSourceName, String toBackupDirectory, long primaryCloudId, String primaryRegionId, byte[] primaryApiKey, byte[] primarySecretKey, long secondaryCloudId, String secondaryRegionId, byte[] secondaryApiKey, byte[] secondarySecretKey, EncryptionVersion encryptionVersion, byte[] encryptionPublicKey, byte[] encryptionPrivateKey, byte[] configuration) throws AgentException, AgentSecurityException;
    
    /**
     * backupDataSource13 is its own operation with its own parameter list. It carries keys as
     * EncryptedKeys where backupDataSource uses byte arrays. Both stay callable, so changing one
     * leaves the other untouched.
     */
    abstract public JobDescription backupDataSource13(AgentToken token, String serviceId, String dataSourceName, String dsImageDirectory, byte[] configuration, EncryptionVersion encryptionVersion, EncryptedKeys encryptionKeys, String providerRegionId, String apiDelegate, String apiEndpoint, String apiAccount, EncryptedKeys apiKeys, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys, String drRegionId, String drApiDelegate, String drApiEndpoint, String drApiAccount, EncryptedKeys drApiKeys, String drStorageDelegate, String drStorageEndpoint, String drStorageAccount, EncryptedKeys drStorageKeys) throws AgentException, AgentSecurityException;
    
    /**
     * backupService has the same key parameters as backupDataSource. It drops dataSourceName and
     * the trailing configuration array.
     */
    abstract public JobDescription backupService(AgentToken token, String serviceId, String toBackupDirectory, long inCloudId, byte[] cloudAccessKey, byte[] cloudSecretKey, EncryptionVersion encryptionVersion, byte[] encryptionPublicKey, byte[] encryptionPrivateKey) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription backupServiceWithOffsite(AgentToken token, String serviceId, String toBackupDirectory, long primaryCloudId, String primaryRegionId, byte[] primaryApiKey, byte[] primarySecretKey, long secondaryCloudId, String secondaryRegionId, byte[] secondaryApiKey, byte[] secondarySecretKey, EncryptionVersion encryptionVersion, byte[] encryptionPublicKey, byte[] encryptionPrivateKey) throws AgentException, AgentSecurityException;
    
    /**
     * backupService13 matches backupDataSource13 without dataSourceName and configuration.
     * Credentials are split into separate sets for API, storage, dr API and dr storage. Each set
     * has a delegate, an endpoint, an account and EncryptedKeys, in that order.
     */
    abstract public JobDescription backupService13(AgentToken token, String serviceId, String dsImageDirectory, EncryptionVersion encryptionVersion, EncryptedKeys encryptionKeys, String providerRegionId, String apiDelegate, String apiEndpoint, String apiAccount, EncryptedKeys apiKeys, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys, String drRegionId, String drApiDelegate, String drApiEndpoint, String drApiAccount, EncryptedKeys drApiKeys, String drStorageDelegate, String drStorageEndpoint, String drStorageAccount, EncryptedKeys drStorageKeys) throws AgentException, AgentSecurityException;
    
    /**
     * configureServer, configureServer15, configureServer16 and configureServer17 are four
     * distinct operations. A change to one leaves the others' wire format as it is.
     */
    abstract public JobDescription configureServer(AgentToken token, String configType, byte[] encryptedConfigToken, String authId, byte[] encryptedAuthSecret, byte[] encryptedConfigurationData) throws AgentException, AgentSecurityException;
    
    /**
     * configureServer15 is configureServer with an endpoint String inserted after configType.
     * Every later argument moves one place to the right.
     */
    abstract public JobDescription configureServer15(AgentToken token, String configType, String endpoint, byte[] encryptedConfigToken, String authId, byte[] encryptedAuthSecret, byte[] encryptedConfigurationData) throws AgentException, AgentSecurityException;
    
    /**
     * configureServer16 calls the endpoint cfgMgmtEndpoint and appends script and personality file
     * arrays. It also appends a region id and one storage credential set that uses EncryptedKeys.
     */
    abstract public JobDescription configureServer16(AgentToken token, String configType, String cfgMgmtEndpoint, byte[] encryptedConfigToken, String authId, byte[] encryptedAuthSecret, byte[] encryptedConfigurationData, String[] scriptFiles, String[] personalityFiles, String providerRegionId, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys) throws AgentException, AgentSecurityException;
    
    /**
     * Its argument order differs from configureServer16. Argument lists cannot be reused between
     * them.
     */
    abstract public JobDescription configureServer17(AgentToken token, String configType, String cfgMgmtEndpoint, String configClientName, byte[] encryptedConfigCert, byte[] encryptedConfigKey, String authId, byte[] encryptedAuthSecret, String[] scriptFiles, String[] runListIds, String environmentId, byte[] parameterList, String providerRegionId, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys) throws AgentException, AgentSecurityException;
    
    /**
     * configureService identifies its target by forCustomerId and serviceId and passes the
     * configuration as a byte array.
     */
    abstract public JobDescription configureService(AgentToken token, long forCustomerId, String serviceId, String runAsUser, byte[] configurationData) throws AgentException, AgentSecurityException;
    
    /**
     * Takes the same first five parameters as configureService, then adds an address and
     * certificate material. Only sslPrivate is a byte array; the public certificate and the chain
     * are Strings.
     */
    abstract public JobDescription configureServiceWithSSL(AgentToken token, long forCustomerId, String serviceId, String runAsUser, byte[] configurationData, String address, String sslPublic, byte[] sslPrivate, String sslChain) throws AgentException, AgentSecurityException;
    
    abstract public AgentData getAgentData(AgentToken token) throws AgentException, AgentSecurityException;
    
    /**
     * Takes a job id as a long and returns the matching JobDescription, which is the same type the
     * job-starting operations return.
     */
    abstract public JobDescription getJobDescription(AgentToken token, long jobId) throws AgentException, AgentSecurityException;
    
    abstract public String getPrivateIpAddress(AgentToken token) throws AgentException, AgentSecurityException;
    
    abstract public String[] getServiceStates(AgentToken token) throws AgentException, AgentSecurityException;
    
    /**
     * grantDatabaseAccess sets read and write access with two separate flags. Its counterpart
     * revokeDatabaseAccess takes neither a customerId nor a dataSource, only a serviceId and
     * configuration data.
     */
    @Oneway abstract public void grantDatabaseAccess(AgentToken token, long customerId, String serviceId, String dataSource, boolean withReadAccess, boolean withWriteAccess, byte[] configuration) throws AgentException, AgentSecurityException;
    
    /**
     * heartbeat is the only operation that takes no AgentToken and declares no exceptions.
     */
    abstract public String heartbeat();
    
    /**
     * imageServer returns a JobDescription, while initialize below is one-way. Storage credentials
     * here include a certificate and a private key alongside the access and secret keys.
     */
    abstract public JobDescription imageServer(AgentToken token, long customerId, long serverId, String accountNumber, String imageDirectory, String imageName, String type, byte[] cloudAccessKey, byte[] cloudSecretKey, byte[] storageCertificate, byte[] storagePrivateKey) throws AgentException, AgentSecurityException;
    
    /**
     * initialize carries the server's placement (cloud id, region, zone) and its identity. It also
     * passes an ephemeral file system name and that file system's key as bytes. Being one-way, it
     * reports no outcome.
     */
    @Oneway abstract public void initialize(AgentToken token, long cloudId, long customerId, String regionId, String zoneId, String serverId, String serverName, String ephemeralFileSystem, byte[] ephemeralFsKey) throws AgentException, AgentSecurityException;
    
    /**
     * installDataSource and installDataSource13 differ the same way the backup pairs do. The older
     * form takes one cloud id and raw key arrays. The 13 form takes API and storage credential
     * sets with EncryptedKeys and adds a multiPartImage flag.
     */
    abstract public JobDescription installDataSource(AgentToken token, long forCustomerId, String intoServiceId, String fromImageDirectory, String fromDataSourceImage, long fromCloudId, byte[] usingAccessKey, byte[] withSecretKey, EncryptionVersion encryption, byte[] encryptedWithStorageKey, byte[] basedOnPrivateStorageKey, byte[] havingConfiguration) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription installDataSource13(AgentToken token, long customerId, String serviceId, byte[] configuration, String dsImageDirectory, String dsImageFile, boolean multiPartImage, EncryptionVersion encryptionVersion, EncryptedKeys encryptionKeys, String providerRegionId, String apiDelegate, String apiEndpoint, String apiAccount, EncryptedKeys apiKeys, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys) throws AgentException, AgentSecurityException;
    
    /**
     * installService uses the older form: a single cloud id and raw byte-array keys.
     * installService13 switches to credential sets and, like installDataSource13, adds
     * multiPartImage.
     */
    abstract public JobDescription installService(AgentToken token, long customerId, String serviceId, long fromCloudId, String runAsUser, byte[] storageAccessKey, byte[] storageSecretKey, EncryptionVersion encryption, byte[] encryptionPublicKey, byte[] encryptionPrivateKey, String serviceImageDirectory, String serviceImageFile) throws AgentException, AgentSecurityException;
    
    abstract public JobDescription installService13(AgentToken token, long customerId, String serviceId, String runAsUser, String serviceImageDirectory, String serviceImageFile, boolean multiPartImage, EncryptionVersion encryptionVer, EncryptedKeys encryptionKeys, String providerRegionId, String apiDelegate, String apiEndpoint, String apiAccount, EncryptedKeys apiKeys, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys) throws AgentException, AgentSecurityException;
    
    abstract public DeviceMapping[] listDevices(AgentToken token) throws AgentException, AgentSecurityException;
    
    /**
     * lock and unlock are both one-way, so the call itself never reports whether locking
     * succeeded.
     */
    @Oneway abstract public void lock(AgentToken token, long timeout) throws AgentException, AgentSecurityException;
    
    /**
     * Java keeps varargs last. On the wire devices is an array, so adding a parameter after it is
     * impossible without changing the type.
     */
    abstract public JobDescription mountVolume(AgentToken token, boolean formatVolume, String fileSystem, String raidLevel, byte[] encryptionKey, String mountPoint, String... devices) throws AgentException, AgentSecurityException;
    
    /**
     * removeUser identifies the user by userId alone, while addUser also requires a customerId.
     */
    @Oneway abstract public void removeUser(AgentToken token, String userId) throws AgentException, AgentSecurityException;
    
    /**
     * rename changes the server name that initialize supplied. It is one-way, so the new name is
     * not echoed back.
     */
    @Oneway abstract public void rename(AgentToken token, String serverName) throws AgentException, AgentSecurityException;
    
    @Oneway abstract public void revokeDatabaseAccess(AgentToken token, String serviceId, byte[] configurationData) throws AgentException, AgentSecurityException;
    
    /**
     * dnsNames is varargs and carries every value after sslChain.
     */
    @Oneway abstract public void startProxy(AgentToken token, long customerId, String toServiceId, String onServiceIp, int atServicePort, byte[] sslCert, byte[] sslKey, String sslChain, String... dnsNames) throws AgentException, AgentSecurityException;
    
    /**
     * startService returns an int, while stopService is one-way. Only starting reports a result to
     * the caller.
     */
    abstract public int startService(AgentToken token, long customerId, String serviceId) throws AgentException, AgentSecurityException;
    
    /**
     * serviceIds is varargs and becomes an array on the wire.
     */
    abstract public String[] startServices(AgentToken token, String... serviceIds) throws AgentException, AgentSecurityException;
    
    /**
     * stopProxy takes only an address. It does not take the service id or port that startProxy was
     * given.
     */
    @Oneway abstract public void stopProxy(AgentToken token, String address) throws AgentException, AgentSecurityException;
    
    /**
     * stopService takes the same customerId and serviceId pair as startService.
     */
    @Oneway abstract public void stopService(AgentToken token, long customerId, String serviceId) throws AgentException, AgentSecurityException;
    
    /**
     * One-way: the caller does not wait to see whether ignoreErrors was honoured.
     */
    @Oneway abstract public void terminate(AgentToken token, boolean ignoreErrors) throws AgentException, AgentSecurityException;
    
    /**
     * unlock carries nothing but the token, while lock also takes a timeout.
     */
    @Oneway abstract public void unlock(AgentToken token) throws AgentException, AgentSecurityException;
    
    /**
     * unmount names a single deviceId as a String, while mountVolume accepts several devices
     * through varargs.
     */
    @Oneway abstract public void unmount(AgentToken token, String deviceId) throws AgentException, AgentSecurityException;
}
