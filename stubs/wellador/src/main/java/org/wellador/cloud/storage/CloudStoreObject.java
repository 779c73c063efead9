/*
 * Stand-in for the maker's cloud library (org.wellador.cloud), which is not fetched: only the
 * members this project calls.
 */
package org.wellador.cloud.storage;

/**
 * An object in a blob store, named by its directory and name.
 */
public class CloudStoreObject {
    private String directory;
    private String name;

    public String getDirectory() { return directory; }

    public void setDirectory(String directory) { this.directory = directory; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }
}
