/*
 * Exposes the agent's web-service operations, passing each call through a fixed guard sequence
 * before handing it to the Agent singleton. Most operations first call waitForStart, which blocks
 * while the agent is starting and rejects the call when it is waiting, failed at startup, or
 * stopping. AgentSecurity then checks the token, in some calls together with a service ID and data
 * source name. Byte-array secrets and configuration are decrypted through AgentSecurity, and the
 * results go to the matching Agent method. Narrower entry points forward to their wider siblings
 * with fixed default values, and the configureServer family routes on the configuration type. The
 * class keeps no instance state; all shared state lives in the Agent, AgentSecurity and Job
 * singletons and statics.
 */
package com.garlalin.agent;

import com.garlalin.agent.api.AgentData;
import com.garlalin.agent.api.AgentException;
import com.garlalin.agent.api.AgentSecurityException;
import com.garlalin.agent.api.DeviceMapping;
import com.garlalin.agent.api.OperationalState;
import com.garlalin.agent.ws.AgentService;
import com.garlalin.agent.ws.AgentToken;
import com.garlalin.agent.ws.EncryptedKeys;
import com.garlalin.util.EncryptionVersion;
import com.garlalin.util.Job;
import com.garlalin.util.JobDescription;

import java.util.Arrays;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Operations follow the order wait, authorize, decrypt, delegate. The decrypt step overwrites the
 * incoming parameter, so the value reaching Agent is whatever AgentSecurity.decrypt returned.
 * Operations that skip waitForStart still answer while the agent is starting or stopping.
 */
public class AgentServiceImpl implements AgentService {
    /**
     * Shared by every instance; each public operation logs its entry at trace level before doing
     * any work.
     */
    static private final Logger logger = Logger.getLogger(AgentServiceImpl.class);

    /**
     * Adds a user for the given customer. No argument is decrypted here, so authentication reaches
     * Agent exactly as received.
     */
    public @Override void addUser(AgentToken token, long customerId, String userId, String firstName, String lastName, String authentication, boolean administrator) throws AgentException, AgentSecurityException {
        logger.trace("enter - addUser");

        // Runs before authorize, so during startup or shutdown the caller gets the state error
        // even when the token would also fail.
        waitForStart();
        AgentSecurity.getInstance().authorize(token);
        Agent.getAgent().addUser(customerId, userId, firstName, lastName, authentication, administrator);
    }

    public @Override JobDescription backupDataSource(AgentToken wsToken, String serviceId, String dataSourceName, String toBackupDirectory, long inCloudId, byte[] cloudAccessKey, byte[] cloudSecretKey, EncryptionVersion encryptionVersion, byte[] encryptionPublicKey, byte[] encryptionPrivateKey, byte[] configuration) throws AgentException, AgentSecurityException {
        logger.trace("enter - backupDataSource");

        // Forwards with primaryRegionId null, secondaryCloudId -1L, and null secondary region and
        // keys. The offsite method decrypts secondary keys only when secondaryCloudId > 0. Here -1
        // > 0 is false, so the null secondary keys pass through without any decrypt call.
        return backupDataSourceWithOffsite(wsToken, serviceId, dataSourceName, toBackupDirectory, inCloudId, null, cloudAccessKey, cloudSecretKey, -1L, null, null, null, encryptionVersion, encryptionPublicKey, encryptionPrivateKey, configuration);
    }

    public @Override JobDescription backupDataSourceWithOffsite(AgentToken wsToken, String serviceId, String dataSourceName, String toBackupDirectory, long primaryCloudId, String primaryRegionId, byte[] primaryApiKey, byte[] primarySecretKey, long secondaryCloudId, String secondaryRegionId, byte[] secondaryApiKey, byte[] secondarySecretKey, EncryptionVersion encryptionVersion, byte[] encryptionPublicKey, byte[] encryptionPrivateKey, byte[] configuration) throws AgentException, AgentSecurityException {
        logger.trace("enter - backupDataSourceWithOffsite");

        waitForStart();
        // The three-argument authorize receives the service and data source names along with the
        // token, unlike the token-only form used by the user and server calls.
        AgentSecurity.getInstance().authorize(wsToken, serviceId, dataSourceName);

        // Primary keys and configuration are decrypted without a null check, unlike the
        // null-guarded encryption keys below.
        primaryApiKey = AgentSecurity.getInstance().decrypt(primaryApiKey);
        primarySecretKey = AgentSecurity.getInstance().decrypt(primarySecretKey);
        // A positive secondaryCloudId selects a second destination. For zero or a negative value,
        // such as the -1L from backupDataSource, the secondary keys are left as received.
        if( secondaryCloudId > 0L ) {
            secondaryApiKey = AgentSecurity.getInstance().decrypt(secondaryApiKey);
            secondarySecretKey = AgentSecurity.getInstance().decrypt(secondarySecretKey);
        }
        // The encryption key pair is optional. A null key skips decryption and reaches Agent as
        // null.
        if( encryptionPublicKey != null ) {
            encryptionPublicKey = AgentSecurity.getInstance().decrypt(encryptionPublicKey);
        }
        if( encryptionPrivateKey != null ) {
            encryptionPrivateKey = AgentSecurity.getInstance().decrypt(encryptionPrivateKey);
        }
        configuration = AgentSecurity.getInstance().decrypt(configuration);
        return Agent.getAgent().backupDataSource(serviceId, dataSourceName, toBackupDirectory, primaryCloudId, primaryRegionId, primaryApiKey, primarySecretKey, secondaryCloudId, secondaryRegionId, secondaryApiKey, secondarySecretKey, encryptionVersion, encryptionPublicKey, encryptionPrivateKey, configuration);
    }



