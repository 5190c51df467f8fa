/*
 * Supplies the Cipher an authenticator wraps into a biometric crypto object.
 */
package app.biometric.callback;

import javax.crypto.Cipher;

import app.biometric.error.BiometricException;

public interface CipherProvider {

    Cipher getCipher() throws BiometricException;

}
