/*
 * Stand-in for the maker's cloud library (org.wellador.cloud), which is not fetched: the one
 * provider the agent loads here, with a blob store kept as files in a local folder.
 */
package org.wellador.cloud.aws;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.wellador.cloud.CloudException;
import org.wellador.cloud.CloudProvider;
import org.wellador.cloud.InternalException;
import org.wellador.cloud.encryption.Encryption;
import org.wellador.cloud.storage.BlobStoreSupport;
import org.wellador.cloud.storage.CloudStoreObject;
import org.wellador.cloud.storage.FileTransfer;
import org.wellador.cloud.storage.StorageServices;

/**
 * Keeps each blob as the file directory/name under the folder named by the context's storage
 * endpoint, else by its endpoint. Transfers run to their end before they are handed back.
 */
public class AWSCloud extends CloudProvider implements StorageServices, BlobStoreSupport {
    public String getCloudName() {
        return "AWS";
    }

    public StorageServices getStorageServices() {
        return this;
    }

    public BlobStoreSupport getBlobStoreSupport() {
        return this;
    }

    private File getBlob(String directory, String name) throws InternalException {
        String root = getContext() == null ? null : getContext().getStorageEndpoint();

        if( root == null || root.length() < 1 ) {
            root = (getContext() == null ? null : getContext().getEndpoint());
        }
        if( root == null || root.length() < 1 ) {
            throw new InternalException("No storage endpoint set.");
        }
        return new File(new File(root, directory == null ? "" : directory), name);
    }

    public FileTransfer download(String directory, String name, File toFile) throws CloudException, InternalException {
        File blob = getBlob(directory, name);

        if( !blob.isFile() ) {
            throw new CloudException("Object " + directory + "/" + name + " not found");
        }
        FileTransfer transfer = new FileTransfer(blob.length());

        try {
            copy(new FileInputStream(blob), new FileOutputStream(toFile), null);
            transfer.completeWith(blob.length(), null);
        }
        catch( IOException e ) {
            transfer.completeWith(0L, e);
        }
        return transfer;
    }

    public FileTransfer download(CloudStoreObject object, File toFile) throws CloudException, InternalException {
        return download(object.getDirectory(), object.getName(), toFile);
    }

    public void upload(File sourceFile, String directory, String name, boolean multiPart, Encryption encryption) throws CloudException, InternalException {
        File blob = getBlob(directory, name);

        blob.getParentFile().mkdirs();
        try {
            copy(new FileInputStream(sourceFile), new FileOutputStream(blob), encryption);
        }
        catch( IOException e ) {
            throw new InternalException(e);
        }
    }

    private void copy(InputStream input, OutputStream output, Encryption encryption) throws IOException, InternalException {
        try {
            if( encryption != null ) {
                encryption.encrypt(input, output);
                return;
            }
            byte[] buffer = new byte[8192];
            int count;

            while( (count = input.read(buffer)) != -1 ) {
                output.write(buffer, 0, count);
            }
        }
        finally {
            input.close();
            output.close();
        }
    }
}
