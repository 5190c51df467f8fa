/*
 * Derives two device identifiers. The secondary one joins a random UUID with the device settings
 * ID and passes the result through CryptoUtils.transform with 512. The UUID is kept encrypted in
 * the SQLite store, under a KeystoreCipher key pair or, when that throws IllegalStateException,
 * under a file-held key. The primary one hashes a checksummed UUID kept in shared preferences with
 * the hex of the secondary identifier and transforms it with 256. On a detected emulator each
 * comes from a fixed resource seed instead, and both public entry points return null on any
 * exception.
 */
package app.identity.storage;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.config.ParamKeys;
import app.config.ResourceIds;
import app.crypto.sign.digest.PairHasher;
import app.device.CryptoUtils;
import app.resources.ResourceStrings;

import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class SettingsIdentitySource implements IdentitySource {
    private String prefsName, prefsKey;

    private String getSettingsId(Context ctx) {
        String retVal = "";
        try {
            // The setting name comes from a resource; null or any error leaves an empty string, so
            // the identifier then rests on the UUID alone.
            String androidID = Settings.Secure.getString(ctx.getContentResolver(), ctx.getString(ResourceIds.android_id_setting));
            if (androidID != null) {
                retVal = androidID;
            }
        } catch (Throwable e) {
        }
        return retVal;
    }

    private byte[] generatePrimary(Context ctx) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException {
        if (SettingsIdentitySource.isEmulator()) {
            return CryptoUtils.transform(256, ResourceStrings.get(ResourceIds.emulator_primary_seed).getBytes());
        }

        // prefsName and prefsKey are set by primaryId just before this runs.
        String seed = (String) ctx.getSharedPreferences(this.prefsName, 0).getString(this.prefsKey, "");
        if (seed == null || seed.isEmpty()) {
            seed = new String(this.newUuidBytes());
            // The first run stores the new UUID with its CRC trailer. Later runs strip and check
            // it, and a mismatch throws, which primaryId turns into null.
            String storedSeed = ChecksumUtil.withChecksum(seed);
            ctx.getSharedPreferences(this.prefsName, 0).edit().putString(this.prefsKey, storedSeed).apply();
        } else {
            seed = ChecksumUtil.verifyAndStrip(seed);
        }
        // Derives the secondary identifier again, so this path also reads or creates the stored
        // UUID.
        byte[] secondary = this.generateSecondary(ctx);
        String pairHash = new PairHasher().hash(Hex.toHexString(secondary), seed);

        return CryptoUtils.transform(256, pairHash.getBytes());
    }

    private byte[] generateSecondary(Context ctx) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException {
        if (SettingsIdentitySource.isEmulator()) {
            return CryptoUtils.transform(512, ResourceStrings.get(ResourceIds.emulator_secondary_seed).getBytes());
        }

        String alias = ctx.getString(ResourceIds.keystore_alias);
        KeystoreCipher kCipher = new KeystoreCipher(ctx, alias);
        String uuidStr = null;

        byte[] uuidBytes = null;
        String fromStorage = this.readStoredIdentity(ctx);
        boolean exists = false;
        try {
            exists = SecureFileStore.hasStoredKey(ctx, alias);
        }
        catch (Exception ex)
        {}
        // The file-key case is checked first. It takes effect when a key file and a stored value
        // both exist. Next comes a key-store entry with a stored value. Otherwise a new UUID is
        // created, encrypted and saved.
        if (exists && fromStorage != null) {
            String src = SecureFileStore.decryptStored(ctx, fromStorage, alias);
            // The file-key path stores plain hex without a checksum, so the value is decoded
            // directly.
            uuidBytes = Hex.decode(src);
        } else if (fromStorage != null && kCipher.isKeyPresent()) {
            uuidBytes = decryptStored(kCipher, fromStorage);
        } else {
            uuidBytes = this.newUuidBytes();
            try {
                uuidStr = this.encryptUuid(kCipher, uuidBytes);
            }
            catch (IllegalStateException ex)
            {
                ex.printStackTrace();
                String uuidHex = Hex.toHexString(uuidBytes);
                uuidStr = SecureFileStore.encryptStored(ctx, uuidHex, alias);
            }
            // The result of saveValue is not checked.
            this.storeIdentity(ctx, uuidStr);
        }

        String settingsId = this.getSettingsId(ctx);
        // The UUID text is joined with the settings ID: 36 UUID characters plus a 16-character ID
        // give 52 characters before transform.
        uuidStr = new StringBuffer().append(new String(uuidBytes)).append(settingsId).toString();

        return CryptoUtils.transform(512, uuidStr.getBytes());
    }

    private String encryptUuid(KeystoreCipher cipher, byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException {
        // 36 UUID bytes become 72 hex characters, and the checksum adds 8, so 80 bytes are
        // encrypted.
        String uuidHex = new String(Hex.encode(bytes));
        uuidHex = ChecksumUtil.withChecksum(uuidHex);
        byte[] encryptedUuid = cipher.encrypt(uuidHex.getBytes());
        return new String(encryptedUuid);
    }

    private byte[] newUuidBytes() {
        SecureRandom random = new SecureRandom();
        String uuidStr = UUID.randomUUID().toString();
        byte[] uuidBytes = uuidStr.getBytes();
        return uuidBytes;
    }

    private byte[] decryptStored(KeystoreCipher cipher, String stored) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException {
        // Reverses encryptUuid: hex-decode, decrypt, then check and strip the CRC trailer.
        byte[] encryptedUuid = cipher.decrypt(stored.getBytes());
        String uuidHex = new String(encryptedUuid);
        uuidHex = ChecksumUtil.verifyAndStrip(uuidHex);
        if(uuidHex.isEmpty()) {
            return null;
        }

        byte[] uuid = Hex.decode(uuidHex);
        return uuid;
    }

    public static boolean isEmulator() {
        // && binds tighter than ||, so the brand and device prefixes count only when both match.
        return Build.FINGERPRINT.startsWith(ResourceStrings.get(ParamKeys.s_generic_string)) || Build.FINGERPRINT.startsWith(ResourceStrings.get(ParamKeys.s_unknown)) || Build.MODEL.contains(ResourceStrings.get(ParamKeys.s_google_sdk)) || Build.MODEL.contains(ResourceStrings.get(ParamKeys.s_emulator)) || Build.MODEL.contains(ResourceStrings.get(ParamKeys.s_android_sdk_build_x86)) || Build.MANUFACTURER.contains(ResourceStrings.get(ParamKeys.s_genymotion)) || Build.BRAND.startsWith(ResourceStrings.get(ParamKeys.s_generic_string)) && Build.DEVICE.startsWith(ResourceStrings.get(ParamKeys.s_generic_string)) || ResourceStrings.get(ParamKeys.s_google_sdk).equals(Build.PRODUCT);
    }

    private String readStoredIdentity(Context context) {
        // Each call builds a new store, which opens and closes the database.
        IdentityStore syncStore = new IdentityStore(context);
        String value = syncStore.readValue();
        return value;
    }

    private void storeIdentity(Context context, String value) {
        IdentityStore syncStore = new IdentityStore(context);
        syncStore.saveValue(value);
    }

    @Override
    public byte[] primaryId(Context ctx) {
        try{
            // Sets the preference names before generatePrimary reads them.
            prefsName = ResourceStrings.get(ResourceIds.prefs_name);
            prefsKey = ResourceStrings.get(ResourceIds.prefs_key);
            return this.generatePrimary(ctx);
        }
        catch(Exception e){
            // Any failure gives null, which DeviceIdentity passes on to initWithKeyPair.
            return null;
        }
    }

    @Override
    public byte[] secondaryId(Context ctx) {
        try {
            return this.generateSecondary(ctx);
        }
        catch(Exception e){
            return null;
        }
    }

    public String settingsId(Context ctx){
         return this.getSettingsId(ctx);
    }
}
