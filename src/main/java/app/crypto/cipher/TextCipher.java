/*
 * Contract for turning plaintext strings into ciphertext strings and back.
 */
package app.crypto.cipher;

public interface TextCipher {
    String encrypt(String pt);
    String decrypt(String ct);
}
