/*
 * Stand-in for the maker's cloud library (org.wellador.cloud), which is not fetched: only the
 * members this project calls.
 */
package org.wellador.cloud;

/**
 * The account, region, endpoints and keys a provider connects with.
 */
public class ProviderContext {
    private String accountNumber;
    private byte[] accessPublic;
    private byte[] accessPrivate;
    private String endpoint;
    private String regionId;
    private String storage;
    private String storageAccountNumber;
    private String storageEndpoint;
    private byte[] storagePublic;
    private byte[] storagePrivate;

    public ProviderContext() { }

    public ProviderContext(String accountNumber, String regionId) {
        this.accountNumber = accountNumber;
        this.regionId = regionId;
    }

    public void setAccessKeys(byte[] publicKey, byte[] privateKey) {
        accessPublic = publicKey;
        accessPrivate = privateKey;
    }

    public String getEndpoint() { return endpoint; }

    public void setEndpoint(String endpoint) { this.endpoint = endpoint; }

    public void setRegionId(String regionId) { this.regionId = regionId; }

    public void setStorage(String storage) { this.storage = storage; }

    public void setStorageAccountNumber(String storageAccountNumber) { this.storageAccountNumber = storageAccountNumber; }

    public String getStorageEndpoint() { return storageEndpoint; }

    public void setStorageEndpoint(String storageEndpoint) { this.storageEndpoint = storageEndpoint; }

    public void setStorageKeys(byte[] publicKey, byte[] privateKey) {
        storagePublic = publicKey;
        storagePrivate = privateKey;
    }
}
