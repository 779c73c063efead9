/*
 * Stand-in for the maker's cloud library (org.wellador.cloud), which is not fetched: only the
 * members this project calls.
 */
package org.wellador.cloud.storage;

/**
 * The progress of one transfer to or from a blob store, and its failure if it failed.
 */
public class FileTransfer {
    private boolean   complete;
    private long      bytesToTransfer;
    private long      bytesTransferred;
    private Throwable taskError;

    public FileTransfer(long bytesToTransfer) {
        this.bytesToTransfer = bytesToTransfer;
    }

    public synchronized void completeWith(long transferred, Throwable error) {
        bytesTransferred = transferred;
        taskError = error;
        complete = true;
    }

    public synchronized boolean isComplete() { return complete; }

    public synchronized double getPercentComplete() {
        return (bytesToTransfer < 1 ? (complete ? 100.0 : 0.0) : (100.0 * bytesTransferred) / bytesToTransfer);
    }

    public synchronized Throwable getTaskError() { return taskError; }
}