    /**
     * Only the configuration is decrypted here. The EncryptedKeys bundles for encryption, API,
     * storage and their dr counterparts go to Agent as received, after the wait and the
     * data-source-scoped authorize.
     */
    public @Override JobDescription backupDataSource13(AgentToken token, String serviceId, String dataSourceName, String dsImageDirectory, byte[] configuration, EncryptionVersion encryptionVersion, EncryptedKeys encryptionKeys, String providerRegionId, String apiDelegate, String apiEndpoint, String apiAccount, EncryptedKeys apiKeys, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys, String drRegionId, String drApiDelegate, String drApiEndpoint, String drApiAccount, EncryptedKeys drApiKeys, String drStorageDelegate, String drStorageEndpoint, String drStorageAccount, EncryptedKeys drStorageKeys) throws AgentException, AgentSecurityException {
        logger.trace("enter - backupDataSource13");
        waitForStart();
        AgentSecurity.getInstance().authorize(token, serviceId, dataSourceName);

        configuration = AgentSecurity.getInstance().decrypt(configuration);

        return Agent.getAgent().backupDataSource13(serviceId, dataSourceName, dsImageDirectory, configuration, encryptionVersion, encryptionKeys, providerRegionId, apiDelegate, apiEndpoint, apiAccount, apiKeys, storageDelegate, storageEndpoint, storageAccount, storageKeys, drRegionId, drApiDelegate, drApiEndpoint, drApiAccount, drApiKeys, drStorageDelegate, drStorageEndpoint, drStorageAccount, drStorageKeys);
    }



    public @Override JobDescription backupService(AgentToken wsToken, String serviceId, String toBackupDirectory, long inCloudId, byte[] cloudAccessKey, byte[] cloudSecretKey, EncryptionVersion encryptionVersion, byte[] encryptionPublicKey, byte[] encryptionPrivateKey) throws AgentException, AgentSecurityException {
        logger.trace("enter - backupService");

        // Uses the same defaults as backupDataSource: a null primary region, a -1L secondary
        // cloud, and null secondary region and keys. The secondary decrypt branch in
        // backupServiceWithOffsite is therefore skipped.
        return backupServiceWithOffsite(wsToken, serviceId, toBackupDirectory, inCloudId, null, cloudAccessKey, cloudSecretKey, -1L, null, null, null, encryptionVersion, encryptionPublicKey, encryptionPrivateKey);
    }

    public @Override JobDescription backupServiceWithOffsite(AgentToken wsToken, String serviceId, String toBackupDirectory, long primaryCloudId, String primaryRegionId, byte[] primaryApiKey, byte[] primarySecretKey, long secondaryCloudId, String secondaryRegionId, byte[] secondaryApiKey, byte[] secondarySecretKey, EncryptionVersion encryptionVersion, byte[] encryptionPublicKey, byte[] encryptionPrivateKey) throws AgentException, AgentSecurityException {
        logger.trace("enter - backupServiceWithOffsite");

        waitForStart();
        // The two-argument authorize receives only the service ID; this backup path has no data
        // source.
        AgentSecurity.getInstance().authorize(wsToken, serviceId);
        primaryApiKey = AgentSecurity.getInstance().decrypt(primaryApiKey);
        primarySecretKey = AgentSecurity.getInstance().decrypt(primarySecretKey);
        // Same rule as the data-source backup: secondary keys are decrypted only for a positive
        // secondaryCloudId.
        if( secondaryCloudId > 0L ) {
            secondaryApiKey = AgentSecurity.getInstance().decrypt(secondaryApiKey);
            secondarySecretKey = AgentSecurity.getInstance().decrypt(secondarySecretKey);
        }
        if( encryptionPublicKey != null ) {
            encryptionPublicKey = AgentSecurity.getInstance().decrypt(encryptionPublicKey);
        }
        if( encryptionPrivateKey != null ) {
            encryptionPrivateKey = AgentSecurity.getInstance().decrypt(encryptionPrivateKey);
        }
        // Unlike backupDataSource, no configuration bytes are taken or passed on this path.
        return Agent.getAgent().backupService(serviceId, toBackupDirectory, primaryCloudId, primaryRegionId, primaryApiKey, primarySecretKey, secondaryCloudId, secondaryRegionId, secondaryApiKey, secondarySecretKey, encryptionVersion, encryptionPublicKey, encryptionPrivateKey);
    }



    /**
     * Decrypts nothing. Every EncryptedKeys argument is forwarded as received once the wait and
     * the service-scoped authorize have passed.
     */
    public @Override JobDescription backupService13(AgentToken token, String serviceId, String dsImageDirectory, EncryptionVersion encryptionVersion, EncryptedKeys encryptionKeys, String providerRegionId, String apiDelegate, String apiEndpoint, String apiAccount, EncryptedKeys apiKeys, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys, String drRegionId, String drApiDelegate, String drApiEndpoint, String drApiAccount, EncryptedKeys drApiKeys, String drStorageDelegate, String drStorageEndpoint, String drStorageAccount, EncryptedKeys drStorageKeys) throws AgentException, AgentSecurityException {
        logger.trace("enter - backupService13");
        waitForStart();
        AgentSecurity.getInstance().authorize(token, serviceId);

        return Agent.getAgent().backupService13(serviceId, dsImageDirectory, encryptionVersion, encryptionKeys, providerRegionId, apiDelegate, apiEndpoint, apiAccount, apiKeys, storageDelegate, storageEndpoint, storageAccount, storageKeys, drRegionId, drApiDelegate, drApiEndpoint, drApiAccount, drApiKeys, drStorageDelegate, drStorageEndpoint, drStorageAccount, drStorageKeys);
    }



