/*
 * Loads, or creates on first use, a keystore secret key under a name taken from resources, and
 * returns a Cipher set up to encrypt with it. The algorithm, block mode, padding and keystore type
 * all come from BiometricCodes resources, so key generation and the Cipher transformation use the
 * same values. The key requires user authentication and, from Android N, is invalidated by new
 * biometric enrollment. getCipher regenerates the key once when init rejects it, and maps failures
 * to BiometricException codes "554" or "553".
 */
package app.biometric.impl;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import app.biometric.BiometricCodes;
import app.biometric.R;
import app.biometric.callback.CipherProvider;
import app.biometric.error.BiometricException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class KeystoreCipherProvider implements CipherProvider {
    /**
     * Tries to load a new or existing SecretKey for enrolled fingerprints under the configured
     * key alias.
     */
    private Cipher cipher;
    /**
     * Reassigned by both createKey and getCipher; each call opens a new store instance.
     */
    private KeyStore keyStore;

    private final String keyName;
    private final String keyStoreType;
    private Context context;

    public KeystoreCipherProvider(Context context) {
        this.context = context;
        keyName = context.getString(R.string.oblato_biometric_key);
        keyStoreType = context.getString(BiometricCodes.codeFour);
    }

    /**
     * Tries to force the creation of new SecretKey for usage in fingerprint API.
     *
     * @throws KeyCreationException exception thrown if creating a new key fails.
     */
    private void createKey() throws KeyCreationException {
        try {
            // The store instance loaded here replaces the field value, so getCipher's next getKey
            // reads from this freshly loaded store.
            keyStore = KeyStore.getInstance(keyStoreType);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(context.getString(BiometricCodes.codeOne),
                    keyStoreType);
            // A KeyStore must be loaded before use; null means no input stream is read.
            keyStore.load(null);
            // Requiring user authentication means the key can only be used after the user
            // authenticates, which is why the cipher goes into a CryptoObject.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(context.getString(BiometricCodes.codeThree))
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(context.getString(BiometricCodes.codeTwo));
            // setInvalidatedByBiometricEnrollment exists from API 24. An invalidated key later
            // fails cipher init with an InvalidKeyException subtype, which getCipher handles by
            // regenerating.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            exc.printStackTrace();
            // Wraps any setup failure so getCipher can map it to code "554".
            throw new KeyCreationException(exc);
        }
    }

    /**
     * Gets an instance of the {@link Cipher} mode which can be used to handle crypto operations.
     *
     * @return new Cipher which can be wrapped in a {@link androidx.biometric.BiometricPrompt.CryptoObject}
     * @throws BiometricException exception thrown if secret key cannot be retrieved
     */
    @Override
    public Cipher getCipher() throws BiometricException {
        SecretKey key;
        try {
            // Builds the transformation as "algorithm/blockmode/padding" from codeOne, codeThree
            // and codeTwo, matching the values createKey gives the key.
            cipher = Cipher.getInstance(context.getString(BiometricCodes.codeOne) + "/"
                    + context.getString(BiometricCodes.codeThree) + "/"
                    + context.getString(BiometricCodes.codeTwo));
            keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null);
            key = (SecretKey) keyStore.getKey(keyName, null);
            // First use: no key exists yet, so one is created and read back.
            if (key == null) {
                createKey();
                key = (SecretKey) keyStore.getKey(keyName, null);
            }
            try {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }
            catch (InvalidKeyException e){
                createKey();
                key = (SecretKey) keyStore.getKey(keyName, null);
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }
            return cipher;
        } catch (InvalidKeyException | UnrecoverableKeyException | KeyCreationException | KeyStoreException
                | IOException | CertificateException exc) {
            // Key, keystore or IO problems become code "554".
            throw new BiometricException("554");
        } catch (NoSuchPaddingException | NoSuchAlgorithmException exc) {
            // A missing algorithm or padding becomes code "553".
            throw new BiometricException("553");
        }
    }

    /**
     * Exception thrown when key cannot be created.
     */
    public class KeyCreationException extends Exception {

        /**
         * The constructor is private, so only the enclosing provider creates these; the cause is
         * kept for getCause.
         */
        private KeyCreationException(Exception exception) {
            super(exception);

        }
    }

}
