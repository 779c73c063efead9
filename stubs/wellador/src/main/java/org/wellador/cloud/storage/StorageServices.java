/*
 * Stand-in for the maker's cloud library (org.wellador.cloud), which is not fetched: only the
 * members this project calls.
 */
package org.wellador.cloud.storage;

/**
 * The storage a provider offers.
 */
public interface StorageServices {
    public BlobStoreSupport getBlobStoreSupport();
}
