/*
 * Stand-in for the maker's cloud library (org.wellador.cloud), which is not fetched: only the
 * members this project calls.
 */
package org.wellador.cloud;

import org.wellador.cloud.storage.StorageServices;

/**
 * A cloud the agent stores to and loads from. Providers are loaded by class name and then
 * connected with a context.
 */
public abstract class CloudProvider {
    private ProviderContext context;

    public void connect(ProviderContext context) {
        this.context = context;
    }

    public ProviderContext getContext() {
        return context;
    }

    public abstract String getCloudName();

    public abstract StorageServices getStorageServices();
}