            /**
             * Runs without waitForStart, so it proceeds whatever the agent's current state. The
             * endpoint handed to Agent is null and runAsUser is always null.
             */
            public @Override JobDescription configureServer(AgentToken agentToken, String configType, byte[] encryptedConfigToken, String authId, byte[] encryptedAuthSecret, byte[] encryptedConfigurationData) throws AgentException, AgentSecurityException {
                logger.trace("enter - configureServer");
                System.out.println("enter - AgentServiceImpl.configureServer");

                AgentSecurity.getInstance().authorize(agentToken);

                String configToken = null;
                // Token and secret are optional. When present, their decrypted bytes become
                // Strings using the platform default charset; otherwise they stay null and reach
                // Agent as null.
                if (encryptedConfigToken != null) {
                    // Concatenating a byte array prints its type and identity hash, not its
                    // contents.
                    System.out.println("Encrypted config token:" + encryptedConfigToken.toString());
                    configToken = new String(AgentSecurity.getInstance().decrypt(encryptedConfigToken));
                }
                String authSecret = null;
                if (encryptedAuthSecret != null) {
                    System.out.println("Encrypted authSecret:" + encryptedAuthSecret.toString());
                    authSecret = new String(AgentSecurity.getInstance().decrypt(encryptedAuthSecret));
                }

                // The configuration data is decrypted without a null check, unlike the token and
                // secret above.
                byte[] configurationData = AgentSecurity.getInstance().decrypt(encryptedConfigurationData);
                String runAsUser = null;

                System.out.println("exit - AgentServiceImpl.configureServer");
                return Agent.getAgent().configureServer(runAsUser, configType, null /* endpoint */, configToken, authId, authSecret, configurationData);
            }

      /**
       * Same steps as configureServer, except the caller's endpoint is passed through instead of
       * null. Like the other configureServer overloads, it does not wait for startup.
       */
      public @Override JobDescription configureServer15(AgentToken agentToken, String configType, String endpoint, byte[] encryptedConfigToken, String authId, byte[] encryptedAuthSecret, byte[] encryptedConfigurationData) throws AgentException, AgentSecurityException {
                logger.trace("enter - configureServer15");

                AgentSecurity.getInstance().authorize(agentToken);

                String configToken = null;
                if (encryptedConfigToken != null) {
                    System.out.println("Encrypted config token:" + encryptedConfigToken.toString());
                    configToken = new String(AgentSecurity.getInstance().decrypt(encryptedConfigToken));
                }
                String authSecret = null;
                if (encryptedAuthSecret != null) {
                    System.out.println("Encrypted authSecret:" + encryptedAuthSecret.toString());
                    authSecret = new String(AgentSecurity.getInstance().decrypt(encryptedAuthSecret));
                }

                byte[] configurationData = AgentSecurity.getInstance().decrypt(encryptedConfigurationData);
                String runAsUser = null;

                return Agent.getAgent().configureServer(runAsUser, configType, endpoint, configToken, authId, authSecret, configurationData);
            }

    /**
     * Routes on configType, compared case-insensitively. The GARLALIN type takes only the script
     * files, personality files and storage details. Every other type goes to the generic
     * configureServer with the decrypted token, secret and data. A null configType throws
     * NullPointerException after authorization and decryption have already run.
     */
    @Override
    public JobDescription configureServer16(AgentToken agentToken,
                                            String configType,
                                            String cfgMgmtEndpoint,
                                            byte[] encryptedConfigToken,
                                            String authId,
                                            byte[] encryptedAuthSecret,
                                            byte[] encryptedConfigurationData,
                                            String[] scriptFiles,
                                            String[] personalityFiles,
                                            String providerRegionId,
                                            String storageDelegate,
                                            String storageEndpoint,
                                            String storageAccount,
                                            EncryptedKeys storageKeys) throws AgentException, AgentSecurityException {
        // Each argument that is not null is printed before authorization runs. Byte arrays appear
        // by identity, while the String arrays are expanded with Arrays.toString.
        logger.trace("enter - configureServer16");
        System.out.println("enter - configureServer16");
        if(agentToken != null) System.out.println("agentToken = " + agentToken);
        if(configType != null) System.out.println("configType = " + configType);
        if(cfgMgmtEndpoint != null) System.out.println("cfgMgmtEndpoint = " + cfgMgmtEndpoint);
        if(encryptedConfigToken != null) System.out.println("encryptedConfigToken = " + encryptedConfigToken);
        if(authId != null) System.out.println("authId = " + authId);
        if(encryptedAuthSecret != null) System.out.println("encryptedAuthSecret = " + encryptedAuthSecret);
        if(encryptedConfigurationData != null) System.out.println("encryptedConfigurationData = " + encryptedConfigurationData);
        if(scriptFiles != null) System.out.println("scriptFiles = " + Arrays.toString(scriptFiles));
        if(personalityFiles != null) System.out.println("personalityFiles = " + Arrays.toString(personalityFiles));
        if(providerRegionId != null) System.out.println("providerRegionId = " + providerRegionId);
        if(storageDelegate != null) System.out.println("storageDelegate = " + storageDelegate);
        if(storageEndpoint != null) System.out.println("storageEndpoint = " + storageEndpoint);
        if(storageAccount != null) System.out.println("storageAccount = " + storageAccount);
        if(storageKeys != null) System.out.println("storageKeys = " + storageKeys);

        AgentSecurity.getInstance().authorize(agentToken);

        String configToken = null;
        if (encryptedConfigToken != null) {
            System.out.println("Encrypted config token:" + encryptedConfigToken.toString());
            configToken = new String(AgentSecurity.getInstance().decrypt(encryptedConfigToken));
        }
        String authSecret = null;
        if (encryptedAuthSecret != null) {
            System.out.println("Encrypted authSecret:" + encryptedAuthSecret.toString());
            authSecret = new String(AgentSecurity.getInstance().decrypt(encryptedAuthSecret));
        }
        // Decrypted for every type, including when the GARLALIN branch is taken.
        byte[] configurationData = AgentSecurity.getInstance().decrypt(encryptedConfigurationData);
        String runAsUser = null;
        // The match uses equalsIgnoreCase, so values such as garlalin also take this branch. The
        // config token, auth secret, endpoint and decrypted configuration data are not passed on
        // this branch.
        if(configType.equalsIgnoreCase("GARLALIN")) {
            return Agent.getAgent().configureServerWithGarlalin(runAsUser, scriptFiles, personalityFiles,
                    providerRegionId, storageDelegate, storageEndpoint, storageAccount, storageKeys);
        }
        else {
            // Every configType other than GARLALIN, including an empty string, reaches the generic
            // configureServer.
            return Agent.getAgent().configureServer(runAsUser, configType, cfgMgmtEndpoint, configToken,
                    authId, authSecret, configurationData);
        }
    }

