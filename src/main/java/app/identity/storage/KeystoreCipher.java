/*
 * Wraps one key pair kept in a KeyStore under a given alias. The cipher transformation, key store
 * type, key algorithm and subject prefix all come from string resources. encrypt generates a pair
 * for the alias, encrypts with its private key and returns hex-encoded bytes. decrypt hex-decodes
 * its input and decrypts with the public key from the entry's certificate. The constructor loads
 * the key store and rethrows any setup failure unchecked.
 */
package app.identity.storage;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import app.config.ResourceIds;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.security.auth.x500.X500Principal;

public class KeystoreCipher {
    private String alias;
    private KeyStore keyStore;
    private Context context;
    private Cipher cipher;

    public KeystoreCipher(Context context, String alias){
        try {
            this.alias = alias;
            this.context = context;
            try{
                this.cipher = Cipher.getInstance(context.getString(ResourceIds.cipher_transformation));
            }
            catch( Exception e){

                throw e;
            }

            keyStore = KeyStore.getInstance(this.context.getString(ResourceIds.keystore_provider));
            // load(null) initialises a provider-backed key store without a stream or password.
            keyStore.load(null);
        }
        catch(Throwable t){
            // Checked setup exceptions leave the constructor without a throws clause.
            throw sneakyThrow(t);
        }
    }

    private boolean hasAlias() throws KeyStoreException {
       return keyStore.containsAlias(alias);
    }

    private byte[] decryptWithPublicKey(byte[] encrypted) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException {
        PublicKey key = loadKeyPair().getPublic();
        // The one Cipher field is reinitialised on every call, so one instance should not be used
        // from several threads at once.
        cipher.init(cipher.DECRYPT_MODE, key);
        if(encrypted != null){
            // Input is the hex text produced by encrypt, so it is turned back into raw ciphertext
            // first.
            encrypted = org.bouncycastle.util.encoders.Hex.decode(encrypted);
        }
        byte [] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    private byte[] encryptWithPrivateKey(byte[] raw) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException {
        // A key pair is generated under the alias on every call before the entry is read back.
        generateKeyPair();
        PrivateKey key = loadKeyPair().getPrivate();
        cipher.init(cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(raw);
        if(encrypted != null){
            // Hex doubles the length: a 256-byte ciphertext becomes 512 ASCII bytes.
            encrypted = org.bouncycastle.util.encoders.Hex.encode(encrypted);
        }
        return encrypted;
    }

    private void generateKeyPair() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {


        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        // Certificate validity runs from now to 100 years ahead.
        end.add(Calendar.YEAR, 100);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal(context.getString(ResourceIds.key_subject_prefix) + alias))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
        // The provider name is the same resource as the key store type, which is why loadKeyPair
        // finds the new pair in keyStore under the alias.
        KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance(context.getString(ResourceIds.key_pair_algorithm), context.getString(ResourceIds.keystore_provider));
        kpGenerator.initialize(spec);
        kpGenerator.generateKeyPair();
    }

    private KeyPair loadKeyPair() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {


        // The cast expects a private-key entry. For an unknown alias getEntry returns null, and
        // the next line then throws NullPointerException.
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(alias, null);
        KeyPair keyPair = new KeyPair(privateKeyEntry.getCertificate().getPublicKey(),
                privateKeyEntry.getPrivateKey());
        return keyPair;
    }

    /**
     * Lets callers check for an entry before calling decrypt.
     */
    public boolean isKeyPresent() throws KeyStoreException { return  hasAlias(); }

    public byte[] decrypt(byte[] encrypted) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException {
        return decryptWithPublicKey(encrypted);
    }

    public  byte[] encrypt(byte[] raw) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException {
        return encryptWithPrivateKey(raw);
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
