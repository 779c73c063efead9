/*
 * Round-trips a 20000-byte buffer through CloudEncryption for every EncryptionVersion. Each
 * version must hide the plain bytes, restore them exactly with the same key pair, and throw
 * InternalException when the private key differs.
 */
package com.garlalin.agent.job;

import static org.junit.Assert.*;

import com.garlalin.util.EncryptionVersion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.wellador.cloud.InternalException;

public class CloudEncryptionTest {
    /**
     * Gathers all of encrypt's or decrypt's output in memory and returns it as one array.
     */
    static private byte[] run(CloudEncryption encryption, byte[] data, boolean encrypt) throws InternalException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        if( encrypt ) {
            encryption.encrypt(new ByteArrayInputStream(data), out);
        }
        else {
            encryption.decrypt(new ByteArrayInputStream(data), out);
        }
        return out.toByteArray();
    }

    @Test
    public void encryptionIsReversedWithTheSameKeysOnly() throws Exception {
        byte[] backup = new byte[20000];

        for( int i=0; i<backup.length; i++ ) {
            // Because 31 is odd, the pattern runs through all 256 byte values before it repeats,
            // so any stretch of it is easy to recognise in the output.
            backup[i] = (byte)(i * 31);
        }
        for( EncryptionVersion version : EncryptionVersion.values() ) {
            byte[] sealed = run(new CloudEncryption(version, "public".getBytes(), "private".getBytes()), backup, true);

            // ISO-8859-1 maps each byte to one character, so this is a byte search: the first 64
            // plain bytes must not appear anywhere in the sealed output.
            assertFalse(new String(sealed, "ISO-8859-1").contains(new String(backup, 0, 64, "ISO-8859-1")));
            assertArrayEquals(backup, run(new CloudEncryption(version, "public".getBytes(), "private".getBytes()), sealed, false));
            try {
                run(new CloudEncryption(version, "public".getBytes(), "other".getBytes()), sealed, false);
                fail(version + ": other keys must not read the backup");
            }
            catch( InternalException expected ) {
            }
        }
    }
}