  /**
   * Routes configType case-insensitively to one of four Agent calls. GARLALIN gets the script
   * files. CHEF gets the client name, endpoint, auth credentials, run list and environment. PUPPET
   * gets the client name, endpoint and decrypted certificate and key. Any other type goes to the
   * generic configureServer. As in configureServer16, a null configType throws
   * NullPointerException only after authorization and decryption have run, and there is no
   * waitForStart.
   */
  @Override
  public JobDescription configureServer17(AgentToken agentToken,
                                          String configType,
                                          String cfgMgmtEndpoint,
                                          String configClientName,
                                          byte[] encryptedConfigCert,
                                          byte[] encryptedConfigKey,
                                          String authId,
                                          byte[] encryptedAuthSecret,
                                          String[] scriptFiles,
                                          String[] runListIds,
                                          String environmentId,
                                          byte[] parameterList,
                                          String providerRegionId,
                                          String storageDelegate,
                                          String storageEndpoint,
                                          String storageAccount,
                                          EncryptedKeys storageKeys) throws AgentException, AgentSecurityException {
    logger.trace("enter - configureServer17");
    System.out.println("enter - configureServer17");
    if(agentToken != null) System.out.println("agentToken = " + agentToken);
    if(configType != null) System.out.println("configType = " + configType);
    if(cfgMgmtEndpoint != null) System.out.println("cfgMgmtEndpoint = " + cfgMgmtEndpoint);
    if(configClientName != null) System.out.println("configClientName = " + configClientName);
    if(encryptedConfigCert != null) System.out.println("encryptedConfigCert = " + encryptedConfigCert);
    if(encryptedConfigKey != null) System.out.println("encryptedConfigKey = " + encryptedConfigKey);
    if(authId != null) System.out.println("authId = " + authId);
    if(encryptedAuthSecret != null) System.out.println("encryptedAuthSecret = " + encryptedAuthSecret);
    if(scriptFiles != null) System.out.println("scriptFiles = " + Arrays.toString(scriptFiles));
    if(runListIds != null) System.out.println("runListIds = " + Arrays.toString(runListIds));
    if(environmentId != null) System.out.println("environmentId = " + environmentId);
    if(parameterList != null) System.out.println("parameterList = " + parameterList);
    if(providerRegionId != null) System.out.println("providerRegionId = " + providerRegionId);
    if(storageDelegate != null) System.out.println("storageDelegate = " + storageDelegate);
    if(storageEndpoint != null) System.out.println("storageEndpoint = " + storageEndpoint);
    if(storageAccount != null) System.out.println("storageAccount = " + storageAccount);
    if(storageKeys != null) System.out.println("storageKeys = " + storageKeys);

    AgentSecurity.getInstance().authorize(agentToken);

    // Certificate and key stay as raw bytes rather than Strings. Each is decrypted only when not
    // null, so the PUPPET branch may receive null for either.
    byte[] configCert = null;
    if (encryptedConfigCert != null) {
      System.out.println("Encrypted config cert:" + encryptedConfigCert.toString());
      configCert = AgentSecurity.getInstance().decrypt(encryptedConfigCert);
    }
    byte[] configKey = null;
    if (encryptedConfigKey != null) {
      System.out.println("Encrypted config key:" + encryptedConfigKey.toString());
      configKey = AgentSecurity.getInstance().decrypt(encryptedConfigKey);
    }
    String authSecret = null;
    if (encryptedAuthSecret != null) {
      System.out.println("Encrypted authSecret:" + encryptedAuthSecret.toString());
      // The auth secret becomes a String using the platform default charset and is used by the
      // CHEF and generic branches.
      authSecret = new String(AgentSecurity.getInstance().decrypt(encryptedAuthSecret));
    }
    String runAsUser = null;
    if(configType.equalsIgnoreCase("GARLALIN")) {
      // This overload takes no personality files, so an empty array is passed where
      // configureServer16 passes the caller's list.
      return Agent.getAgent().configureServerWithGarlalin(runAsUser, scriptFiles, new String[0],
          providerRegionId, storageDelegate, storageEndpoint, storageAccount, storageKeys);
    }
    else if(configType.equalsIgnoreCase("CHEF")) {
      return Agent.getAgent().configureServerWithChef(runAsUser, configClientName, cfgMgmtEndpoint, authId,
          authSecret, runListIds, environmentId);
    }
    else if(configType.equalsIgnoreCase("PUPPET")) {
      return Agent.getAgent().configureServerWithPuppet(runAsUser, configClientName, cfgMgmtEndpoint, configCert, configKey);
    }
    else {
      // This overload has no encrypted token or configuration data, so the generic path receives
      // an empty token string and a zero-length byte array instead of null.
      return Agent.getAgent().configureServer(runAsUser, configType, cfgMgmtEndpoint, "", authId,
        authSecret, new byte[0]);
    }
  }

