/*
 * Stand-in for the maker's cloud library (org.wellador.cloud), which is not fetched: only the
 * members this project calls.
 */
package org.wellador.cloud.encryption;

import java.io.InputStream;
import java.io.OutputStream;

import org.wellador.cloud.InternalException;

/**
 * Encrypts what a blob store uploads, and decrypts it again.
 */
public interface Encryption {
    public void encrypt(InputStream input, OutputStream output) throws InternalException;

    public void decrypt(InputStream input, OutputStream output) throws InternalException;
}
