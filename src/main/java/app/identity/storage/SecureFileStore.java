/*
 * Keeps a random 32-byte key for each key name in a private file whose name is derived from that
 * key name. The key is used with TextCipher to encrypt and decrypt strings. loadOrCreateKey reads
 * and Base64-decodes the file when it exists, and otherwise creates, saves and returns a new key.
 * So the first encrypt or decrypt for a name creates its key.
 */
package app.identity.storage;

import android.content.Context;

import app.crypto.codec.TextCipher;
import app.session.codec.Base64Codec;
import app.session.codec.HexEncoder;

import java.io.IOException;
import java.security.SecureRandom;

public class SecureFileStore {
    public static boolean hasStoredKey(Context ctx, String keyName) {
        String fileName = encodeName(keyName);
        return FileStore.exists2(ctx, fileName);
    }

    public static String decryptStored(Context ctx, String encrypted, String keyName) throws IOException {
        String retVal = "";
        byte[] keyBytes = loadOrCreateKey(ctx, keyName);
        TextCipher cipher = new TextCipher(keyBytes);
        retVal = cipher.decrypt(encrypted);
        return retVal;
    }

    public static String encryptStored(Context ctx, String raw, String keyName) throws IOException {
        String retVal = "";
        byte[] keyBytes = loadOrCreateKey(ctx, keyName);
        TextCipher cipher = new TextCipher(keyBytes);
        retVal = cipher.encrypt(raw);
        return retVal;
    }

    public static byte[] createAndSaveKey(Context ctx, String keyName) throws IOException {
        SecureRandom rand = new SecureRandom();
        byte[] bytes = new byte[32];
        rand.nextBytes(bytes);
        String fileName = SecureFileStore.encodeName(keyName);
        byte[] encodedBytes = Base64Codec.encode(bytes);
        // The file holds Base64 text while the raw bytes are returned, matching the decode in
        // loadOrCreateKey.
        FileStore.writeFile(ctx, fileName, encodedBytes);
        return bytes;
    }

    private static String encodeName(String _name) {
        byte[] ba = _name.getBytes();
        // The file name depends only on the key name, so the same name always maps to the same
        // file.
        String retVal = HexEncoder.encode(ba);
        return retVal;
    }

    public static byte[] loadOrCreateKey(Context ctx, String keyName) throws IOException {
        String fileName = encodeName(keyName);
        // If the file is missing, a new key is written and returned; decryptStored then uses a key
        // that did not encrypt the input.
        byte[] bytes = hasStoredKey(ctx, keyName) ? Base64Codec.decode(FileStore.readFile(ctx, fileName)) : createAndSaveKey(ctx, keyName);
        return bytes;
    }
}