    /**
     * Forwards with a null address and all three SSL values null. The SSL decrypt branch in
     * configureServiceWithSSL is skipped because sslPrivate is null.
     */
    public @Override JobDescription configureService(AgentToken token, long forCustomerId, String serviceId, String runAsUser, byte[] configurationData) throws AgentException, AgentSecurityException {
        logger.trace("enter - configureService");

        return configureServiceWithSSL(token, forCustomerId, serviceId, runAsUser, configurationData, null, null, null, null);
    }

    public @Override JobDescription configureServiceWithSSL(AgentToken token, long forCustomerId, String serviceId, String runAsUser, byte[] configurationData, String address, String sslPublic, byte[] sslPrivate, String sslChain) throws AgentException, AgentSecurityException {
        logger.trace("enter - configureServiceWithSSL");

        waitForStart();
        AgentSecurity.getInstance().authorize(token);

        // The configuration data is decrypted without a null check.
        configurationData = AgentSecurity.getInstance().decrypt(configurationData);
        // Only sslPrivate is decrypted, and only when present. sslPublic and sslChain arrive as
        // Strings and are passed as received.
        if( sslPrivate != null ) {
            sslPrivate = AgentSecurity.getInstance().decrypt(sslPrivate);
        }
        return Agent.getAgent().configureService(forCustomerId, serviceId, runAsUser, configurationData, address, sslPublic, sslPrivate, sslChain);
    }

    /**
     * Never reports failure by exception. If authorize throws either exception type, a new
     * AgentData with server state CONFIGURATION_FAILURE is returned instead. There is no
     * waitForStart, so a starting agent still answers.
     */
    public @Override AgentData getAgentData(AgentToken token) {
        logger.trace("enter - getAgentData");

        try {
            AgentSecurity.getInstance().authorize(token);
        }
        catch( AgentSecurityException e ) {
            AgentData agentData = new AgentData();

            agentData.setServerState(OperationalState.CONFIGURATION_FAILURE);
            return agentData;
        }
        catch( AgentException e ) {
            AgentData agentData = new AgentData();

            agentData.setServerState(OperationalState.CONFIGURATION_FAILURE);
            return agentData;
        }
        return Agent.getAgent().getAgentData();
    }

    public @Override JobDescription getJobDescription(AgentToken token, long jobId) throws AgentException, AgentSecurityException {
        logger.trace("enter - getJobDescription");

        AgentSecurity.getInstance().authorize(token);
        // Looked up in Job directly rather than through Agent, and without waitForStart, so a job
        // can be polled in any agent state once the token is accepted.
        return Job.getJob(jobId);
    }

    public @Override String getPrivateIpAddress(AgentToken token) throws AgentException, AgentSecurityException {
        logger.trace("enter - getPrivateIpAddress");

        // Like getServiceStates, this only authorizes and reads from Agent, with no startup wait.
        AgentSecurity.getInstance().authorize(token);
        return Agent.getAgent().getPrivateIpAddress();
    }

    public @Override String[] getServiceStates(AgentToken token) throws AgentException, AgentSecurityException {
        logger.trace("enter - getServiceStates");

        AgentSecurity.getInstance().authorize(token);
        return Agent.getAgent().getServiceStates();
    }

    public @Override void grantDatabaseAccess(AgentToken token, long customerId, String serviceId, String dataSource, boolean withReadAccess, boolean withWriteAccess, byte[] configuration) throws AgentException, AgentSecurityException {
        logger.trace("enter - grantDatabaseAccess");

        waitForStart();
        AgentSecurity.getInstance().authorize(token);

        // The configuration is decrypted without a null check. The customer, service, data source
        // and access flags pass through as received.
        configuration = AgentSecurity.getInstance().decrypt(configuration);

        Agent.getAgent().grantDatabaseAccess(customerId, serviceId, dataSource, withReadAccess, withWriteAccess, configuration);
    }

    /**
     * Takes no token and skips both authorization and waitForStart. It returns the name of the
     * current Agent.State constant, for example STARTING while startup runs.
     */
    public @Override String heartbeat() {
        logger.trace("enter - heartbeat");

        return Agent.getAgent().getCurrentState().name();
    }

	public @Override JobDescription imageServer(AgentToken token, long customerId, long serverId, String accountNumber, String imageDirectory, String imageName, String type, byte[] cloudAccessKey, byte[] cloudSecretKey, byte[] storageCertificate, byte[] storagePrivateKey) throws AgentSecurityException, AgentException {
        logger.trace("enter - imageServer");
        waitForStart();
        AgentSecurity.getInstance().authorize(token);

        // All four cloud and storage credentials are decrypted unconditionally, with no null
        // checks.
        cloudAccessKey = AgentSecurity.getInstance().decrypt(cloudAccessKey);
        cloudSecretKey = AgentSecurity.getInstance().decrypt(cloudSecretKey);
        storageCertificate = AgentSecurity.getInstance().decrypt(storageCertificate);
        storagePrivateKey = AgentSecurity.getInstance().decrypt(storagePrivateKey);

		return Agent.getAgent().imageServer(customerId, serverId, accountNumber, imageDirectory, imageName, type, cloudAccessKey, cloudSecretKey, storageCertificate, storagePrivateKey);
	}

