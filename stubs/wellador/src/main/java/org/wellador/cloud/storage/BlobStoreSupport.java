/*
 * Stand-in for the maker's cloud library (org.wellador.cloud), which is not fetched: only the
 * members this project calls.
 */
package org.wellador.cloud.storage;

import java.io.File;

import org.wellador.cloud.CloudException;
import org.wellador.cloud.InternalException;
import org.wellador.cloud.encryption.Encryption;

/**
 * Files in and out of a cloud's blob store, by directory and name.
 */
public interface BlobStoreSupport {
    public FileTransfer download(String directory, String name, File toFile) throws CloudException, InternalException;

    public FileTransfer download(CloudStoreObject object, File toFile) throws CloudException, InternalException;

    public void upload(File sourceFile, String directory, String name, boolean multiPart, Encryption encryption) throws CloudException, InternalException;
}
