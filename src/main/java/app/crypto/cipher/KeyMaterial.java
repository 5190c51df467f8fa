/*
 * Holds two byte arrays: the first is returned as the device key and the second as the encryption
 * key. validate accepts only a non-null 64-byte first array with a non-null 32-byte second array.
 */
package app.crypto.cipher;

import app.device.CryptoPayload;

public class KeyMaterial implements CryptoPayload {
    private byte[] data = null;
    private byte[] signature = null;

    public KeyMaterial(byte[] data, byte[] signature) {
        this.data = data;
        this.signature = signature;
    }

    @Override
    public byte[] getDeviceKey() {
        return data;
    }

    @Override
    public byte[] getEncryptionKey() {
        return signature;
    }

    @Override
    public boolean validate() {
        if (data == null || data.length != 64) {
            return false;
        }
        if (signature == null || signature.length != 32) {
            return false;
        }
        return true;
    }
}