    /**
     * Runs without waitForStart. Any RuntimeException from authorization, decryption,
     * Agent.initialize or opening the appender is printed, logged and rethrown wrapped in
     * AgentException.
     */
    public @Override void initialize(AgentToken token, long cloudId, long customerId, String regionId, String zoneId, String serverId, String serverName, String ephemeralFileSystem, byte[] ephemeralFsKey) throws AgentException, AgentSecurityException {
        logger.trace("enter - initialize");
        System.out.println("Inside AgentServiceImpl.initialize()");
        try {
            System.out.println("Authorizing token");
            AgentSecurity.getInstance().authorize(token);

            // The file-system key is optional; a null key skips decryption.
            if( ephemeralFsKey != null ) {
                System.out.println("Decrypting ephemeralFsKey");
                ephemeralFsKey = AgentSecurity.getInstance().decrypt(ephemeralFsKey);
            }
            System.out.println("Calling Agent.getAgent().initialize.");
            System.out.println("cloudId = " + cloudId);
            System.out.println("customerId = " + customerId);
            System.out.println("regionId = " + regionId);
            System.out.println("zoneId = " + zoneId);
            System.out.println("serverId = " + serverId);
            System.out.println("serverName = " + serverName);
            System.out.println("ephemeralFileSystem = " + ephemeralFileSystem);
            System.out.println("ephemeralFsKey = " + ephemeralFsKey);
            Agent.getAgent().initialize(cloudId, customerId, regionId, zoneId, serverId, serverName, ephemeralFileSystem, ephemeralFsKey);
            System.out.println("Agent.getAgent().initialize complete.");
            // Opened only after Agent.initialize returns normally; if an earlier step throws, it
            // is not opened.
            ProvisioningAppender.open();
        }
        catch( RuntimeException e ) {
            System.out.println("Runtime exception" + e);
            logger.error(e);
            e.printStackTrace();
            throw new AgentException(e);
        }
      System.out.println("=DONE= AgentServiceImpl.initialize()");
    }

    /**
     * Access key, secret key and configuration are decrypted without null checks. The storage key
     * pair is decrypted only for the halves that are present.
     */
    public @Override JobDescription installDataSource(AgentToken token, long forCustomerId, String intoServiceId, String fromImageDirectory, String fromDataSourceImage, long fromCloudId, byte[] usingAccessKey, byte[] withSecretKey, EncryptionVersion encryption, byte[] encryptedWithStorageKey, byte[] basedOnPrivateStorageKey, byte[] havingConfiguration) throws AgentException, AgentSecurityException {
        logger.trace("enter - installDataSource");

        waitForStart();
        AgentSecurity.getInstance().authorize(token);
        usingAccessKey = AgentSecurity.getInstance().decrypt(usingAccessKey);
        withSecretKey = AgentSecurity.getInstance().decrypt(withSecretKey);
        if( encryptedWithStorageKey != null ) {
            encryptedWithStorageKey = AgentSecurity.getInstance().decrypt(encryptedWithStorageKey);
        }
        if( basedOnPrivateStorageKey != null ) {
            basedOnPrivateStorageKey = AgentSecurity.getInstance().decrypt(basedOnPrivateStorageKey);
        }
        havingConfiguration = AgentSecurity.getInstance().decrypt(havingConfiguration);
        return Agent.getAgent().installDataSource(forCustomerId, intoServiceId, fromImageDirectory, fromDataSourceImage, fromCloudId, usingAccessKey, withSecretKey, encryption, encryptedWithStorageKey, basedOnPrivateStorageKey, havingConfiguration);
    }

    /**
     * Only the configuration is decrypted. Agent.installDataSource13 takes configuration after the
     * encryption keys, a different position from this method's signature, so argument order must
     * be kept in mind when changing either.
     */
    public @Override JobDescription installDataSource13(AgentToken token, long customerId, String serviceId, byte[] configuration, String dsImageDirectory, String dsImageFile, boolean multiPartImage, EncryptionVersion encryptionVersion, EncryptedKeys encryptionKeys, String providerRegionId, String apiDelegate, String apiEndpoint, String apiAccount, EncryptedKeys apiKeys, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys) throws AgentException, AgentSecurityException {
        logger.trace("enter - installDataSource13");
        waitForStart();
        AgentSecurity.getInstance().authorize(token);

        configuration = AgentSecurity.getInstance().decrypt(configuration);
        return Agent.getAgent().installDataSource13(customerId, serviceId, dsImageDirectory, dsImageFile, encryptionVersion, encryptionKeys, configuration, providerRegionId, apiDelegate, apiEndpoint, apiAccount, apiKeys, storageDelegate, storageEndpoint, storageAccount, storageKeys);
    }

    /**
     * fromCloudId is printed before the wait. Storage keys are decrypted unconditionally, and
     * encryption keys only when not null.
     */
    public @Override JobDescription installService(AgentToken token, long customerId, String serviceId, long fromCloudId, String runAsUser, byte[] storageAccessKey, byte[] storageSecretKey, EncryptionVersion encryption, byte[] encryptionPublicKey, byte[] encryptionPrivateKey, String serviceImageDirectory, String serviceImageFile) throws AgentException, AgentSecurityException {
        logger.trace("enter - installService");
        System.out.println("enter - installService.");
        System.out.println("fromCloudId = " + fromCloudId);

        waitForStart();
        AgentSecurity.getInstance().authorize(token);
        storageAccessKey = AgentSecurity.getInstance().decrypt(storageAccessKey);
        storageSecretKey = AgentSecurity.getInstance().decrypt(storageSecretKey);
        if( encryptionPublicKey != null ) {
            encryptionPublicKey = AgentSecurity.getInstance().decrypt(encryptionPublicKey);
        }
        if( encryptionPrivateKey != null ) {
            encryptionPrivateKey = AgentSecurity.getInstance().decrypt(encryptionPrivateKey);
        }
        return Agent.getAgent().installService(customerId, serviceId, fromCloudId, runAsUser, storageAccessKey, storageSecretKey, encryption, encryptionPublicKey, encryptionPrivateKey, serviceImageDirectory, serviceImageFile);
    }

