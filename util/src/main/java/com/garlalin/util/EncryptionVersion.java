package com.garlalin.util;

/**
 * How a backup or image is encrypted in cloud storage: AES in GCM mode with a 128 or 256 bit key.
 */
public enum EncryptionVersion {
    AES128(128), AES256(256);

    private final int keyBits;

    private EncryptionVersion(int keyBits) {
        this.keyBits = keyBits;
    }

    public int getKeyBits() {
        return keyBits;
    }
}
