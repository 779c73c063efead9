/*
 * Encrypts and decrypts streams for cloud storage with AES in GCM mode. The constructor derives a
 * single key from the SHA-256 digest of the public key (if any) followed by the private key, cut
 * to the version's key length. encrypt writes a fresh random IV and then passes the data through
 * transform. decrypt reads that IV back and passes the rest through transform. Because GCM checks
 * its tag in doFinal, reading data back with other keys, or data that has been altered, ends in an
 * InternalException.
 */
package com.garlalin.agent.job;

import com.garlalin.util.EncryptionVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.wellador.cloud.InternalException;
import org.wellador.cloud.encryption.Encryption;

/**
 * Encrypts what is uploaded to cloud storage with the caller's keys, as the EncryptionVersion
 * says: AES/GCM with a key of the version's length taken from the SHA-256 digest of the public
 * and private keys. The output is a random 12-byte IV followed by the ciphertext and its tag, so
 * that reading it back with other keys fails.
 */
public class CloudEncryption implements Encryption {
    static private final int IV_LENGTH = 12;

    private SecretKeySpec key;

    /**
     * The private key is required and the public key is optional, and the order matters: public
     * then private. For example, a 128-bit version keeps the first 16 of the digest's 32 bytes.
     */
    public CloudEncryption(EncryptionVersion version, byte[] publicKey, byte[] privateKey) throws InternalException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            if( publicKey != null ) {
                digest.update(publicKey);
            }
            if( privateKey == null || privateKey.length < 1 ) {
                throw new InternalException("No private key for " + version + " encryption.");
            }
            digest.update(privateKey);
            key = new SecretKeySpec(Arrays.copyOf(digest.digest(), version.getKeyBits() / 8), "AES");
        }
        catch( GeneralSecurityException e ) {
            throw new InternalException(e);
        }
    }

    /**
     * Cipher.update may return null when it has no output yet, so only non-null chunks are
     * written. doFinal adds the 16-byte tag when encrypting, and checks the tag when decrypting.
     */
    private void transform(Cipher cipher, InputStream input, OutputStream output) throws IOException, GeneralSecurityException {
        byte[] buffer = new byte[8192];
        int count;

        while( (count = input.read(buffer)) != -1 ) {
            byte[] out = cipher.update(buffer, 0, count);

            if( out != null ) {
                output.write(out);
            }
        }
        output.write(cipher.doFinal());
        output.flush();
    }

    /**
     * The output is the 12-byte IV, then the ciphertext, then the tag. For a 100-byte input that
     * is 12 + 100 + 16 = 128 bytes.
     */
    public void encrypt(InputStream input, OutputStream output) throws InternalException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            output.write(iv);
            transform(cipher, input, output);
        }
        catch( IOException | GeneralSecurityException e ) {
            throw new InternalException(e);
        }
    }

    /**
     * readNBytes returns fewer than 12 bytes only when the stream ends first. Such input is
     * rejected before the cipher is initialized.
     */
    public void decrypt(InputStream input, OutputStream output) throws InternalException {
        try {
            byte[] iv = input.readNBytes(IV_LENGTH);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            if( iv.length < IV_LENGTH ) {
                throw new InternalException("Encrypted data is too short.");
            }
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
            transform(cipher, input, output);
        }
        catch( IOException | GeneralSecurityException e ) {
            throw new InternalException(e);
        }
    }
}