    /**
     * Nothing is decrypted here; every EncryptedKeys argument reaches Agent as received after the
     * wait and authorize.
     */
    public @Override JobDescription installService13(AgentToken token, long customerId, String serviceId, String runAsUser, String serviceImageDirectory, String serviceImageFile, boolean multiPartImage, EncryptionVersion encryptionVer, EncryptedKeys encryptionKeys, String providerRegionId, String apiDelegate, String apiEndpoint, String apiAccount, EncryptedKeys apiKeys, String storageDelegate, String storageEndpoint, String storageAccount, EncryptedKeys storageKeys) throws AgentException, AgentSecurityException {
        logger.trace("enter - installService13");
        System.out.println("enter - installService13.");
        // Object arguments are printed through a null check so that a null prints as the text null
        // rather than calling toString on it.
        System.out.println("token = " + (token != null ? token.toString() : "null"));
        System.out.println("customerId = " + customerId);
        System.out.println("serviceId = " + serviceId);
        System.out.println("runAsUser = " + runAsUser);
        System.out.println("serviceImageDirectory = " + serviceImageDirectory);
        System.out.println("serviceImageFile = " + serviceImageFile);
        System.out.println("multiPartImage = " + multiPartImage);
        System.out.println("encryptionVer = " + (encryptionVer != null ? encryptionVer.toString() : "null"));
        System.out.println("encryptionKeys = " + (encryptionKeys != null ? encryptionKeys.toString() : "null"));
        System.out.println("providerRegionId = " + providerRegionId);
        System.out.println("apiDelegate = " + apiDelegate);
        System.out.println("apiEndpoint = " + apiEndpoint);
        System.out.println("apiAccount = " + apiAccount);
        System.out.println("apiKeys = " + (apiKeys != null ? apiKeys.toString() : "null"));
        System.out.println("storageDelegate = " + storageDelegate);
        System.out.println("storageEndpoint = " + storageEndpoint);
        System.out.println("storageAccount = " + storageAccount);
        System.out.println("storageKeys = " + (storageKeys != null ? storageKeys.toString() : "null"));
        waitForStart();
        AgentSecurity.getInstance().authorize(token);

        return Agent.getAgent().installService13(customerId, serviceId, runAsUser, serviceImageDirectory, serviceImageFile, encryptionVer, encryptionKeys, providerRegionId, apiDelegate, apiEndpoint, apiAccount, apiKeys, storageDelegate, storageEndpoint, storageAccount, storageKeys);
    }

    public @Override DeviceMapping[] listDevices(AgentToken token) throws AgentException, AgentSecurityException {
        logger.trace("enter - listDevices");

        waitForStart();
        AgentSecurity.getInstance().authorize(token);

        // The collection is copied into an array in its iteration order, and an empty collection
        // gives a zero-length array. The array is sized from size() before iterating, so the
        // collection must not change during the copy.
        Collection<DeviceMapping> mapping = Agent.getAgent().getDeviceMappings();
        DeviceMapping[] results = new DeviceMapping[mapping.size()];
        int i = 0;

        for( DeviceMapping m : mapping ) {
            results[i++] = m;
        }
        return results;
    }

    /**
     * The timeout is passed through unchanged, together with a fixed true as the second argument.
     */
    public @Override void lock(AgentToken token, long timeout) throws AgentException, AgentSecurityException {
        logger.trace("enter - lock");

        waitForStart();
        AgentSecurity.getInstance().authorize(token);

        Agent.getAgent().lock(timeout, true);
    }

	/**
	 * No waitForStart here. The optional encryption key is decrypted when present, and the devices
	 * varargs array, which may be empty, is handed on as is.
	 */
	public @Override JobDescription mountVolume(AgentToken token, boolean formatVolume,String fileSystem, String raidLevel, byte[] encryptionKey, String mountPoint, String ...devices) throws AgentException, AgentSecurityException {
        logger.trace("enter - mountVolume");

        AgentSecurity.getInstance().authorize(token);

        if( encryptionKey != null ) {
            encryptionKey = AgentSecurity.getInstance().decrypt(encryptionKey);
        }
		return Agent.getAgent().mountVolume(formatVolume, fileSystem, raidLevel, encryptionKey, mountPoint, devices);
	}

    public @Override void removeUser(AgentToken token, String userId) throws AgentException, AgentSecurityException {
        logger.trace("enter - removeUser");

        waitForStart();
        AgentSecurity.getInstance().authorize(token);
        // The user ID is passed through unchanged after the wait and the token-only authorize.
        Agent.getAgent().removeUser(userId);
    }

    public @Override void rename(AgentToken token, String serverName) throws AgentException, AgentSecurityException {
        logger.trace("enter - rename");

        waitForStart();
        AgentSecurity.getInstance().authorize(token);
        // The new server name is passed through unchanged.
        Agent.getAgent().rename(serverName);
    }

    public @Override void revokeDatabaseAccess(AgentToken token, String serviceId, byte[] configurationData) throws AgentException, AgentSecurityException {
        logger.trace("enter - revokeDatabaseAccess");

        waitForStart();
        AgentSecurity.getInstance().authorize(token);
        // The configuration data is decrypted without a null check before the service ID and data
        // go to Agent.
        configurationData = AgentSecurity.getInstance().decrypt(configurationData);
        Agent.getAgent().revokeDatabaseAccess(serviceId, configurationData);
    }

    public @Override void startProxy(AgentToken token, long customerId, String toServiceId, String onServiceIp, int atServicePort, byte[] sslCert, byte[] sslKey, String sslChain, String ... dnsNames) throws AgentException, AgentSecurityException {
        logger.trace("enter - startProxy");

        waitForStart();
        AgentSecurity.getInstance().authorize(token);

        // The SSL certificate and key are each optional and decrypted only when present. sslChain
        // and the dnsNames varargs go through as received.
        if( sslCert != null ) {
            sslCert = AgentSecurity.getInstance().decrypt(sslCert);
        }
        if( sslKey != null ) {
            sslKey = AgentSecurity.getInstance().decrypt(sslKey);
        }
        Agent.getAgent().startProxy(customerId, toServiceId, onServiceIp, atServicePort, sslCert, sslKey, sslChain, dnsNames);
    }

    public @Override int startService(AgentToken token, long customerId, String serviceId) throws AgentException, AgentSecurityException {
        logger.trace("enter - startService");

        waitForStart();
        AgentSecurity.getInstance().authorize(token);
        // Returns the int produced by Agent.startService unchanged.
        return Agent.getAgent().startService(customerId, serviceId);
    }

    /**
     * Skips waitForStart. The strings returned by Agent.startServices are copied into an array in
     * iteration order; an empty collection gives a zero-length result.
     */
    public @Override String[] startServices(AgentToken token, String... serviceIds) throws AgentException, AgentSecurityException {
        logger.trace("enter - startServices");

        AgentSecurity.getInstance().authorize(token);
        Collection<String> failures = Agent.getAgent().startServices(serviceIds);
        String[] result = new String[failures.size()];
        int i = 0;

        for( String failure : failures ) {
            result[i++] = failure;
        }
        return result;
    }

    public @Override void stopProxy(AgentToken wsToken, String address) throws AgentException, AgentSecurityException {
        logger.trace("enter - stopProxy");

        waitForStart();
        AgentSecurity.getInstance().authorize(wsToken);
        // The address is passed through unchanged after the wait and authorize.
        Agent.getAgent().stopProxy(address);
    }

    public @Override void stopService(AgentToken token, long customerId, String serviceId) throws AgentException, AgentSecurityException {
        logger.trace("enter - stopService");

        waitForStart();
        AgentSecurity.getInstance().authorize(token);
        // Uses the same guard order as startService, but returns nothing.
        Agent.getAgent().stopService(customerId, serviceId);
    }

    public @Override void terminate(AgentToken token, boolean ignoreErrors) throws AgentException, AgentSecurityException {
        logger.trace("enter - terminate");

        waitForStart();
        AgentSecurity.getInstance().authorize(token);
        // ignoreErrors is passed through. Because waitForStart runs first, a terminate request is
        // refused with an AgentException while the agent is stopping or stopped.
        Agent.getAgent().terminate(ignoreErrors);
    }

    public @Override void unlock(AgentToken token) throws AgentException, AgentSecurityException {
        logger.trace("enter - unlock");

        waitForStart();
        AgentSecurity.getInstance().authorize(token);
        // Takes no timeout, unlike lock; it only waits, authorizes and delegates.
        Agent.getAgent().unlock();
    }

	public @Override void unmount(AgentToken token, String deviceId) throws AgentException, AgentSecurityException {
        logger.trace("enter - unmount");

        waitForStart();
        AgentSecurity.getInstance().authorize(token);
		// The device ID is handed to Agent unchanged.
		Agent.getAgent().unmount(deviceId);
	}

    /**
     * Holds the Agent singleton's monitor while checking its state. While the state is STARTING,
     * wait releases the monitor and the state is re-checked after a notify, a spurious wakeup, or
     * about 750 ms. Interrupts are swallowed and the loop continues. Example: a startup lasting 2
     * s with no notify is re-checked near 0.75, 1.5 and 2.25 s, leaving the loop at the third
     * check. After the loop, WAITING, STARTUP_ERROR, STOPPING and STOPPED each throw
     * AgentException, and any other state returns.
     */
    private void waitForStart() throws AgentException {
        logger.trace("enter - waitForStart");

        Agent server = Agent.getAgent();

        synchronized( server ) {
            // The state is read again on each pass, so the loop ends as soon as another thread
            // moves the agent out of STARTING.
            while( server.getCurrentState().equals(Agent.State.STARTING) ) {
                logger.warn("Awaiting operation while still in a starting state.");
                try { server.wait(750L); }
                catch( InterruptedException ignore ) { }
            }
            if( server.getCurrentState().equals(Agent.State.WAITING) ) {
                throw new AgentException("The system is currently awaiting startup.");
            }
            else if( server.getCurrentState().equals(Agent.State.STARTUP_ERROR) ) {
                // The message includes whatever getStartupError returns, so callers see the
                // recorded startup failure.
                throw new AgentException("Error on startup: " + server.getStartupError());
            }
            else if( server.getCurrentState().equals(Agent.State.STOPPING) || server.getCurrentState().equals(Agent.State.STOPPED) ) {
                throw new AgentException("Server is in the process of shutting down.");
            }
        }
    }

}
