package app.otp;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import app.biometric.callback.AuthCallback;
import app.biometric.impl.BiometricAuthenticatorImpl;
import app.config.ErrorType;
import app.config.ParamKeys;
import app.config.ResourceIds;
import app.sdk.otp.api.DeviceInfo;
import app.remote.config.IdentityException;
import app.remote.config.RequestData;
import app.sdk.otp.api.TextResult;
import app.sdk.otp.device.id.DeviceIdProvider;
import app.crypto.cipher.BlockCipher;
import app.crypto.cipher.Store;
import app.crypto.sign.KeyDeriver;
import app.crypto.sign.QuadAltSigner;
import app.crypto.sign.QuadMixSigner;
import app.crypto.sign.QuadSigner;
import app.crypto.sign.QuintMixSigner;
import app.crypto.sign.QuintSigner;
import app.crypto.sign.SingleSigner;
import app.crypto.sign.SplitVerifySigner;
import app.crypto.sign.TripleAltSigner;
import app.crypto.sign.TripleSigner;
import app.crypto.sign.core.InvalidFormatException;
import app.crypto.sign.core.InvalidKeyException2;
import app.sdk.otp.engine.keygen.KeyStoreCipher;
import app.crypto.RepeatedHasher;
import app.crypto.SignatureBuilder;
import app.session.SessionCredentials;
import app.session.codec.HexEncoder;
import app.session.codec.RandomUtils;
import app.session.codec.XorCipher;
import app.device.ActivationConfig;
import app.sdk.otp.engine.model.ActivationInfo;
import app.device.ActivationResponse;
import app.device.AuthResponse;
import app.device.BaseRequest;
import app.device.ConfigRecord;
import app.device.ConfigResponse;
import app.device.CredentialsPayload;
import app.device.CryptoPayload;
import app.device.CryptoUtils;
import app.sdk.otp.engine.model.DeviceCredentialsHolder;
import app.sdk.otp.engine.model.ActivationStartRequest;
import app.sdk.otp.engine.model.ChallengeResponse;
import app.device.DeviceType;
import app.sdk.otp.engine.model.EncryptedPayload;
import app.device.DeviceRegistrationResponse;
import app.sdk.otp.engine.model.ExportPayload;
import app.device.IdPair;
import app.device.KeyBundle;
import app.sdk.otp.engine.model.KeyGenerationResponse;
import app.sdk.otp.engine.model.LinkedRecord;
import app.sdk.otp.engine.model.OtpCodePayload;
import app.sdk.otp.engine.model.OtpRequest;
import app.device.PushRegistration;
import app.sdk.otp.engine.model.QuadSignerHolder;
import app.sdk.otp.engine.model.RegistrationResponse;
import app.sdk.otp.engine.model.TransactionAnswer;
import app.device.ServerTimeResponse;
import app.device.ServiceUrls;
import app.device.ActivationSessionRequest;
import app.device.SessionStatus;
import app.device.StatusInfo;
import app.device.StringHolder;
import app.device.SyncRecord;
import app.device.TextValue;
import app.device.TokenHolder;
import app.sdk.otp.engine.model.TransactionHolder;
import app.device.TransactionResponse;
import app.device.UserProfile;
import app.sdk.otp.engine.uri.OtpUriDetails;
import app.sdk.otp.engine.uri.OtpUriParser;
import app.sdk.otp.engine.util.NetworkUtil;
import app.sdk.otp.engine.util.ResourceStrings;

import com.google.gson.JsonSyntaxException;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep no fields of their own; the only shared state is the two static fields below,
 * seen by every instance. Each private method checks its arguments before any decryption and
 * returns the first failing code, so a missing argument is reported apart from a blob that will
 * not open.
 */
public class OtpActivationManager implements TokenFormatter {

    /**
     * Serves as a length in two places: the count of leading characters of the derived hash
     * compared with the server's key checksum in processKeyGeneration, and the length of the
     * random salt in registerApp, whose hash length follows the salt. Changing it changes both
     * layouts, so material made under the old length no longer lines up.
     */
    private static int digestLength = 128;

    /**
     * When false, every cipher helper that takes a Context returns its input unchanged
     * (decryptLegacy Base64-decodes it instead) and parsePayload skips decryption, so server
     * replies are read as plain JSON. wrapKey and encodeWithId2 do not read it. Being static and
     * mutable, a change applies to all instances at once.
     */
    private static boolean encryptionEnabled = true;

    /**
     * Final activation step: requires level 5, decrypts the server reply into an AuthResponse and,
     * when it is valid, stores token, expiry, region and management URL and moves the record to
     * level 6.
     */
    private String completeActivation(Context context, TextValue tokenHolder, CryptoPayload secret, String data) {
        // Arguments are checked in this order before anything is decrypted; the first failure's
        // code is returned, e.g. a null context gives 414 even if every other argument is also
        // missing.
        if (context == null) {
            return "414";
        }
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((data == null) || data.isEmpty()) {
            return "057";
        }
        try {
            // the calls below raise these exceptions without declaring them
            if (false) {
                throw (JSONException) null;
            }
            if (false) {
                throw (IdentityException) null;
            }
            SyncRecord record = new SyncRecord();
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            // fetchAndApply fills record and returns "0" or a code that is passed through
            // unchanged; the same cipher is reused below to re-encrypt, so the blob stays under
            // the same key.
            String decryptResult = SyncRecord.fetchAndApply(tokenHolder, cipher, record);
            if (!decryptResult.equals("0")) {
                return decryptResult;
            }
            if (record.getLevel() != 5) {
                return "410";
            }
            // The counter is the record's elapsed value, which restoreFromQr took from the matched
            // bundle entry's timestamp; fetchAuthResult decrypts with the same value.
            String decrypted = decryptString(context, data, String.valueOf(record.getElapsed()));
            AuthResponse authResponse = new AuthResponse(decrypted);
            if (!authResponse.isValid()) {
                return "426";
            }
            record.setLevel(6);
            // The response fields are crossed over here: the token is stored as the record's
            // region and the response region as its note.
            record.setRegion(authResponse.getToken());
            record.setExpiration(authResponse.getExpiresAt());
            record.setNote(authResponse.getRegion());
            record.getServiceUrls().setManagementUrl(authResponse.getAuthUrl());
            TextValue updated = new TextValue();
            String encryptResult = SyncRecord.encryptAndPush(record, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            // The caller's holder changes only now, after re-encryption returned "0".
            tokenHolder.setValue(updated.getValue());
            return "0";
        } catch (JsonSyntaxException | JSONException ex) {
            // Malformed JSON from either gson or org.json maps to 405; an IdentityException from
            // decryptString (414 or 950) is returned as its code.
            return "405";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Handles the server's key-generation reply at level 3. On a success status whose account and
     * device ids match those saved in the record's stats, it derives the OTP key from the shared
     * secret, checks it against the server's checksum, stores OTP settings, service URLs and
     * signer params, drops the stats, and saves the record at level 4 and the bundle with a new
     * clock offset. Any other reply resets stats, keeps level 3 and returns 050 without touching
     * the bundle.
     */
    @SneakyThrows
    private String processKeyGeneration(Context context, TextValue tokenHolder, StringHolder bundleHolder,
                                        CryptoPayload secret, String data) {
        if (context == null) {
            return "414";
        }
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((data == null) || data.isEmpty()) {
            return "056";
        }
        try {
            // the calls below raise this exception without declaring it
            if (false) {
                throw (IdentityException) null;
            }
            SyncRecord record = new SyncRecord();
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            String decryptResult = SyncRecord.fetchAndApply(tokenHolder, cipher, record);
            if (!decryptResult.equals("0")) {
                return decryptResult;
            }
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            if (record.getLevel() != 3) {
                return "410";
            }
            // Unlike completeActivation, the counter here is the stats' elapsed value, the same
            // one registerApp used to encrypt its request.
            String decrypted = decryptString(context, data, String.valueOf(record.getStats().getElapsedValue()));
            KeyGenerationResponse response = new KeyGenerationResponse(decrypted);
            if (!response.isValid()) {
                return "426";
            }
            String status = response.getStatus();
            String accountId = response.getAccountId();
            String deviceId = response.getDeviceId();
            String keyLabel = response.getKeyLabel();
            String algorithm = response.getAlgorithm();
            String keyChecksum = response.getKeyChecksum();
            // All three must hold; a reply naming another account or device falls through to the
            // reset branch below just like a failure status.
            if (status.equals(ResourceStrings.get(ResourceIds.keygen_success))
                    && record.getStats().getAccountId().equals(accountId)
                    && record.getStats().getDeviceId().equals(deviceId)) {
                // Clock offset in seconds, server minus local. Example: server time 1000 and a
                // local clock of 990000 ms give 1000 − 990 = 10; createTimedCode and the OTP
                // generators add it back.
                long timeOffset = response.getServerTime() - System.currentTimeMillis() / 1000L;
                bundle.setTimestamp(timeOffset);
                // A positive digit count enables that code kind with its period; zero or less only
                // clears the enabled flag and leaves the earlier digits and period in place.
                if (response.getCodeDigits() > 0) {
                    record.getOtpSettings().setCodeDigits(response.getCodeDigits());
                    record.getOtpSettings().setCodePeriod(response.getCodePeriod());
                    record.getOtpSettings().setCodeEnabled(true);
                } else {
                    record.getOtpSettings().setCodeEnabled(false);
                }
                if (response.getSignatureDigits() > 0) {
                    record.getOtpSettings().setSignatureDigits(response.getSignatureDigits());
                    record.getOtpSettings().setSignaturePeriod(response.getSignaturePeriod());
                    record.getOtpSettings().setSignatureEnabled(true);
                } else {
                    record.getOtpSettings().setSignatureEnabled(false);
                }
                record.getStats().setTimeOffset(timeOffset);
                record.getStats().setCodeDigits(response.getCodeDigits());
                record.getStats().setCodePeriod(response.getCodePeriod());
                record.getStats().setSignatureDigits(response.getSignatureDigits());
                record.getStats().setSignaturePeriod(response.getSignaturePeriod());
                record.getStats().setKeyLabel(keyLabel);
                record.getStats().setAlgorithm(algorithm);
                record.getStats().setActivationUrl(response.getServiceUrls().getActivationUrl());
                record.getStats().setDeviceUrl(response.getServiceUrls().getDeviceUrl());
                record.getStats().setDskppUrl(response.getServiceUrls().getDskppUrl());
                record.getStats().setManagementUrl(response.getServiceUrls().getManagementUrl());
                record.getStats().setKeyChecksum(keyChecksum);
                String activationCode = record.getStats().getActivationCode();
                String sharedSecret = record.getStats().getSharedSecret();
                // Hash input is the fixed text "Key generation", then the attribute value stored
                // under the identity key, then the activation code, joined with no separators.
                String info = "Key generation"
                        + record.getStats().getAttributes().getString(record.getStats().getIdentityKey()) + activationCode;
                int length = digestLength;
                // The first digestLength characters of the derived text are the checksum part and
                // the rest is the hex key. Example: with length 128, a derived string of 128 + 64
                // characters leaves a 64-hex-character key, 32 bytes once decoded.
                String derived = RepeatedHasher.deriveRepeatedHash(sharedSecret, info, length);
                // the first part of the derived value must match the checksum sent by the server
                if (!derived.substring(0, length).equalsIgnoreCase(new String(Base64.decode(keyChecksum, Base64.NO_WRAP)))) {
                    // Nothing has been saved yet, so a checksum mismatch leaves both holders
                    // unchanged.
                    return "051";
                }
                String key = derived.substring(length);
                String algorithmId = record.getStats().getCredentials().getToken();
                String deviceName = record.getDeviceName();
                // The signer params are built once from the key, shared secret, credentials token
                // and device name and kept in the record; encryptForToken reuses them for every
                // later export.
                record.setCipherParams(new QuadSigner().createParams(key, sharedSecret, algorithmId, deviceName));
                org.apache.commons.codec.binary.BaseNCodec codec = new org.apache.commons.codec.binary.Base32();
                // The hex key is turned into bytes and stored Base32-encoded in two places;
                // generateCodeWithCounter, wrapKey, encodeWithId2 and the challenge methods decode
                // record.getEncodedSecret() back to these bytes.
                record.getStats().setEncodedSecret(codec.encodeToString(HexEncoder.decode(key)));
                record.setEncodedSecret(codec.encodeToString(HexEncoder.decode(key)));
                // Region is copied out of stats before stats is set to null two lines below;
                // swapping these steps would read from a cleared stats object.
                record.setRegion(record.getStats().getRegion());
                record.setLevel(4);
                record.setStats(null);
                TextValue updated = new TextValue();
                String encryptResult = SyncRecord.encryptAndPush(record, cipher, updated);
                if (!encryptResult.equals("0")) {
                    return encryptResult;
                }
                StringHolder updatedBundle = new StringHolder();
                String encodeResult = KeyBundle.encryptRequest(bundle, cipher, updatedBundle);
                if (!encodeResult.equals("0")) {
                    return encodeResult;
                }
                // Record and bundle were both encrypted before either holder is written, so a
                // failure in the second encryption leaves both holders as they were.
                bundleHolder.setValue(updatedBundle.getValue());
                tokenHolder.setValue(updated.getValue());
                return "0";
            }
            // Reset branch: the collected stats are replaced by an empty UserProfile and saved at
            // level 3, and the caller sees 050.
            record.setStats(new UserProfile());
            TextValue updated = new TextValue();
            String encryptResult = SyncRecord.encryptAndPush(record, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            tokenHolder.setValue(updated.getValue());
            return "050";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Replaces the push entry under entryKey with one decrypted from data. The entry's timestamp
     * picks the key: zero decrypts with the device-wide QuintSigner parts (encryptValue), anything
     * else with KeyDeriver parts that include that timestamp (encryptWithEntry). A non-empty
     * timestamp argument first overwrites the stored entry's timestamp in memory to steer that
     * choice; it is not saved, because the entry is then replaced by the decrypted one. An
     * unparsable timestamp gives 431.
     */
    @SneakyThrows
    private String updateEntryValue(Context context, StringHolder bundleHolder, CryptoPayload secret, String data,
                                    String timestamp, String entryKey) {
        if (context == null) {
            return "414";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((entryKey == null) || entryKey.isEmpty()) {
            return "422";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((data == null) || data.isEmpty()) {
            return "625";
        }
        BlockCipher cipher;
        KeyBundle bundle;
        PushRegistration entry;
        try {
            // the calls below raise this exception without declaring it
            if (false) {
                throw (IdentityException) null;
            }
            cipher = new BlockCipher(secret.getEncryptionKey());
            bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            // entry is the map's own object, so the timestamp set below is what encryptWithEntry
            // reads back through bundle.getEntries().
            entry = bundle.getEntries().get(entryKey);
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
        if (timestamp != null) {
            try {
                if (!timestamp.isEmpty()) {
                    entry.setTimestamp(Long.parseLong(timestamp));
                }
            } catch (Exception ex) {
                return "431";
            }
        }
        try {
            // the calls below raise this exception without declaring it
            if (false) {
                throw (IdentityException) null;
            }
            // The choice uses the timestamp after the optional override; e.g. the argument "0" on
            // an entry stamped 7 sends decryption to encryptValue instead of encryptWithEntry.
            String decrypted = entry.getTimestamp() == 0L
                    ? encryptValue(context, data)
                    : encryptWithEntry(context, data, bundle, entryKey);
            PushRegistration updatedEntry = new PushRegistration(decrypted);
            // The entry is replaced only when the new timestamp is non-zero. Otherwise 431 is
            // returned and the bundle holder keeps its value.
            if (updatedEntry.getTimestamp() != 0L) {
                Map<String, PushRegistration> entries = bundle.getEntries();
                entries.put(entryKey, updatedEntry);
                bundle.setEntries(entries);
                StringHolder updated = new StringHolder();
                String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
                if (!encryptResult.equals("0")) {
                    return encryptResult;
                }
                bundleHolder.setValue(updated.getValue());
                return "0";
            }
            return "431";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Decrypts entry data produced with the parts encodeSecretEntry uses: decodeLegacy keys a
     * QuadAltSigner with entryId. The bundle is decrypted only to prove the secret opens it; it is
     * neither changed nor saved. result receives the plaintext only on success.
     */
    private String restoreEntry(Context context, StringHolder bundleHolder, CryptoPayload secret, String entryId,
                                String encryptedData, TextResult result) {
        if (context == null) {
            return "414";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((entryId == null) || (entryId.length() == 0)) {
            return "431";
        }
        if ((encryptedData == null) || encryptedData.isEmpty()) {
            return "063";
        }
        try {
            // the calls below raise these exceptions without declaring them
            if (false) {
                throw (JSONException) null;
            }
            if (false) {
                throw (IdentityException) null;
            }
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, new BlockCipher(secret.getEncryptionKey()), bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            result.setValue(decodeLegacy(context, encryptedData, entryId));
            return "0";
        } catch (JsonSyntaxException | JSONException ex) {
            return "405";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Marks each push entry with how its installation id relates to the bundle's instance id and
     * copies the whole bundle into target; nothing is re-encrypted, so the marks exist only in
     * target. Status 1 means both ids are empty, 2 equal ignoring case, 3 different; an entry
     * where either id is null keeps its old status. Example: instance "ab" with entry "AB" gives
     * 2, with entry "" gives 3. There is no catch block, so decryption exceptions reach the
     * caller.
     */
    private String refreshEntryStates(StringHolder bundleHolder, CryptoPayload secret, KeyBundle target) {
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if (target == null) {
            return "404";
        }
        BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
        KeyBundle bundle = new KeyBundle();
        String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
        if (!decodeResult.equals("0")) {
            return decodeResult;
        }
        String instanceId = bundle.getInstanceId();
        for (Map.Entry<String, PushRegistration> entry : bundle.getEntries().entrySet()) {
            String entryInstallationId = entry.getValue().getInstallationId();
            if ((instanceId != null) && (entryInstallationId != null)) {
                int status = instanceId.isEmpty() && entryInstallationId.isEmpty()
                        ? 1
                        : instanceId.equalsIgnoreCase(entryInstallationId) ? 2 : 3;
                bundle.getEntries().get(entry.getKey()).setPushStatus(status);
            }
        }
        target.copyFrom(bundle);
        return "0";
    }

    /**
     * Decrypts into a temporary record and copies it into target only after decryption returned
     * "0", so target is untouched on failure. There is no catch block, so decryption exceptions
     * reach the caller.
     */
    private String copyState(TextValue tokenHolder, CryptoPayload secret, SyncRecord target) {
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if (target == null) {
            return "404";
        }
        BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
        SyncRecord record = new SyncRecord();
        String decryptResult = SyncRecord.fetchAndApply(tokenHolder, cipher, record);
        if (!decryptResult.equals("0")) {
            return decryptResult;
        }
        target.copyFrom(record);
        return "0";
    }

    /**
     * Loads the stored ConfigRecord, re-parses its URI into a fresh StatusInfo and copies both
     * into target together with a fingerprint. Nothing is saved back; a stored URI that no longer
     * parses returns parseUri's code.
     */
    private String buildSignedPayload(TokenHolder configHolder, CryptoPayload secret, ConfigRecord target) {
        if ((configHolder == null) || (configHolder.getToken() == null) || configHolder.getToken().isEmpty()) {
            return "420";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if (target == null) {
            return "404";
        }
        try {
            ConfigRecord record = new ConfigRecord();
            String decodeResult = ConfigRecord.pullRecord(configHolder, new BlockCipher(secret.getEncryptionKey()), record);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            StatusInfo statusInfo = new StatusInfo();
            String parseResult = parseUri(record.getCacheKey(), statusInfo);
            if (!parseResult.equals("0")) {
                return parseResult;
            }
            record.setStatusInfo(statusInfo);
            target.copyFrom(record);
            // The fingerprint is CryptoUtils.transform(1, ...) over the encoded secret's bytes in
            // the platform charset, as upper-case hex; Locale.ENGLISH keeps upper-casing the same
            // whatever the device language.
            target.setFingerprint(HexEncoder.encode(CryptoUtils.transform(1, record.getStatusInfo().getDetail().getBytes()))
                    .toUpperCase(Locale.ENGLISH));
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Removes the push entry under entryKey and saves the bundle. A missing key is not an error:
     * the bundle is re-encrypted unchanged and "0" is returned, the same as after a removal.
     */
    private String decodeSomething(StringHolder bundleHolder, CryptoPayload secret, String entryKey) {
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((entryKey == null) || entryKey.isEmpty()) {
            return "060";
        }
        try {
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            Map<String, PushRegistration> entries = bundle.getEntries();
            if (entries.containsKey(entryKey)) {
                entries.remove(entryKey);
            }
            bundle.setEntries(entries);
            StringHolder updated = new StringHolder();
            String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            bundleHolder.setValue(updated.getValue());
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Sets the bundle's name; only null is rejected with 951, and an empty string is stored as
     * given.
     */
    private String renameEntry(StringHolder bundleHolder, CryptoPayload secret, String name) {
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if (name == null) {
            return "951";
        }
        try {
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            bundle.setName(name);
            StringHolder updated = new StringHolder();
            String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            bundleHolder.setValue(updated.getValue());
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Sets the first PIN, allowed only while none is stored (otherwise 528). It stores the
     * normalized PIN, zeroes the PIN mismatch counter (version) and the recovery mismatch counter
     * (level), marks the PIN enabled and locked, and creates an eight-digit recovery code whose
     * normalized form is kept as salt. The plain code is returned through the caller's buffer.
     */
    private String initPin(StringHolder bundleHolder, CryptoPayload secret, String pin, StringBuffer recoveryCode) {
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((pin == null) || pin.isEmpty()) {
            return "525";
        }
        if (recoveryCode == null) {
            return "533";
        }
        // Cleared first so a reused buffer does not put old digits in front of the new code.
        if (recoveryCode.length() != 0) {
            recoveryCode.setLength(0);
        }
        try {
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            if (!bundle.getKey().isEmpty()) {
                return "528";
            }
            bundle.setKey(KeyBundle.normalizeKey(pin));
            bundle.setVersion(0);
            bundle.setEnabled(true);
            // Each of the eight digits is drawn from 0–9 on its own, so the code can start with 0
            // and is kept as text, e.g. "04719236".
            for (int digit = 0; digit < 8; digit++) {
                recoveryCode.append(new SecureRandom().nextInt(10));
            }
            bundle.setSalt(KeyBundle.normalizeKey(recoveryCode.toString()));
            bundle.setLevel(0);
            bundle.setLocked(true);
            StringHolder updated = new StringHolder();
            String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
            // The buffer already holds the new code at this point, so an encryption failure leaves
            // it with digits the bundle never stored.
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            bundleHolder.setValue(updated.getValue());
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Stores anotherDevice in the OTP settings' enabled flag of an activated (level 6) record. It
     * refuses with 532 while the settings report a positive timeout.
     */
    private String setBackupFlag(TextValue tokenHolder, CryptoPayload secret, boolean anotherDevice) {
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        try {
            SyncRecord record = new SyncRecord();
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            String decryptResult = SyncRecord.fetchAndApply(tokenHolder, cipher, record);
            if (!decryptResult.equals("0")) {
                return decryptResult;
            }
            if (record.getLevel() != 6) {
                return "410";
            }
            if (record.getOtpSettings().getTimeout() > 0) {
                return "532";
            }
            record.getOtpSettings().setEnabled(anotherDevice);
            TextValue updated = new TextValue();
            String encryptResult = SyncRecord.encryptAndPush(record, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            tokenHolder.setValue(updated.getValue());
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Sets backupEnabled on the third-party ConfigRecord and saves it; this path has no level
     * check, unlike setBackupFlag.
     */
    private String setThirdPartyBackupFlag(TokenHolder configHolder, CryptoPayload secret, boolean enabled) {
        if ((configHolder == null) || (configHolder.getToken() == null) || configHolder.getToken().isEmpty()) {
            return "420";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        try {
            ConfigRecord record = new ConfigRecord();
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            String decodeResult = ConfigRecord.pullRecord(configHolder, cipher, record);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            record.setBackupEnabled(enabled);
            TokenHolder updated = new TokenHolder();
            String encodeResult = ConfigRecord.pushRecord(record, cipher, updated);
            if (!encodeResult.equals("0")) {
                return encodeResult;
            }
            configHolder.setToken(updated.getToken());
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Saves the instance id that refreshEntryStates compares with each entry's installation id and
     * that saveEntry copies into every entry it builds.
     */
    private String storeInstanceId(StringHolder bundleHolder, CryptoPayload secret, String instanceId) {
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((instanceId == null) || instanceId.isEmpty()) {
            return "061";
        }
        try {
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            bundle.setInstanceId(instanceId);
            StringHolder updated = new StringHolder();
            String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            bundleHolder.setValue(updated.getValue());
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Updates the bundle's clock offset from a server-time reply. With encryption on, data must be
     * a JSON wrapper whose "data" field is decrypted with a QuintMixSigner built from four
     * resource strings; a missing field raises IdentityException 950, which is not caught here and
     * reaches the caller. Offset example: server 5000 s and local 5002000 ms give −2.
     */
    private String parsePayload(StringHolder bundleHolder, CryptoPayload secret, String data) {
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((data == null) || data.isEmpty()) {
            return "251";
        }
        try {
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            if (encryptionEnabled) {
                String payload = extractData(parseJson(data));
                QuintMixSigner signer = new QuintMixSigner();
                data = signer.decrypt(signer.createParams(ResourceStrings.get(ResourceIds.cipher_base_key),
                        ResourceStrings.get(ParamKeys.s_sync), ResourceStrings.get(ParamKeys.s_time),
                        ResourceStrings.get(ResourceIds.cipher_salt)), payload);
            }
            // A reply without server time returns 426 and leaves the stored offset as it was.
            ServerTimeResponse response = new ServerTimeResponse(data);
            if (!response.hasServerTime()) {
                return "426";
            }
            // The offset is whole seconds; local milliseconds are divided down before subtracting.
            bundle.setTimestamp(response.getServerTime() - System.currentTimeMillis() / 1000L);
            StringHolder updated = new StringHolder();
            String encodeResult = KeyBundle.encryptRequest(bundle, cipher, updated);
            if (!encodeResult.equals("0")) {
                return encodeResult;
            }
            bundleHolder.setValue(updated.getValue());
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Checks that the JSON field named by the response_code_key resource equals expected, ignoring
     * case. Malformed JSON throws org.json's JSONException, which the gson-specific catch does not
     * map, so it reaches the caller.
     */
    @SneakyThrows
    private String matchResponseCode(Context context, String response, String expected) {
        if (context == null) {
            return "414";
        }
        if ((expected == null) || (expected.length() == 0)) {
            return "156";
        }
        if ((response == null) || (response.length() == 0)) {
            return "405";
        }
        try {
            // A missing field reads as "" and, since an empty expected value was refused above,
            // fails the match with 405.
            if (new JSONObject(response).optString(context.getString(ResourceIds.response_code_key), "")
                    .equalsIgnoreCase(expected)) {
                return "0";
            }
            return "405";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Checks a PIN against the stored normalized PIN. A match zeroes both counters (version and
     * level) and saves; a mismatch adds one to version, saves it and returns 530. This method
     * compares the count with no limit. With no PIN set it returns 529 and leaves the bundle
     * alone.
     */
    private String verifyAttempt(StringHolder bundleHolder, CryptoPayload secret, String pin) {
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((pin == null) || pin.isEmpty()) {
            return "525";
        }
        try {
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            if (bundle.getKey().isEmpty()) {
                return "529";
            }
            if (KeyBundle.normalizeKey(pin).equals(bundle.getKey())) {
                bundle.setVersion(0);
                bundle.setLevel(0);
                StringHolder updated = new StringHolder();
                String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
                if (!encryptResult.equals("0")) {
                    return encryptResult;
                }
                bundleHolder.setValue(updated.getValue());
                return "0";
            }
            // The failed attempt is saved before 530 is returned, so the count survives; e.g.
            // version 2 becomes 3.
            bundle.setVersion(bundle.getVersion() + 1);
            StringHolder updated = new StringHolder();
            String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            bundleHolder.setValue(updated.getValue());
            return "530";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Unlocks with the recovery code, whose normalized form must equal the stored salt. A match
     * removes the PIN entirely (empty key and salt, disabled, unlocked, both counters zero); a
     * mismatch adds one to level, saves it and returns 535. A PIN must be set (534 otherwise).
     */
    private String resetAttempts(StringHolder bundleHolder, CryptoPayload secret, String recoveryCode) {
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((recoveryCode == null) || recoveryCode.isEmpty()) {
            return "533";
        }
        try {
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            if (bundle.getKey().isEmpty()) {
                return "534";
            }
            // The recovery check uses the salt written by initPin or buildPairedKey, which was
            // normalized the same way.
            if (KeyBundle.normalizeKey(recoveryCode).equals(bundle.getSalt())) {
                bundle.setVersion(0);
                bundle.setKey("");
                bundle.setEnabled(false);
                bundle.setLevel(0);
                bundle.setSalt("");
                bundle.setLocked(false);
                StringHolder updated = new StringHolder();
                String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
                if (!encryptResult.equals("0")) {
                    return encryptResult;
                }
                bundleHolder.setValue(updated.getValue());
                return "0";
            }
            bundle.setLevel(bundle.getLevel() + 1);
            StringHolder updated = new StringHolder();
            String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            bundleHolder.setValue(updated.getValue());
            return "535";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Two upper-case hex digits per byte; a negative byte prints as its unsigned value because %X
     * on a Byte adds 256. Example: {0x0A, (byte) 0xFF} gives "0AFF", and an empty array gives "".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        int length = bytes.length;
        for (int index = 0; index < length; index++) {
            builder.append(String.format("%02X", bytes[index]));
        }
        return builder.toString();
    }

    /**
     * Builds the wrapper that the decrypt helpers read back through parseJson and extractData:
     * {"id": Base64 of id, "data": data}.
     */
    private String wrapWithId(String id, String data) throws JSONException {
        return buildJson("id", id, data);
    }

    /**
     * A null value leaves the key out, so wrapWithId(null, d) yields only {"data": d}. The value
     * is Base64-encoded from its platform-charset bytes without line breaks.
     */
    private String buildJson(String key, String value, String data) throws JSONException {
        JSONObject object = new JSONObject();
        if (value != null) {
            object.put(key, Base64.encodeToString(value.getBytes(), Base64.NO_WRAP));
        }
        object.put("data", data);
        return object.toString();
    }

    /**
     * Changes the PIN. The old PIN must match the stored key (otherwise version goes up by one, is
     * saved, and 530 returns) and the new one must normalize differently (531). On success it
     * stores the new key, zeroes both counters and issues a fresh eight-digit recovery code into
     * the caller's buffer, replacing the salt; enabled and locked keep their values.
     */
    private String buildPairedKey(StringHolder bundleHolder, CryptoPayload secret, String oldPin, String newPin,
                                  StringBuffer recoveryCode) {
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((oldPin == null) || oldPin.isEmpty()) {
            return "526";
        }
        if ((newPin == null) || newPin.isEmpty()) {
            return "527";
        }
        if (recoveryCode == null) {
            return "409";
        }
        if (recoveryCode.length() != 0) {
            recoveryCode.setLength(0);
        }
        try {
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            if (bundle.getKey().isEmpty()) {
                return "529";
            }
            String oldKey = KeyBundle.normalizeKey(oldPin);
            if (oldKey.equals(bundle.getKey())) {
                String newKey = KeyBundle.normalizeKey(newPin);
                // The comparison is on normalized forms, so two inputs that normalize alike count
                // as the same PIN.
                if (oldKey.equals(newKey)) {
                    return "531";
                }
                bundle.setKey(newKey);
                bundle.setVersion(0);
                for (int digit = 0; digit < 8; digit++) {
                    recoveryCode.append(new SecureRandom().nextInt(10));
                }
                bundle.setSalt(KeyBundle.normalizeKey(recoveryCode.toString()));
                bundle.setLevel(0);
                StringHolder updated = new StringHolder();
                String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
                if (!encryptResult.equals("0")) {
                    return encryptResult;
                }
                bundleHolder.setValue(updated.getValue());
                return "0";
            }
            bundle.setVersion(bundle.getVersion() + 1);
            StringHolder updated = new StringHolder();
            String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            bundleHolder.setValue(updated.getValue());
            return "530";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Counterpart of encodeWithId: unwraps the JSON "data" field and decrypts it with a
     * SingleSigner keyed only by counter. Callers choose the counter: completeActivation and
     * fetchAuthResult pass the record's elapsed value, registerApp and processKeyGeneration the
     * stats' elapsed value. Any failure, including a missing "data" field, becomes
     * IdentityException 950.
     */
    @SneakyThrows
    private String decryptString(Context context, String data, String counter) {
        if (!encryptionEnabled) {
            return data;
        }
        if (context == null) {
            throw new IdentityException("414");
        }
        // The looked-up string is discarded; the call only turns a NullPointerException from this
        // lookup into 414 before any decryption is tried.
        try {
            context.getString(ResourceIds.cipher_base_key);
        } catch (NullPointerException ex) {
            throw new IdentityException("414");
        }
        try {
            SingleSigner signer = new SingleSigner();
            return signer.decrypt(signer.createParams(counter), extractData(parseJson(data)));
        } catch (Exception ex) {
            throw new IdentityException("950");
        }
    }

    /**
     * Changes the PIN after a biometric prompt in place of the old PIN. It first checks that a PIN
     * exists (handler.load("529")) and that newPin differs from it (handler.remove("531")), then
     * shows the prompt. On success buildPairedKey runs with the stored key as the old PIN and
     * handler.put receives the new recovery code and the updated bundle; a non-zero code or an
     * exception goes to handler.remove. Results arrive only through handler, from the prompt's
     * callbacks.
     */
    private void authenticateBiometric(Context context, String title, String subtitle, String description,
                                       StringHolder bundleHolder, CryptoPayload secret, String newPin, Store handler) {
        if (context == null) {
            handler.remove("414");
            return;
        }
        BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
        KeyBundle bundle = new KeyBundle();
        KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
        if (bundle.getKey().isEmpty()) {
            handler.load("529");
            return;
        }
        try {
            // Any exception from this comparison is swallowed and the prompt is still shown.
            if (KeyBundle.normalizeKey(newPin).equals(bundle.getKey())) {
                handler.remove("531");
                return;
            }
        } catch (Exception ex) {
        }
        try {
            // context must also be a FragmentActivity; otherwise the ClassCastException is
            // reported through handler.remove with its message by the outer catch.
            new BiometricAuthenticatorImpl(context, (FragmentActivity) context).authenticate(new AuthCallback() {
                @Override
                public void onError(int errorCode, CharSequence message) {
                    // Errors and retries only clear the handler; a failed match further down
                    // reports an empty string through load instead.
                    handler.clear();
                }

                @Override
                public void onSuccess() {
                    StringBuffer resultBuffer = new StringBuffer();
                    try {
                        // The stored key is passed as the old PIN, and buildPairedKey writes
                        // bundleHolder before handler.put reads it, so the handler receives the
                        // new encrypted bundle.
                        String result = buildPairedKey(bundleHolder, secret, bundle.getKey(), newPin, resultBuffer);
                        if (result.equals("0")) {
                            handler.put(resultBuffer.toString(), new RequestData(bundleHolder.getValue()));
                        } else {
                            handler.remove(result);
                        }
                    } catch (Exception e) {
                        handler.remove(e.getMessage());
                    }
                }

                @Override
                public void onFailed() {
                    handler.load("");
                }

                @Override
                public void onRetry() {
                    handler.clear();
                }
            }, title, subtitle, description);
        } catch (Exception ex) {
            handler.remove(ex.getMessage());
        }
    }

    /**
     * Decrypts raw, unwrapped data with a TripleSigner built from the QR-code key resources;
     * restoreFromQr, importEntry and detectCodeType read scanned text through it. With encryption
     * off it Base64-decodes instead, so input must still be Base64. Failures become 950.
     */
    @SneakyThrows
    private String decryptLegacy(Context context, String data) {
        if (!encryptionEnabled) {
            return new String(Base64.decode(data, Base64.NO_WRAP));
        }
        if (context == null) {
            throw new IdentityException("414");
        }
        try {
            context.getString(ResourceIds.cipher_base_key);
        } catch (NullPointerException ex) {
            throw new IdentityException("414");
        }
        try {
            TripleSigner signer = new TripleSigner();
            return signer.decrypt(signer.createParams(context.getString(ResourceIds.cipher_base_key),
                    context.getString(ResourceIds.qrcode_cipher_key),
                    context.getString(ResourceIds.qrcode_cipher_salt)), data);
        } catch (Exception ex) {
            throw new IdentityException("950");
        }
    }

    /**
     * Builds a push entry from the session status plus this device's OS name, release, network
     * operator, manufacturer and model; saveEntry compares the result with the stored entry
     * through equals.
     */
    private PushRegistration createEntry(Context context, String instanceId, SessionStatus status) {
        PushRegistration entry = new PushRegistration(status);
        entry.setInstallationId(instanceId);
        entry.setOsName("ANDROID");
        entry.setOsVersion(Build.VERSION.RELEASE);
        entry.setNetworkOperator(NetworkUtil.getNetworkOperator(context));
        entry.setManufacturer(Build.MANUFACTURER);
        entry.setModel(Build.MODEL);
        return entry;
    }

    /**
     * Decrypts JSON-wrapped data with a QuintSigner built from the base, device and salt key
     * resources; encodeParam encrypts with the same three parts. updateEntryValue uses it for
     * entries whose timestamp is still 0.
     */
    @SneakyThrows
    private String encryptValue(Context context, String data) {
        if (!encryptionEnabled) {
            return data;
        }
        if (context == null) {
            throw new IdentityException("414");
        }
        try {
            context.getString(ResourceIds.cipher_base_key);
        } catch (NullPointerException ex) {
            throw new IdentityException("414");
        }
        try {
            QuintSigner signer = new QuintSigner();
            return signer.decrypt(signer.createParams(context.getString(ResourceIds.cipher_base_key),
                    context.getString(ResourceIds.device_cipher_key),
                    context.getString(ResourceIds.cipher_salt)), extractData(parseJson(data)));
        } catch (Exception ex) {
            throw new IdentityException("950");
        }
    }

    /**
     * Copies device facts into deviceInfo: OS name, release, manufacturer and model straight from
     * Build, and push token, app version and name, language, time zone, device name, screen size
     * and app id from a ConfigResponse built from status. Returns 414 for a null context and "0"
     * otherwise.
     */
    private String fillDeviceInfo(Context context, SessionStatus status, DeviceInfo deviceInfo) {
        if (context == null) {
            return "414";
        }
        ConfigResponse configResponse = new ConfigResponse(status);
        configResponse.setOsName("ANDROID");
        configResponse.setOsVersion(Build.VERSION.RELEASE);
        configResponse.setNetworkOperator(NetworkUtil.getNetworkOperator(context));
        configResponse.setManufacturer(Build.MANUFACTURER);
        configResponse.setVerified(status.isVerified());
        configResponse.setModel(Build.MODEL);
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setOsVersion(Build.VERSION.RELEASE);
        deviceInfo.setOsName("ANDROID");
        deviceInfo.setManufacturer(Build.MANUFACTURER);
        deviceInfo.setPushToken(configResponse.getPushToken());
        deviceInfo.setAppVersion(configResponse.getAppVersion());
        deviceInfo.setAppName(configResponse.getAppName());
        deviceInfo.setLanguage(configResponse.getLanguage());
        deviceInfo.setTimeZone(configResponse.getTimeZone());
        deviceInfo.setDeviceName(configResponse.getDeviceName());
        deviceInfo.setScreenSize(configResponse.getScreenSize());
        deviceInfo.setAppId(configResponse.getAppId());
        return "0";
    }

    /**
     * Decrypts JSON-wrapped data with a KeyDeriver whose last key part is the timestamp of the
     * entry under entryKey; encodeSecret encrypts with the same parts, given that timestamp
     * directly. An absent entryKey fails inside the try and is reported as 950.
     */
    @SneakyThrows
    private String encryptWithEntry(Context context, String data, KeyBundle bundle, String entryKey) {
        if (!encryptionEnabled) {
            return data;
        }
        if (context == null) {
            throw new IdentityException("414");
        }
        try {
            context.getString(ResourceIds.cipher_base_key);
        } catch (NullPointerException ex) {
            throw new IdentityException("414");
        }
        try {
            KeyDeriver signer = new KeyDeriver();
            return signer.decrypt(signer.createParams(context.getString(ResourceIds.cipher_base_key),
                    context.getString(ResourceIds.device_cipher_key),
                    context.getString(ResourceIds.cipher_salt),
                    context.getString(ResourceIds.counter_cipher_key),
                    String.valueOf(bundle.getEntries().get(entryKey).getTimestamp())), extractData(parseJson(data)));
        } catch (Exception ex) {
            throw new IdentityException("950");
        }
    }

    /**
     * Creates the first, empty bundle. It goes ahead only when the holder's value is exactly the
     * empty string: a null value or an existing bundle returns 417, so a stored bundle is never
     * overwritten here.
     */
    private String checkEmpty(StringHolder bundleHolder, CryptoPayload secret) {
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || !bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        try {
            KeyBundle bundle = new KeyBundle();
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            StringHolder updated = new StringHolder();
            String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            bundleHolder.setValue(updated.getValue());
            return "0";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Decrypts raw data with a QuadMixSigner keyed by the entry's timestamp, label and
     * installation id; encryptEntryResult encrypts with the same parts. loadEntries calls it once
     * per entry to find the one whose key opens data.
     */
    @SneakyThrows
    private String encryptEntry(Context context, String data, PushRegistration entry) {
        if (!encryptionEnabled) {
            return data;
        }
        if (context == null) {
            throw new IdentityException("414");
        }
        try {
            context.getString(ResourceIds.cipher_base_key);
        } catch (NullPointerException ex) {
            throw new IdentityException("414");
        }
        try {
            QuadMixSigner signer = new QuadMixSigner();
            String timestamp = String.valueOf(entry.getTimestamp());
            // A null installation id is keyed as "", so an entry with a null id and one with an
            // empty id, otherwise alike, share key material.
            String installationId = entry.getInstallationId() != null ? entry.getInstallationId() : "";
            return signer.decrypt(signer.createParams(context.getString(ResourceIds.cipher_base_key),
                    context.getString(ResourceIds.device_cipher_key) + context.getString(ResourceIds.cipher_separator)
                            + context.getString(ResourceIds.entry_cipher_key),
                    timestamp, entry.getLabel(), installationId), data);
        } catch (Exception ex) {
            throw new IdentityException("950");
        }
    }

    /**
     * Creates a new record at level 0, the level restoreFromQr requires. Like checkEmpty it
     * refuses any holder whose value is not exactly empty (402).
     */
    private String initEmpty(TextValue tokenHolder, CryptoPayload secret) {
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || !tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        try {
            SyncRecord record = new SyncRecord();
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            record.setLevel(0);
            TextValue updated = new TextValue();
            String encryptResult = SyncRecord.encryptAndPush(record, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            tokenHolder.setValue(updated.getValue());
            return "0";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Decrypts JSON-wrapped data with a QuadAltSigner keyed by entryId and the restore key
     * resources; encodeSecretEntry encrypts with the same parts, so addEntry's output opens here
     * with the same id.
     */
    @SneakyThrows
    private String decodeLegacy(Context context, String data, String entryId) {
        if (!encryptionEnabled) {
            return data;
        }
        if (context == null) {
            throw new IdentityException("414");
        }
        try {
            context.getString(ResourceIds.cipher_base_key);
        } catch (NullPointerException ex) {
            throw new IdentityException("414");
        }
        try {
            QuadAltSigner signer = new QuadAltSigner();
            return signer.decrypt(signer.createParams(context.getString(ResourceIds.cipher_base_key),
                    context.getString(ResourceIds.restore_cipher_key) + context.getString(ResourceIds.cipher_separator)
                            + context.getString(ResourceIds.restore_cipher_suffix),
                    entryId, context.getString(ResourceIds.cipher_tag)), extractData(parseJson(data)));
        } catch (Exception ex) {
            throw new IdentityException("950");
        }
    }

    /**
     * Stores a third-party OTP URI as the first ConfigRecord. The holder must be empty (420
     * otherwise) and the URI must pass parseUri; the parsed fields are dropped and only the raw
     * URI is saved as cacheKey, which readUri, buildSignedPayload and decodeBackup parse again.
     */
    private String importUri(TokenHolder configHolder, CryptoPayload secret, String uri) {
        if ((configHolder == null) || (configHolder.getToken() == null) || !configHolder.getToken().isEmpty()) {
            return "420";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        // An empty string passes this check and is then refused by parseUri with 602.
        if (uri == null) {
            return "602";
        }
        try {
            ConfigRecord record = new ConfigRecord();
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            String parseResult = parseUri(uri, new StatusInfo());
            if (!parseResult.equals("0")) {
                return parseResult;
            }
            record.setCacheKey(uri);
            TokenHolder updated = new TokenHolder();
            String encodeResult = ConfigRecord.pushRecord(record, cipher, updated);
            if (!encodeResult.equals("0")) {
                return encodeResult;
            }
            configHolder.setToken(updated.getToken());
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Decrypts data with a SplitVerifySigner keyed by the record's OTP secret (Base32-decoded,
     * then hex), its token serial and its elapsed value; encodeWithId2 encrypts with the same
     * parts. Any failure becomes InvalidFormatException, which the challenge methods map to 153
     * and detectCodeType treats as no match.
     */
    @SneakyThrows
    private String wrapKey(String data, SyncRecord record) {
        try {
            String key = HexEncoder.encode(new org.apache.commons.codec.binary.Base32().decode(record.getEncodedSecret()));
            SplitVerifySigner signer = new SplitVerifySigner();
            return signer.decrypt(signer.createParams(key, record.getTokenSerial(), "" + record.getElapsed()), data);
        } catch (Exception ex) {
            throw new InvalidFormatException();
        }
    }

    /**
     * Removes the PIN without asking for it: clears key and salt, zeroes both counters, disables
     * and unlocks. With no PIN set it returns 529, so clearing twice reports 529 the second time.
     */
    private String resetState(StringHolder bundleHolder, CryptoPayload secret) {
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        try {
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            if (bundle.getKey().isEmpty()) {
                return "529";
            }
            bundle.setVersion(0);
            bundle.setKey("");
            bundle.setEnabled(false);
            bundle.setSalt("");
            bundle.setLevel(0);
            bundle.setLocked(false);
            StringHolder updated = new StringHolder();
            String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            bundleHolder.setValue(updated.getValue());
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Encrypts data with the same counter-keyed SingleSigner that decryptString uses and wraps it;
     * the final argument 1 is the same in every encrypt call in this class. A null id leaves the
     * id key out of the wrapper; restoreFromQr passes the counter as id.
     */
    @SneakyThrows
    private String encodeWithId(Context context, String data, String counter, String id) {
        if (!encryptionEnabled) {
            return data;
        }
        if (context == null) {
            throw new IdentityException("414");
        }
        try {
            context.getString(ResourceIds.cipher_base_key);
        } catch (NullPointerException ex) {
            throw new IdentityException("414");
        }
        try {
            SingleSigner signer = new SingleSigner();
            return wrapWithId(id, signer.encrypt(signer.createParams(counter), data, 1));
        } catch (Exception ex) {
            throw new IdentityException("950");
        }
    }

    /**
     * Removes the PIN only when the given one matches: the clearing of resetState, gated as in
     * verifyAttempt. A mismatch adds one to version and returns 530.
     */
    private String verifyAndAdvance(StringHolder bundleHolder, CryptoPayload secret, String pin) {
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((pin == null) || pin.isEmpty()) {
            return "525";
        }
        try {
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            if (bundle.getKey().isEmpty()) {
                return "529";
            }
            // The stored key is normalized again before comparing, whereas verifyAttempt and
            // buildPairedKey compare with the stored key as is.
            if (KeyBundle.normalizeKey(pin).equals(KeyBundle.normalizeKey(bundle.getKey()))) {
                bundle.setVersion(0);
                bundle.setKey("");
                bundle.setEnabled(false);
                bundle.setSalt("");
                bundle.setLevel(0);
                bundle.setLocked(false);
                StringHolder updated = new StringHolder();
                String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
                if (!encryptResult.equals("0")) {
                    return encryptResult;
                }
                bundleHolder.setValue(updated.getValue());
                return "0";
            }
            bundle.setVersion(bundle.getVersion() + 1);
            StringHolder updated = new StringHolder();
            String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            bundleHolder.setValue(updated.getValue());
            return "530";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Encrypts with a TripleAltSigner keyed by the entry and timed key resources plus id, and
     * writes id into the wrapper; only createTimedCode calls it.
     */
    @SneakyThrows
    private String encodeTimedRequest(Context context, String data, String id) {
        if (!encryptionEnabled) {
            return data;
        }
        if (context == null) {
            throw new IdentityException("414");
        }
        try {
            context.getString(ResourceIds.cipher_base_key);
        } catch (NullPointerException ex) {
            throw new IdentityException("414");
        }
        try {
            TripleAltSigner signer = new TripleAltSigner();
            return wrapWithId(id, signer.encrypt(signer.createParams(context.getString(ResourceIds.cipher_base_key),
                    context.getString(ResourceIds.entry_cipher_key) + context.getString(ResourceIds.cipher_separator)
                            + context.getString(ResourceIds.timed_cipher_key),
                    id, context.getString(ResourceIds.cipher_tag)), data, 1));
        } catch (Exception ex) {
            throw new IdentityException("950");
        }
    }

    /**
     * Moves the record to level 5 and returns an encrypted export of the device key and a current
     * OTP code. No level is checked first. The payload is encrypted with the record's elapsed
     * value as counter.
     */
    private String buildQrPayload(Context context, TextValue tokenHolder, StringHolder bundleHolder,
                                  CryptoPayload secret, StringBuffer result) {
        if (context == null) {
            return "414";
        }
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if (result == null) {
            return "409";
        }
        if (result.length() > 0) {
            result.setLength(0);
        }
        try {
            // the calls below raise this exception without declaring it
            if (false) {
                throw (IdentityException) null;
            }
            SyncRecord record = new SyncRecord();
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            String decryptResult = SyncRecord.fetchAndApply(tokenHolder, cipher, record);
            if (!decryptResult.equals("0")) {
                return decryptResult;
            }
            record.setLevel(5);
            TextValue updated = new TextValue();
            String encryptResult = SyncRecord.encryptAndPush(record, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            // The level-5 record is written to the holder before the code is generated, so a later
            // failure leaves the holder at level 5 with result empty.
            tokenHolder.setValue(updated.getValue());
            StringBuffer code = new StringBuffer();
            // formatNamedEntry decrypts the holder just written, so it sees level 5, which passes
            // its level 4-or-more check.
            String generateResult = formatNamedEntry(tokenHolder, bundleHolder, secret, code);
            if (!generateResult.equals("0")) {
                return generateResult;
            }
            // The device key bytes go into the payload as upper-case hex.
            String deviceKey = bytesToHex(secret.getDeviceKey());
            String counter = String.valueOf(record.getElapsed());
            // The id is null, so the wrapper carries only the data field.
            result.append(encodeWithId(context, new ExportPayload(deviceKey, code.toString()).toJson(), counter, null));
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Encrypts with the QuintSigner parts that encryptValue decrypts with and wraps without an id;
     * saveEntry uses it for keys the bundle does not hold yet.
     */
    @SneakyThrows
    private String encodeParam(Context context, String data) {
        if (!encryptionEnabled) {
            return data;
        }
        if (context == null) {
            throw new IdentityException("414");
        }
        try {
            context.getString(ResourceIds.cipher_base_key);
        } catch (NullPointerException ex) {
            throw new IdentityException("414");
        }
        try {
            QuintSigner signer = new QuintSigner();
            return wrapWithId(null, signer.encrypt(signer.createParams(context.getString(ResourceIds.cipher_base_key),
                    context.getString(ResourceIds.device_cipher_key),
                    context.getString(ResourceIds.cipher_salt)), data, 1));
        } catch (Exception ex) {
            throw new IdentityException("950");
        }
    }

    /**
     * Builds an encrypted {id, time} request where time is the local clock in milliseconds shifted
     * by the bundle's offset. id must be a decimal long; anything else, such as "12a", returns 431
     * through the NumberFormatException catch.
     */
    private String createTimedCode(Context context, String id, StringHolder bundleHolder, CryptoPayload secret,
                                   StringBuffer result) {
        if (context == null) {
            return "414";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((id == null) || (id.length() == 0)) {
            return "431";
        }
        if (result == null) {
            return "409";
        }
        if (result.length() > 0) {
            result.setLength(0);
        }
        try {
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, new BlockCipher(secret.getEncryptionKey()), bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            // The offset is stored in seconds, hence the factor 1000. Example: offset −5 and a
            // local clock of 20000 ms give 15000.
            long timeAdjustment = bundle.getTimestamp() * 1000L;
            long localTimestamp = System.currentTimeMillis() + timeAdjustment;
            result.append(encodeTimedRequest(context, new IdPair(Long.parseLong(id), localTimestamp).toJson(), id));
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (NumberFormatException ex) {
            return "431";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Encrypts with the KeyDeriver parts that encryptWithEntry decrypts with, using the timestamp
     * passed in; saveEntry passes the stored entry's timestamp, so an existing entry's own key is
     * used.
     */
    @SneakyThrows
    private String encodeSecret(Context context, String data, long timestamp) {
        if (!encryptionEnabled) {
            return data;
        }
        if (context == null) {
            throw new IdentityException("414");
        }
        try {
            context.getString(ResourceIds.cipher_base_key);
        } catch (NullPointerException ex) {
            throw new IdentityException("414");
        }
        try {
            KeyDeriver signer = new KeyDeriver();
            return wrapWithId(null, signer.encrypt(signer.createParams(context.getString(ResourceIds.cipher_base_key),
                    context.getString(ResourceIds.device_cipher_key),
                    context.getString(ResourceIds.cipher_salt),
                    context.getString(ResourceIds.counter_cipher_key),
                    String.valueOf(timestamp)), data, 1));
        } catch (Exception ex) {
            throw new IdentityException("950");
        }
    }

    /**
     * Returns a current OTP code and the token serial, encrypted with the signer params stored at
     * level 4. Requires level 6. IllegalArgumentException is mapped to 405 alongside
     * JsonSyntaxException.
     */
    private String exportSignedCode(Context context, TextValue tokenHolder, StringHolder bundleHolder,
                                    CryptoPayload secret, StringBuffer result) {
        if (context == null) {
            return "414";
        }
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if (result == null) {
            return "409";
        }
        if (result.length() > 0) {
            result.setLength(0);
        }
        try {
            // the calls below raise this exception without declaring it
            if (false) {
                throw (IdentityException) null;
            }
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            SyncRecord record = new SyncRecord();
            String decryptResult = SyncRecord.fetchAndApply(tokenHolder, cipher, record);
            if (!decryptResult.equals("0")) {
                return decryptResult;
            }
            if (record.getLevel() != 6) {
                return "410";
            }
            // The re-encrypted value goes into a throwaway TextValue; only its status code affects
            // the outcome and the holder keeps its value.
            String encryptResult = SyncRecord.encryptAndPush(record, cipher, new TextValue());
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            StringBuffer code = new StringBuffer();
            // formatNamedEntry decrypts both holders again on its own, and its failure code is
            // returned unchanged.
            String generateResult = formatNamedEntry(tokenHolder, bundleHolder, secret, code);
            if (!generateResult.equals("0")) {
                return generateResult;
            }
            result.append(encryptForToken(context, new OtpRequest(record.getTokenSerial(), code.toString()).toJson(), record));
            return "0";
        } catch (JsonSyntaxException | IllegalArgumentException ex) {
            return "405";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Encrypts with the QuadMixSigner parts that encryptEntry decrypts with and puts the entry's
     * timestamp, as text, in the wrapper's id.
     */
    private String encryptEntryResult(Context context, String data, PushRegistration entry) throws IdentityException {
        if (!encryptionEnabled) {
            return data;
        }
        if (context == null) {
            throw new IdentityException("414");
        }
        try {
            context.getString(ResourceIds.cipher_base_key);
        } catch (NullPointerException ex) {
            throw new IdentityException("414");
        }
        try {
            QuadMixSigner signer = new QuadMixSigner();
            String timestamp = String.valueOf(entry.getTimestamp());
            String installationId = entry.getInstallationId() != null ? entry.getInstallationId() : "";
            return wrapWithId(timestamp, signer.encrypt(signer.createParams(context.getString(ResourceIds.cipher_base_key),
                    context.getString(ResourceIds.device_cipher_key) + context.getString(ResourceIds.cipher_separator)
                            + context.getString(ResourceIds.entry_cipher_key),
                    timestamp, entry.getLabel(), installationId), data, 1));
        } catch (Exception ex) {
            throw new IdentityException("950");
        }
    }

    /**
     * Builds the credentials JSON from account id, auth token and the credentials_type resource;
     * both values must be non-empty (156). Nothing is encrypted here.
     */
    private String encodeCredentials(String accountId, String authToken, StringBuffer credentials) {
        if ((accountId == null) || (accountId.length() == 0) || (authToken == null) || (authToken.length() == 0)) {
            return "156";
        }
        if (credentials == null) {
            return "409";
        }
        if (credentials.length() > 0) {
            credentials.setLength(0);
        }
        try {
            credentials.append(new CredentialsPayload(accountId, authToken,
                    ResourceStrings.get(ResourceIds.credentials_type)).toJson());
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Encrypts with the QuadAltSigner parts that decodeLegacy decrypts with, keyed by id, and
     * writes id into the wrapper.
     */
    @SneakyThrows
    private String encodeSecretEntry(Context context, String data, String id) {
        if (!encryptionEnabled) {
            return data;
        }
        if (context == null) {
            throw new IdentityException("414");
        }
        try {
            context.getString(ResourceIds.cipher_base_key);
        } catch (NullPointerException ex) {
            throw new IdentityException("414");
        }
        try {
            QuadAltSigner signer = new QuadAltSigner();
            return wrapWithId(id, signer.encrypt(signer.createParams(context.getString(ResourceIds.cipher_base_key),
                    context.getString(ResourceIds.restore_cipher_key) + context.getString(ResourceIds.cipher_separator)
                            + context.getString(ResourceIds.restore_cipher_suffix),
                    id, context.getString(ResourceIds.cipher_tag)), data, 1));
        } catch (Exception ex) {
            throw new IdentityException("950");
        }
    }

    /**
     * Encrypts an OTP result (otp, counter, algorithm name, digits) for the push entry whose
     * timestamp equals entryTimestamp, using that entry's QuadMixSigner keys; alternate selects
     * the second algorithm resource. Example: entryTimestamp "42" selects the entry stamped 42. A
     * non-numeric entryTimestamp returns 431.
     */
    @SneakyThrows
    private String generateCode(Context context, StringHolder bundleHolder, CryptoPayload secret,
                                String entryTimestamp, String otp, String counter, int digits,
                                StringBuffer result, boolean alternate) {
        String algorithm = ResourceStrings.get(ResourceIds.code_algorithm_default);
        if (context == null) {
            return "414";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((entryTimestamp == null) || (entryTimestamp.length() == 0)) {
            return "431";
        }
        if ((otp == null) || (otp.length() == 0) || (counter == null) || (counter.length() == 0)) {
            return "156";
        }
        if (digits <= 0) {
            return "430";
        }
        if (result == null) {
            return "409";
        }
        if (result.length() > 0) {
            result.setLength(0);
        }
        if (alternate) {
            algorithm = ResourceStrings.get(ResourceIds.code_algorithm_alternate);
        }
        try {
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, new BlockCipher(secret.getEncryptionKey()), bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            Boolean partial = Boolean.TRUE;
            Map<String, PushRegistration> entries = bundle.getEntries();
            long timestamp = Long.parseLong(entryTimestamp);
            Exception lastError = null;
            PushRegistration match = null;
            for (String key : entries.keySet()) {
                try {
                    PushRegistration entry = entries.get(key);
                    // An entry whose lookup throws is skipped and its error remembered, in case no
                    // entry matches.
                    if (entry.getTimestamp() == timestamp) {
                        partial = Boolean.FALSE;
                        match = entry;
                        break;
                    }
                } catch (Exception ex) {
                    lastError = ex;
                }
            }
            if (match != null && !partial) {
                // The wrapper id is the matched entry's timestamp, written by encryptEntryResult.
                result.append(encryptEntryResult(context, new QuadSignerHolder(otp, counter, algorithm, digits).toJson(), match));
                return "0";
            }
            // With no match, a bare Exception, or the last lookup error, is thrown to the caller
            // instead of a code being returned.
            if (lastError == null) {
                throw new Exception();
            }
            throw lastError;
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (NumberFormatException ex) {
            return "431";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Encrypts with a QuadSigner using the params the record holds from processKeyGeneration on;
     * both export methods call it at level 6.
     */
    @SneakyThrows
    private String encryptForToken(Context context, String data, SyncRecord record) {
        if (!encryptionEnabled) {
            return data;
        }
        if (context == null) {
            throw new IdentityException("414");
        }
        try {
            context.getString(ResourceIds.cipher_base_key);
        } catch (NullPointerException ex) {
            throw new IdentityException("414");
        }
        try {
            return new QuadSigner().encrypt(record.getCipherParams(), data, 1);
        } catch (Exception ex) {
            throw new IdentityException("950");
        }
    }

    /**
     * Second activation step: requires level 1 and decrypts the server reply with the record's
     * elapsed value. A valid ActivationResponse stores token, activation id and expiration in
     * stats and its payload in the record, moves to level 2, and returns an
     * ActivationSessionRequest encrypted with the stats' elapsed value.
     */
    private String fetchAuthResult(Context context, TextValue tokenHolder, CryptoPayload secret, String data,
                                   StringBuffer result) {
        if (context == null) {
            return "414";
        }
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((data == null) || data.isEmpty()) {
            return "054";
        }
        if (result == null) {
            return "409";
        }
        if (result.length() > 0) {
            result.setLength(0);
        }
        try {
            // the calls below raise this exception without declaring it
            if (false) {
                throw (IdentityException) null;
            }
            SyncRecord record = new SyncRecord();
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            String decryptResult = SyncRecord.fetchAndApply(tokenHolder, cipher, record);
            if (!decryptResult.equals("0")) {
                return decryptResult;
            }
            if (record.getLevel() != 1) {
                return "410";
            }
            String decrypted = decryptString(context, data, String.valueOf(record.getElapsed()));
            // This check runs on the decrypted text before any JSON parsing; a reply equal to the
            // s_invalid_credentials resource, ignoring case, gives 053.
            if (decrypted.equalsIgnoreCase(context.getString(ParamKeys.s_invalid_credentials))) {
                return "053";
            }
            ActivationResponse authResponse = new ActivationResponse(decrypted);
            if (!authResponse.isValid()) {
                return "426";
            }
            // Stats fields differ from the response names: activation id is stored as message and
            // expiration as serial.
            record.getStats().setTokenValue(authResponse.getToken());
            record.getStats().setMessage(authResponse.getActivationId());
            record.getStats().setSerial(authResponse.getExpiration());
            record.setPayload(authResponse.getPayload());
            record.setLevel(2);
            TextValue updated = new TextValue();
            String encryptResult = SyncRecord.encryptAndPush(record, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            BaseRequest request = new ActivationSessionRequest(authResponse);
            // The holder is written before the request is encrypted, so if encodeWithId then
            // throws, the record is already at level 2 and result is empty.
            tokenHolder.setValue(updated.getValue());
            result.append(encodeWithId(context, request.toJson(), String.valueOf(record.getStats().getElapsedValue()), null));
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Encrypts with the SplitVerifySigner parts that wrapKey decrypts with; unlike the other
     * encrypt helpers it returns the ciphertext without a JSON wrapper and does not read
     * encryptionEnabled.
     */
    @SneakyThrows
    private String encodeWithId2(String data, SyncRecord record) {
        try {
            String key = HexEncoder.encode(new org.apache.commons.codec.binary.Base32().decode(record.getEncodedSecret()));
            SplitVerifySigner signer = new SplitVerifySigner();
            return signer.encrypt(signer.createParams(key, record.getTokenSerial(), "" + record.getElapsed()), data, 1);
        } catch (Exception ex) {
            throw new InvalidFormatException();
        }
    }

    /**
     * Like exportSignedCode, but returns EncryptedPayload JSON pairing the token serial with the
     * encrypted OtpCodePayload, and it writes the re-encrypted record back to the holder.
     */
    private String exportQr(Context context, TextValue tokenHolder, StringHolder bundleHolder, CryptoPayload secret,
                            StringBuffer result) {
        if (context == null) {
            return "414";
        }
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if (result == null) {
            return "409";
        }
        if (result.length() > 0) {
            result.setLength(0);
        }
        try {
            // the calls below raise this exception without declaring it
            if (false) {
                throw (IdentityException) null;
            }
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            SyncRecord record = new SyncRecord();
            String decryptResult = SyncRecord.fetchAndApply(tokenHolder, cipher, record);
            if (!decryptResult.equals("0")) {
                return decryptResult;
            }
            if (record.getLevel() != 6) {
                return "410";
            }
            TextValue updated = new TextValue();
            String encryptResult = SyncRecord.encryptAndPush(record, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            StringBuffer code = new StringBuffer();
            String generateResult = formatNamedEntry(tokenHolder, bundleHolder, secret, code);
            if (!generateResult.equals("0")) {
                return generateResult;
            }
            // The holder is written only after code generation succeeded, unlike buildQrPayload.
            tokenHolder.setValue(updated.getValue());
            OtpCodePayload payload = new OtpCodePayload(record.getTokenSerial(), code.toString());
            result.append(new EncryptedPayload(record.getTokenSerial(), encryptForToken(context, payload.toJson(), record)).toJson());
            return "0";
        } catch (JsonSyntaxException | IllegalArgumentException ex) {
            return "405";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Joins the device id, a random UUID and the epoch seconds, then upper-cases all of it.
     * Example: device id "d1", UUID "ab-…" and 100 seconds give "D1AB-…100".
     */
    private String generateId(Context context) {
        return new StringBuffer().append(new DeviceIdProvider().getDeviceId(context)).append(UUID.randomUUID())
                .append(System.currentTimeMillis() / 1000L).toString().toUpperCase();
    }

    /**
     * Third activation step at level 2. On a success status it stores region, host and label from
     * the reply, then builds key material: a hash of the identity attribute and the activation
     * code, prefixed by the key_derivation_prefix resource, is XORed with a fresh random salt and
     * encrypted through KeyStoreCipher. A signature over the session credentials, salt and
     * activation code is stored too, the record moves to level 3, and device credentials are
     * returned encrypted with the stats' elapsed value. Other statuses reset stats and return 050.
     */
    @SneakyThrows
    private String registerApp(Context context, TextValue tokenHolder, CryptoPayload secret, String data,
                               StringBuffer result) {
        if (context == null) {
            return "414";
        }
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((data == null) || data.isEmpty()) {
            return "055";
        }
        if (result == null) {
            return "409";
        }
        if (result.length() > 0) {
            result.setLength(0);
        }
        try {
            // the calls below raise this exception without declaring it
            if (false) {
                throw (IdentityException) null;
            }
            SyncRecord record = new SyncRecord();
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            String decryptResult = SyncRecord.fetchAndApply(tokenHolder, cipher, record);
            if (!decryptResult.equals("0")) {
                return decryptResult;
            }
            if (record.getLevel() != 2) {
                return "410";
            }
            String counter = String.valueOf(record.getStats().getElapsedValue());
            String decrypted = decryptString(context, data, counter);
            RegistrationResponse registerResponse = new RegistrationResponse(decrypted);
            if (!registerResponse.isValid()) {
                return "426";
            }
            if (!registerResponse.getStatus().equals(ResourceStrings.get(ResourceIds.register_success))) {
                record.setStats(new UserProfile());
                TextValue updated = new TextValue();
                String encryptResult = SyncRecord.encryptAndPush(record, cipher, updated);
                if (!encryptResult.equals("0")) {
                    return encryptResult;
                }
                tokenHolder.setValue(updated.getValue());
                return "050";
            }
            record.getStats().setRegion(registerResponse.getRegion());
            record.getStats().setHost(registerResponse.getHost());
            record.getStats().setLabelValue(registerResponse.getLabelValue());
            // A new salt is drawn on each call, so a repeated call stores different key material
            // and signature.
            String salt = RandomUtils.randomString(digestLength);
            String identity = record.getStats().getAttributes().getString(record.getStats().getIdentityKey());
            String activationCode = record.getStats().getActivationCode();
            // The derived hash is requested at the salt's length, i.e. digestLength characters.
            int length = salt.length();
            String protectedSecret = KeyStoreCipher.encrypt(context, identity, identity,
                    XorCipher.xor(HexEncoder.decode(RepeatedHasher.deriveRepeatedHash(identity,
                            context.getString(ResourceIds.key_derivation_prefix) + activationCode, length)), salt.getBytes()));
            SessionCredentials credentials = new SessionCredentials();
            credentials.setToken(record.getStats().getCredentials().getToken());
            credentials.setSecret(record.getStats().getCredentials().getSecret());
            credentials.setNonce(record.getStats().getCredentials().getNonce());
            new StringBuffer().append(credentials.getToken()).append(credentials.getNonce()).append(salt).append(activationCode);
            // The same 100000 passed to buildSignature is stored as the stats' timestamp value
            // just below.
            String signature = SignatureBuilder.buildSignature(100000, credentials, identity, salt, activationCode);
            record.getStats().setKeyCode(signature);
            record.getStats().setTimestampValue(100000);
            record.getStats().setSecret(protectedSecret);
            record.getStats().setSalt(salt);
            record.setLevel(3);
            TextValue updated = new TextValue();
            String encryptResult = SyncRecord.encryptAndPush(record, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            tokenHolder.setValue(updated.getValue());
            result.append(encodeWithId(context, new DeviceCredentialsHolder(registerResponse,
                    record.getStats().getCredentials().getSecret(), record.getStats().getStatus(),
                    record.getStats().getServer(), record.getStats().getEndpoint()).toJson(), counter, null));
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Example: ("digits", "6", true) gives "&digits=6"; the first parameter passes false so no "&"
     * precedes it. Neither name nor value is escaped here.
     */
    private String buildQueryParam(String name, String value, boolean addAnd) {
        return (addAnd ? "&" : "") + name + "=" + value;
    }

    /**
     * Computes the current OTP code from the record's Base32 secret, the device key, the
     * configured digits and period, and the bundle's clock offset. Works from level 4 on. A
     * non-zero code from OtpFacade or a result whose length differs from the configured digits
     * gives 406.
     */
    private String generateCodeWithCounter(TextValue tokenHolder, StringHolder bundleHolder, CryptoPayload secret,
                                           StringBuffer code) {
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if (code == null) {
            return "409";
        }
        if (code.length() > 0) {
            code.setLength(0);
        }
        try {
            // the calls below raise this exception without declaring it
            if (false) {
                throw (IdentityException) null;
            }
            SyncRecord record = new SyncRecord();
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            String decryptResult = SyncRecord.fetchAndApply(tokenHolder, cipher, record);
            if (!decryptResult.equals("0")) {
                return decryptResult;
            }
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            if (record.getLevel() < 4) {
                return "410";
            }
            StringBuffer otpCode = new StringBuffer();
            // The stored long offset is cast to int before use; a result is accepted only at the
            // configured length, e.g. 6 characters when 6 digits are set.
            if (OtpFacade.generateOtp(new org.apache.commons.codec.binary.Base32().decode(record.getEncodedSecret()), secret.getDeviceKey(),
                    record.getOtpSettings().getCodeDigits(), record.getOtpSettings().getCodePeriod(),
                    (int) bundle.getTimestamp(), otpCode).equals("0")
                    && otpCode.length() == record.getOtpSettings().getCodeDigits()) {
                code.append(otpCode.toString());
                return "0";
            }
            return "406";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    @SneakyThrows
    private String extractData(JSONObject response) {
        return response.getString("data");
    }

    /**
     * Computes the current code for the stored third-party URI: re-parses it, Base32-decodes the
     * secret and runs TotpCalculator. An empty secret gives 604, and a calculator exception or a
     * code of the wrong length gives 406.
     */
    @SneakyThrows
    private String decodeBackup(TokenHolder configHolder, StringHolder bundleHolder, CryptoPayload secret,
                                StringBuffer backupCode) {
        if ((configHolder == null) || (configHolder.getToken() == null) || configHolder.getToken().isEmpty()) {
            return "420";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if (backupCode == null) {
            return "409";
        }
        if (backupCode.length() > 0) {
            backupCode.setLength(0);
        }
        KeyBundle bundle;
        StatusInfo statusInfo;
        byte[] secretBytes;
        try {
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            ConfigRecord config = new ConfigRecord();
            String configFetchResult = ConfigRecord.pullRecord(configHolder, cipher, config);
            if (!configFetchResult.equals("0")) {
                return configFetchResult;
            }
            bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            statusInfo = new StatusInfo();
            String uriResult = parseUri(config.getCacheKey(), statusInfo);
            if (!uriResult.equals("0")) {
                return uriResult;
            }
            // Upper-cased with Locale.ENGLISH so a lower-case secret decodes the same under any
            // device locale.
            String encodedSecret = statusInfo.getDetail().toUpperCase(Locale.ENGLISH);
            secretBytes = new org.apache.commons.codec.binary.Base32().decode(encodedSecret);
            if ((secretBytes == null) || (secretBytes.length == 0)) {
                return "604";
            }
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
        String totp;
        try {
            // statusInfo's limit and priority hold the URI's period and digits as parseUri fills
            // them; the bundle's offset is cast to int.
            totp = TotpCalculator.computeTotp(secretBytes, statusInfo.getLimit(), statusInfo.getPriority(),
                    (int) bundle.getTimestamp());
        } catch (Exception ex) {
            return "406";
        }
        if ((totp != null) && (totp.length() == statusInfo.getPriority())) {
            backupCode.append(totp);
            return "0";
        }
        return "406";
    }

    /**
     * Accepts only a JSON object with a "data" key; without it IdentityException 950 is thrown,
     * and malformed text throws JSONException.
     */
    @SneakyThrows
    private JSONObject parseJson(String data) {
        JSONObject response = new JSONObject(data);
        if (!response.has("data")) {
            throw new IdentityException("950");
        }
        return response;
    }

    /**
     * First activation step on a level-0 record. restoreData is decrypted with decryptLegacy into
     * an ActivationConfig whose activation URL must name a bundle entry with a non-zero timestamp.
     * That timestamp becomes the record's elapsed value, the decryption counter of later steps,
     * and is also the counter and wrapper id of the returned ActivationStartRequest.
     * JsonSyntaxException and IllegalArgumentException map to 062.
     */
    private String restoreFromQr(Context context, TextValue tokenHolder, StringHolder bundleHolder,
                                 CryptoPayload secret, String restoreData, StringBuffer restoreResponse) {
        if (context == null) {
            return "414";
        }
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((restoreData == null) || restoreData.isEmpty()) {
            return "600";
        }
        if (restoreResponse == null) {
            return "409";
        }
        if (restoreResponse.length() > 0) {
            restoreResponse.setLength(0);
        }
        try {
            // the calls below raise this exception without declaring it
            if (false) {
                throw (IdentityException) null;
            }
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            SyncRecord record = new SyncRecord();
            String decryptResult = SyncRecord.fetchAndApply(tokenHolder, cipher, record);
            if (!decryptResult.equals("0")) {
                return decryptResult;
            }
            if (record.getLevel() != 0) {
                return "410";
            }
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            String decoded = decryptLegacy(context, restoreData);
            ActivationConfig activationConfig = new ActivationConfig(decoded);
            if (!activationConfig.isValid()) {
                return "601";
            }
            String entryKey = activationConfig.getServiceUrls().getActivationUrl();
            // The bundle entry is looked up by the activation URL string itself, so it must be
            // stored under exactly that key.
            if (!bundle.getEntries().containsKey(entryKey)) {
                return "060";
            }
            long timestamp = bundle.getEntries().get(entryKey).getTimestamp();
            if (timestamp == 0L) {
                return "060";
            }
            record.setServiceUrls(activationConfig.getServiceUrls());
            ActivationInfo activationInfo = new ActivationInfo(activationConfig);
            record.getStats().setActivationInfo(activationInfo);
            record.setLevel(1);
            // A zero timestamp was refused above, so the elapsed value saved here is non-zero.
            record.setElapsed(timestamp);
            TextValue updated = new TextValue();
            String encryptResult = SyncRecord.encryptAndPush(record, cipher, updated);
            if (!encryptResult.equals("0")) {
                return encryptResult;
            }
            String counter = String.valueOf(timestamp);
            tokenHolder.setValue(updated.getValue());
            // counter is passed both as the encryption counter and as the wrapper id.
            restoreResponse.append(encodeWithId(context, new ActivationStartRequest(activationConfig, timestamp).toJson(),
                    counter, counter));
            return "0";
        } catch (JsonSyntaxException | IllegalArgumentException ex) {
            return "062";
        } catch (IdentityException ex) {
            if (ex.getCode() == "950") {
                return "062";
            }
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Checks an OTP URI and fills statusInfo. The scheme resource is replaced by the s_http
     * resource so java.net.URL can parse it, the host must equal otp_uri_host, and the path
     * without its leading "/" is URL-decoded into the label. The secret parameter must exist (606)
     * and Base32-decode to at least one byte. Period and digits parameters override the parser's
     * defaults. Any exception on the way, such as a non-numeric period, ends in 604.
     */
    private String parseUri(String uri, StatusInfo statusInfo) {
        if ((uri == null) || uri.isEmpty()) {
            return "602";
        }
        try {
            if (!uri.contains(ResourceStrings.get(ResourceIds.otp_uri_scheme))) {
                return "603";
            }
        } catch (Exception ex) {
        }
        try {
            String httpUri = uri.replaceFirst(ResourceStrings.get(ResourceIds.otp_uri_scheme),
                    ResourceStrings.get(ParamKeys.s_http));
            URL url = new URL(httpUri);
            if (!url.getHost().equals(ResourceStrings.get(ResourceIds.otp_uri_host))) {
                return "604";
            }
            String label = URLDecoder.decode(url.getPath().substring(1), ResourceStrings.get(ResourceIds.uri_charset));
            Map<String, String> params = NetworkUtil.parseQuery(url.getQuery());
            String issuer = params.get(ResourceStrings.get(ParamKeys.s_issuer));
            if (!params.containsKey(ResourceStrings.get(ResourceIds.otp_secret_param))) {
                return "606";
            }
            // Upper-cased before decoding, so a lower-case Base32 secret is accepted and stored
            // upper-case.
            String encodedSecret = params.get(ResourceStrings.get(ResourceIds.otp_secret_param)).toUpperCase(Locale.ENGLISH);
            byte[] secretBytes = new org.apache.commons.codec.binary.Base32().decode(encodedSecret);
            if ((secretBytes != null) && (secretBytes.length != 0)) {
                int length = secretBytes.length;
                StringBuffer account = new StringBuffer();
                StringBuffer issuerName = new StringBuffer();
                OtpUriDetails details = new OtpUriParser().parse(label, issuer, length, account, issuerName);
                if (details == null) {
                    return "605";
                }
                statusInfo.setLabel(account.toString());
                statusInfo.setType(details.getType());
                statusInfo.setDetail(encodedSecret);
                // For type 100 the issuer is URL-decoded a second time; other types keep the
                // parser's text.
                if (details.getType() == 100) {
                    statusInfo.setSource(URLDecoder.decode(issuerName.toString(), ResourceStrings.get(ResourceIds.uri_charset)));
                } else {
                    statusInfo.setSource(issuerName.toString());
                }
                if (params.containsKey(ResourceStrings.get(ParamKeys.s_period))) {
                    // A non-numeric period throws here and, through the outer catch, returns 604.
                    statusInfo.setLimit(Integer.parseInt(params.get(ResourceStrings.get(ParamKeys.s_period))));
                } else {
                    statusInfo.setLimit(details.getPeriod());
                }
                // When present, the s_wg104 parameter must equal s_wg105, ignoring case and
                // surrounding spaces; any other value gives 605.
                if (params.containsKey(ResourceStrings.get(ParamKeys.s_wg104))
                        && !params.get(ResourceStrings.get(ParamKeys.s_wg104)).trim()
                        .equalsIgnoreCase(ResourceStrings.get(ParamKeys.s_wg105))) {
                    return "605";
                }
                statusInfo.setTtl(details.getAlgorithm());
                if (params.containsKey(ResourceStrings.get(ParamKeys.s_digits))) {
                    statusInfo.setPriority(Integer.parseInt(params.get(ResourceStrings.get(ParamKeys.s_digits))));
                } else {
                    statusInfo.setPriority(details.getDigits());
                }
                return "0";
            }
        } catch (Exception ex) {
        }
        return "604";
    }

    /**
     * Checks that the record is at level 6 and returns the transaction id and detail as
     * TransactionHolder JSON; the record is neither changed nor saved.
     */
    private String setupPin(TextValue tokenHolder, TransactionResponse transactionResponse, CryptoPayload secret,
                            StringBuffer result) {
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((transactionResponse == null) || !transactionResponse.isValid()
                || (transactionResponse.getTransactionId() == null) || (transactionResponse.getDetail() == null)) {
            return "154";
        }
        if (result == null) {
            return "409";
        }
        if (result.length() > 0) {
            result.setLength(0);
        }
        try {
            SyncRecord record = new SyncRecord();
            String decryptResult = SyncRecord.fetchAndApply(tokenHolder, new BlockCipher(secret.getEncryptionKey()), record);
            if (!decryptResult.equals("0")) {
                return decryptResult;
            }
            if (record.getLevel() != 6) {
                return "410";
            }
            result.append(new TransactionHolder(transactionResponse.getTransactionId(),
                    transactionResponse.getDetail()).toJson());
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Answers a server challenge at level 6: wrapKey decrypts it into a TransactionResponse
     * (invalid gives 151, undecryptable 153). With withOtp, a signature OTP over the decrypted
     * text must come out at exactly the configured signature digits (411 otherwise). The answer,
     * encrypted by encodeWithId2 with the same record keys, goes into a TransactionAnswer carrying
     * transaction id and detail when both are present, otherwise the token serial.
     */
    private String generateChallengeResponse(TextValue tokenHolder, StringHolder bundleHolder, CryptoPayload secret,
                                             String challenge, boolean withOtp, StringBuffer result) {
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((challenge == null) || challenge.isEmpty()) {
            return "150";
        }
        if (result == null) {
            return "409";
        }
        if (result.length() > 0) {
            result.setLength(0);
        }
        try {
            // the calls below raise these exceptions without declaring them
            if (false) {
                throw (InvalidFormatException) null;
            }
            if (false) {
                throw (IdentityException) null;
            }
            SyncRecord record = new SyncRecord();
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            String decryptResult = SyncRecord.fetchAndApply(tokenHolder, cipher, record);
            if (!decryptResult.equals("0")) {
                return decryptResult;
            }
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            if (record.getLevel() != 6) {
                return "410";
            }
            String decrypted = wrapKey(challenge, record);
            TransactionResponse response = new TransactionResponse(decrypted);
            if (!response.isValid()) {
                return "151";
            }
            StringBuffer otpChallenge = new StringBuffer();
            // Without withOtp the OTP field stays empty and ChallengeResponse gets mode 0.
            if (withOtp) {
                byte[] input = decrypted.getBytes();
                if (!OtpFacade.generateChallengeOtp(new org.apache.commons.codec.binary.Base32().decode(record.getEncodedSecret()), secret.getDeviceKey(),
                        input, record.getOtpSettings().getSignatureDigits(), record.getOtpSettings().getSignaturePeriod(),
                        (int) bundle.getTimestamp(), otpChallenge).equals("0")
                        || otpChallenge.length() != record.getOtpSettings().getSignatureDigits()) {
                    return "411";
                }
            }
            String wrappedQuery = encodeWithId2(new ChallengeResponse(response.getTransactionId(), otpChallenge.toString(),
                    record.getTokenSerial(), withOtp ? 1 : 0).toJson(), record);
            // Local milliseconds, without the bundle's clock offset.
            Long timestamp = System.currentTimeMillis();
            result.append((response.getTransactionId() != null && response.getDetail() != null
                    ? new TransactionAnswer(response.getTransactionId(), response.getDetail(), wrappedQuery, timestamp)
                    : new TransactionAnswer(record.getTokenSerial(), wrappedQuery, timestamp)).toJson());
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (InvalidFormatException ex) {
            return "153";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Same decryption and checks as generateChallengeResponse with withOtp set, but returns only
     * the signature OTP digits and builds no answer.
     */
    private String verifyResponse(TextValue tokenHolder, StringHolder bundleHolder, CryptoPayload secret,
                                  String challenge, StringBuffer result) {
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((challenge == null) || challenge.isEmpty()) {
            return "150";
        }
        if (result == null) {
            return "409";
        }
        if (result.length() > 0) {
            result.setLength(0);
        }
        try {
            // the calls below raise these exceptions without declaring them
            if (false) {
                throw (InvalidFormatException) null;
            }
            if (false) {
                throw (IdentityException) null;
            }
            SyncRecord record = new SyncRecord();
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            String decryptResult = SyncRecord.fetchAndApply(tokenHolder, cipher, record);
            if (!decryptResult.equals("0")) {
                return decryptResult;
            }
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            if (record.getLevel() != 6) {
                return "410";
            }
            String decrypted = wrapKey(challenge, record);
            if (!new TransactionResponse(decrypted).isValid()) {
                return "151";
            }
            StringBuffer otpChallenge = new StringBuffer();
            byte[] input = decrypted.getBytes();
            if (OtpFacade.generateChallengeOtp(new org.apache.commons.codec.binary.Base32().decode(record.getEncodedSecret()), secret.getDeviceKey(),
                    input, record.getOtpSettings().getSignatureDigits(), record.getOtpSettings().getSignaturePeriod(),
                    (int) bundle.getTimestamp(), otpChallenge).equals("0")
                    && otpChallenge.length() == record.getOtpSettings().getSignatureDigits()) {
                result.append(otpChallenge.toString());
                return "0";
            }
            return "411";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (InvalidFormatException ex) {
            return "153";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Prepares a push registration for entryKey and returns it encrypted. A stored entry equal to
     * the new one returns 999 unless force is set. A non-empty stored entry passes its timestamp
     * out through existingTimestamp and keeps its registration id; otherwise a new id is
     * generated. The bundle is saved only when the key is new, so an existing key is never
     * overwritten here.
     */
    private String saveEntry(Context context, StringHolder bundleHolder, CryptoPayload secret, StringBuffer result,
                             StringBuffer existingTimestamp, String entryKey, boolean force, SessionStatus status) {
        if (context == null) {
            return "414";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if (result == null) {
            return "409";
        }
        if (result.length() > 0) {
            result.setLength(0);
        }
        if (existingTimestamp == null) {
            return "409";
        }
        if (existingTimestamp.length() > 0) {
            existingTimestamp.setLength(0);
        }
        try {
            // the calls below raise this exception without declaring it
            if (false) {
                throw (IdentityException) null;
            }
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, cipher, bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            PushRegistration entry = createEntry(context, bundle.getInstanceId(), status);
            PushRegistration savedEntry = bundle.getEntries().get(entryKey);
            // With force set, an identical stored entry is processed again instead of returning
            // 999.
            if ((savedEntry != null) && savedEntry.equals(entry) && !force) {
                return "999";
            }
            if ((savedEntry != null) && !savedEntry.isEmpty()) {
                // The timestamp is appended as decimal text; the caller reads it from
                // existingTimestamp.
                existingTimestamp.append(savedEntry.getTimestamp());
                entry.setRegistrationId(savedEntry.getRegistrationId());
            }
            // This also covers a stored entry that reports isEmpty: it gets a new id, yet below it
            // is still encrypted with its own timestamp.
            if (existingTimestamp.length() == 0) {
                entry.setRegistrationId(generateId(context));
            }
            Map<String, PushRegistration> entries = bundle.getEntries();
            if (entries == null) {
                entries = new HashMap<>();
            }
            // Only a new key is inserted and saved; for an existing key the bundle stays as it was
            // and only the encrypted entry is returned.
            if (!entries.containsKey(entryKey)) {
                entries.put(entryKey, entry);
                bundle.setEntries(entries);
                StringHolder updated = new StringHolder();
                String encryptResult = KeyBundle.encryptRequest(bundle, cipher, updated);
                if (!encryptResult.equals("0")) {
                    return encryptResult;
                }
                bundleHolder.setValue(updated.getValue());
            }
            if (savedEntry == null) {
                result.append(encodeParam(context, entry.toJson()));
            } else {
                result.append(encodeSecret(context, entry.toJson(), savedEntry.getTimestamp()));
            }
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Encrypts a LinkedRecord (numeric id, server keys, device type, server time) with the
     * QuadAltSigner keyed by id. The bundle is decrypted only to prove the secret opens it and is
     * not changed. A non-numeric id gives 431.
     */
    private String addEntry(Context context, String id, String[] serverKeys, DeviceType deviceType, long serverTime,
                            StringHolder bundleHolder, CryptoPayload secret, StringBuffer result) {
        if (context == null) {
            return "414";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((id == null) || (id.length() == 0)) {
            return "431";
        }
        if (result == null) {
            return "409";
        }
        if (result.length() > 0) {
            result.setLength(0);
        }
        try {
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, new BlockCipher(secret.getEncryptionKey()), bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            result.append(encodeSecretEntry(context,
                    new LinkedRecord(Long.parseLong(id), serverKeys, deviceType, serverTime).toJson(), id));
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (NumberFormatException ex) {
            return "431";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Rebuilds an OTP URI from statusInfo, the reverse of parseUri: detail is the secret, source
     * the issuer, label the account, priority the digits, limit the period, ttl the algorithm. A
     * value of -1 in digits, period or ttl leaves that parameter out. The secret must be in the
     * Base32 alphabet and decode to bytes (607), and the encoded issuer must be non-empty (601).
     */
    private String buildUri(StatusInfo summary, StringBuffer uri) {
        if (summary == null) {
            return "409";
        }
        if (uri == null) {
            return "409";
        }
        if (uri.length() != 0) {
            uri.setLength(0);
        }
        String encodedSecret = summary.getDetail();
        if ((encodedSecret != null) && !encodedSecret.isEmpty()) {
            org.apache.commons.codec.binary.BaseNCodec codec = new org.apache.commons.codec.binary.Base32();
            if (!codec.isInAlphabet(encodedSecret)) {
                return "607";
            }
            byte[] secretBytes = codec.decode(encodedSecret);
            if ((secretBytes != null) && (secretBytes.length != 0)) {
                // Issuer and account are percent-encoded as UTF-8; the secret is appended as
                // given.
                String issuer = Uri.encode(summary.getSource(), StandardCharsets.UTF_8.displayName());
                if ((issuer != null) && !issuer.isEmpty()) {
                    String account = Uri.encode(summary.getLabel(), StandardCharsets.UTF_8.displayName());
                    uri.append(ResourceStrings.get(ResourceIds.otp_uri_scheme));
                    uri.append(ResourceStrings.get(ResourceIds.otp_uri_host));
                    uri.append("/");
                    uri.append(account);
                    uri.append("?");
                    uri.append(buildQueryParam(ResourceStrings.get(ResourceIds.otp_secret_param), encodedSecret, false));
                    uri.append(buildQueryParam(ResourceStrings.get(ParamKeys.s_issuer), issuer, true));
                    int digits = summary.getPriority();
                    if (digits != -1) {
                        uri.append(buildQueryParam(ResourceStrings.get(ParamKeys.s_digits), "" + digits, true));
                    }
                    int period = summary.getLimit();
                    if (period != -1) {
                        uri.append(buildQueryParam(ResourceStrings.get(ParamKeys.s_period), "" + period, true));
                    }
                    int algorithm = summary.getTtl();
                    if (algorithm != -1) {
                        if (algorithm != 1) {
                            // Any ttl other than -1 or 1 returns 605, and the buffer keeps the
                            // text appended so far.
                            return "605";
                        }
                        uri.append(buildQueryParam(ResourceStrings.get(ParamKeys.s_wg104),
                                ResourceStrings.get(ParamKeys.s_wg105), true));
                    }
                    return "0";
                }
                return "601";
            }
        }
        return "607";
    }

    /**
     * Copies the four service URLs from an encrypted activation config into serviceUrls without
     * checking the config's validity or touching any stored blob. A decryption failure is thrown
     * as IdentityException 950 rather than returned.
     */
    private String importEntry(Context context, String data, ServiceUrls serviceUrls) {
        if (context == null) {
            return "414";
        }
        if ((data == null) || data.isEmpty()) {
            return "062";
        }
        if (serviceUrls == null) {
            return "421";
        }
        String decoded = decryptLegacy(context, data);
        ServiceUrls remoteServiceUrls = new ActivationConfig(decoded).getServiceUrls();
        serviceUrls.setActivationUrl(remoteServiceUrls.getActivationUrl());
        serviceUrls.setDeviceUrl(remoteServiceUrls.getDeviceUrl());
        serviceUrls.setDskppUrl(remoteServiceUrls.getDskppUrl());
        serviceUrls.setManagementUrl(remoteServiceUrls.getManagementUrl());
        return "0";
    }

    /**
     * Classifies scanned text. An OTP URI is tried first, then a legacy-encrypted
     * ActivationConfig, each check swallowing its own exceptions. Otherwise the text must split on
     * ":" into parts that are each non-empty and Base64-decodable, or it is UNSUPPORTED. Such text
     * is then tried with wrapKey against each non-empty token holder at level 6, and the first
     * that decrypts to non-empty text gives AUTHENTICATION. Failures are thrown as
     * IdentityException: 413 for empty data, 403, 412 for no holders, a holder's decryption code,
     * or 153 when no holder matches.
     */
    @SneakyThrows
    private ErrorType detectCodeType(Context context, List<TextValue> tokenHolders, CryptoPayload secret, String data) {
        if ((data == null) || data.isEmpty()) {
            throw new IdentityException("413");
        }
        try {
            if (parseUri(data, new StatusInfo()).equals("0")) {
                return ErrorType.THIRD_PARTY_ACTIVATION;
            }
        } catch (Exception ex) {
        }
        try {
            String decoded = decryptLegacy(context, data);
            if (new ActivationConfig(decoded).isValid()) {
                return ErrorType.ACTIVATION_QRCODE;
            }
        } catch (Exception ex) {
        }
        if (!data.contains(":")) {
            return ErrorType.UNSUPPORTED;
        }
        String[] parts = data.split(":");
        for (int index = 0; index < parts.length; index++) {
            parts[index] = parts[index].trim();
            if (parts[index].length() == 0) {
                return ErrorType.UNSUPPORTED;
            }
            try {
                // A null result or any decoder exception counts as UNSUPPORTED.
                if (org.bouncycastle.util.encoders.Base64.decode(parts[index].getBytes()) == null) {
                    return ErrorType.UNSUPPORTED;
                }
            } catch (Exception ex) {
                return ErrorType.UNSUPPORTED;
            }
        }
        if ((secret == null) || !secret.validate()) {
            throw new IdentityException("403");
        }
        if ((tokenHolders == null) || tokenHolders.isEmpty()) {
            throw new IdentityException("412");
        }
        for (int index = 0; index < tokenHolders.size(); index++) {
            TextValue tokenHolder = tokenHolders.get(index);
            if ((tokenHolder != null) && (tokenHolder.getValue() != null) && !tokenHolder.getValue().isEmpty()) {
                SyncRecord record = new SyncRecord();
                String decryptResult = SyncRecord.fetchAndApply(tokenHolder, new BlockCipher(secret.getEncryptionKey()), record);
                if (!decryptResult.equals("0")) {
                    throw new IdentityException(decryptResult);
                }
                // Records below level 6 are skipped without error.
                if (record.getLevel() == 6) {
                    try {
                        String decrypted = wrapKey(data, record);
                        if ((decrypted != null) && !decrypted.isEmpty()) {
                            return ErrorType.AUTHENTICATION;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            // This runs for every index, including skipped holders, so a list whose last holder is
            // empty or below level 6 also ends in 153.
            if (index == tokenHolders.size() - 1) {
                throw new IdentityException("153");
            }
        }
        return ErrorType.INVALID;
    }

    /**
     * Finds which push entry's key opens data: entries are tried in map order with encryptEntry,
     * and the first that decrypts is parsed into a DeviceRegistrationResponse, copied into target,
     * and its timestamp appended to result. A decrypted but invalid response stops the search with
     * 157. If none decrypts, the last exception sets the code, e.g. 950 from encryptEntry through
     * the IdentityException catch.
     */
    @SneakyThrows
    private String loadEntries(Context context, StringHolder bundleHolder, CryptoPayload secret, String data,
                               DeviceRegistrationResponse target, StringBuffer result) {
        if (context == null) {
            return "414";
        }
        if ((bundleHolder == null) || (bundleHolder.getValue() == null) || bundleHolder.getValue().isEmpty()) {
            return "417";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((data == null) || data.isEmpty()) {
            return "155";
        }
        if ((target == null) || (result == null)) {
            return "409";
        }
        if (result.length() > 0) {
            result.setLength(0);
        }
        try {
            // the calls below raise these exceptions without declaring them
            if (false) {
                throw (InvalidKeyException2) null;
            }
            if (false) {
                throw (IdentityException) null;
            }
            KeyBundle bundle = new KeyBundle();
            String decodeResult = KeyBundle.decryptResponse(bundleHolder, new BlockCipher(secret.getEncryptionKey()), bundle);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            Boolean parseError = Boolean.TRUE;
            // With no entries, no key fits: the same 158 as an entry whose key fails.
            Exception exception = new InvalidKeyException2();
            Map<String, PushRegistration> entries = bundle.getEntries();
            // the first entry that decrypts the data is used
            for (String entryKey : entries.keySet()) {
                try {
                    PushRegistration entryValue = entries.get(entryKey);
                    String decrypted = encryptEntry(context, data, entryValue);
                    DeviceRegistrationResponse errorBundle = new DeviceRegistrationResponse(decrypted);
                    if (!errorBundle.isValid()) {
                        return "157";
                    }
                    target.copyFrom(errorBundle);
                    // result receives the matching entry's timestamp as decimal text.
                    result.append(entryValue.getTimestamp());
                    parseError = Boolean.FALSE;
                    break;
                } catch (Exception ex) {
                    // Each failure replaces the one before, so only the last entry's error is
                    // reported.
                    exception = ex;
                }
            }
            if (parseError) {
                throw exception;
            }
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (InvalidKeyException2 ex) {
            return "158";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns the raw stored URI (cacheKey) without parsing it.
     */
    private String readUri(TokenHolder configHolder, CryptoPayload secret, StringBuffer result) {
        if ((configHolder == null) || (configHolder.getToken() == null) || configHolder.getToken().isEmpty()) {
            return "420";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if (result == null) {
            return "409";
        }
        if (result.length() != 0) {
            result.setLength(0);
        }
        try {
            BlockCipher cipher = new BlockCipher(secret.getEncryptionKey());
            ConfigRecord record = new ConfigRecord();
            String decodeResult = ConfigRecord.pullRecord(configHolder, cipher, record);
            if (!decodeResult.equals("0")) {
                return decodeResult;
            }
            result.append(record.getCacheKey());
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Decrypts a challenge with the record's keys at level 6 and copies the resulting
     * TransactionResponse into target; nothing is computed or saved.
     */
    private String attachEntry(TextValue tokenHolder, CryptoPayload secret, String challenge,
                               TransactionResponse target) {
        if ((tokenHolder == null) || (tokenHolder.getValue() == null) || tokenHolder.getValue().isEmpty()) {
            return "402";
        }
        if ((secret == null) || !secret.validate()) {
            return "403";
        }
        if ((challenge == null) || challenge.isEmpty()) {
            return "150";
        }
        if (target == null) {
            return "409";
        }
        try {
            // the calls below raise these exceptions without declaring them
            if (false) {
                throw (InvalidFormatException) null;
            }
            if (false) {
                throw (IdentityException) null;
            }
            SyncRecord record = new SyncRecord();
            String decryptResult = SyncRecord.fetchAndApply(tokenHolder, new BlockCipher(secret.getEncryptionKey()), record);
            if (!decryptResult.equals("0")) {
                return decryptResult;
            }
            if (record.getLevel() != 6) {
                return "410";
            }
            String decrypted = wrapKey(challenge, record);
            TransactionResponse response = new TransactionResponse(decrypted);
            if (!response.isValid()) {
                return "151";
            }
            target.copyFrom(response);
            return "0";
        } catch (JsonSyntaxException ex) {
            return "405";
        } catch (InvalidFormatException ex) {
            return "153";
        } catch (IdentityException ex) {
            return ex.getCode();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Updates the stored clock offset that the code and timed-request methods later add.
     */
    @Override
    public String formatHeaderPrefix(StringHolder bundleHolder, CryptoPayload secret, String payload) {
        return parsePayload(bundleHolder, secret, payload);
    }

    @Override
    public String formatSignedBody(Context context, StringHolder bundleHolder, CryptoPayload secret,
                                   String entryTimestamp, String otp, String counter, int digits,
                                   StringBuffer result, boolean alternate) {
        return generateCode(context, bundleHolder, secret, entryTimestamp, otp, counter, digits, result, alternate);
    }

    /**
     * existingTimestamp comes back empty for a new key and holds the stored timestamp otherwise.
     */
    @Override
    public String formatEncryptedPayload(Context context, StringHolder bundleHolder, CryptoPayload secret,
                                    StringBuffer result, StringBuffer existingTimestamp, String entryKey,
                                    boolean force, SessionStatus status) {
        return saveEntry(context, bundleHolder, secret, result, existingTimestamp, entryKey, force, status);
    }

    /**
     * Succeeds only on a holder whose value is the empty string.
     */
    @Override
    public String formatKeyCheck(TextValue tokenHolder, CryptoPayload secret) {
        return initEmpty(tokenHolder, secret);
    }

    @Override
    public String formatDigestLine(TokenHolder configHolder, CryptoPayload secret, String uri) {
        return importUri(configHolder, secret, uri);
    }

    @Override
    public String formatSuffix(StringHolder bundleHolder, CryptoPayload secret, String instanceId) {
        return storeInstanceId(bundleHolder, secret, instanceId);
    }

    @Override
    public String formatStatusText(StatusInfo summary, StringBuffer uri) {
        return buildUri(summary, uri);
    }

    @Override
    public String formatTimestampEntry(TextValue tokenHolder, CryptoPayload secret, String challenge,
                                       TransactionResponse target) {
        return attachEntry(tokenHolder, secret, challenge, target);
    }

    @Override
    public String formatCounter(StringHolder bundleHolder, CryptoPayload secret, String name) {
        return renameEntry(bundleHolder, secret, name);
    }

    @Override
    public String formatNonce(StringHolder bundleHolder, CryptoPayload secret, String recoveryCode) {
        return resetAttempts(bundleHolder, secret, recoveryCode);
    }

    @Override
    public String formatChecksum(StringHolder bundleHolder, CryptoPayload secret, String pin) {
        return verifyAndAdvance(bundleHolder, secret, pin);
    }

    @Override
    public String formatLabelledValue(TokenHolder configHolder, StringHolder bundleHolder, CryptoPayload secret,
                                      StringBuffer backupCode) {
        return decodeBackup(configHolder, bundleHolder, secret, backupCode);
    }

    @Override
    public String formatRecordWithTag(TextValue tokenHolder, CryptoPayload secret, SyncRecord target) {
        return copyState(tokenHolder, secret, target);
    }

    @Override
    public String formatPrefixedKey(Context context, TextValue tokenHolder, StringHolder bundleHolder,
                                      CryptoPayload secret, String data) {
        return processKeyGeneration(context, tokenHolder, bundleHolder, secret, data);
    }

    @Override
    public String formatPrefixedSecret(Context context, TextValue tokenHolder, StringHolder bundleHolder,
                                      CryptoPayload secret, StringBuffer result) {
        return exportQr(context, tokenHolder, bundleHolder, secret, result);
    }

    @Override
    public String formatTripleField(Context context, StringHolder bundleHolder, CryptoPayload secret, String data,
                                    String timestamp, String entryKey) {
        return updateEntryValue(context, bundleHolder, secret, data, timestamp, entryKey);
    }

    @Override
    public String formatTaggedRecord(Context context, TextValue tokenHolder, CryptoPayload secret, String data,
                                     StringBuffer result) {
        return fetchAuthResult(context, tokenHolder, secret, data, result);
    }

    @Override
    public String formatBooleanEntry(TextValue tokenHolder, CryptoPayload secret, boolean anotherDevice) {
        return setBackupFlag(tokenHolder, secret, anotherDevice);
    }

    @Override
    public String formatSimple(StringHolder bundleHolder, CryptoPayload secret) {
        return resetState(bundleHolder, secret);
    }

    /**
     * The push statuses are set only in target; the stored bundle keeps its old values.
     */
    @Override
    public String formatWithMode(StringHolder bundleHolder, CryptoPayload secret, KeyBundle target) {
        return refreshEntryStates(bundleHolder, secret, target);
    }

    @Override
    public String formatWithSalt(StringHolder bundleHolder, CryptoPayload secret, String pin) {
        return verifyAttempt(bundleHolder, secret, pin);
    }

    @Override
    public String formatCredentials(Context context, String response, String expected) {
        return matchResponseCode(context, response, expected);
    }

    @Override
    public String appendPair(String accountId, String authToken, StringBuffer credentials) {
        return encodeCredentials(accountId, authToken, credentials);
    }

    @Override
    public String formatRequest(Context context, SessionStatus status, DeviceInfo deviceInfo) {
        return fillDeviceInfo(context, status, deviceInfo);
    }

    @Override
    public String formatBlock(Context context, String id, String[] serverKeys, DeviceType deviceType,
                              long serverTime, StringHolder bundleHolder, CryptoPayload secret, StringBuffer result) {
        return addEntry(context, id, serverKeys, deviceType, serverTime, bundleHolder, secret, result);
    }

    @Override
    public String formatShortHeader(Context context, TextValue tokenHolder, CryptoPayload secret, String data) {
        return completeActivation(context, tokenHolder, secret, data);
    }

    @Override
    public String formatFramedBody(Context context, TextValue tokenHolder, StringHolder bundleHolder,
                                   CryptoPayload secret, String restoreData, StringBuffer restoreResponse) {
        return restoreFromQr(context, tokenHolder, bundleHolder, secret, restoreData, restoreResponse);
    }

    @Override
    public String formatTagged(Context context, TextValue tokenHolder, StringHolder bundleHolder,
                               CryptoPayload secret, StringBuffer result) {
        return buildQrPayload(context, tokenHolder, bundleHolder, secret, result);
    }

    @Override
    public String formatLinedRecord(Context context, TextValue tokenHolder, CryptoPayload secret, String data,
                                    StringBuffer result) {
        return registerApp(context, tokenHolder, secret, data, result);
    }

    @Override
    public String formatIndexed(TextValue tokenHolder, TransactionResponse transactionResponse, CryptoPayload secret,
                                StringBuffer result) {
        return setupPin(tokenHolder, transactionResponse, secret, result);
    }

    @Override
    public String formatBareKey(StringHolder bundleHolder, CryptoPayload secret) {
        return checkEmpty(bundleHolder, secret);
    }

    @Override
    public String formatBoolEntry(TokenHolder configHolder, CryptoPayload secret, boolean enabled) {
        return setThirdPartyBackupFlag(configHolder, secret, enabled);
    }

    /**
     * Also called by buildQrPayload, exportSignedCode and exportQr, so an overriding subclass
     * changes the code those exports embed.
     */
    @Override
    public String formatNamedEntry(TextValue tokenHolder, StringHolder bundleHolder, CryptoPayload secret,
                                   StringBuffer code) {
        return generateCodeWithCounter(tokenHolder, bundleHolder, secret, code);
    }

    @Override
    public String formatExtendedEntry(Context context, StringHolder bundleHolder, CryptoPayload secret, String data,
                                      DeviceRegistrationResponse target, StringBuffer result) {
        return loadEntries(context, bundleHolder, secret, data, target, result);
    }

    @Override
    public String formatTrailedKey(StringHolder bundleHolder, CryptoPayload secret, String pin,
                                   StringBuffer recoveryCode) {
        return initPin(bundleHolder, secret, pin, recoveryCode);
    }

    @Override
    public String formatMultiPart(TextValue tokenHolder, StringHolder bundleHolder, CryptoPayload secret,
                                  String challenge, StringBuffer result) {
        return verifyResponse(tokenHolder, bundleHolder, secret, challenge, result);
    }

    @Override
    public String formatPairedKey(StringHolder bundleHolder, CryptoPayload secret, String oldPin, String newPin,
                                  StringBuffer recoveryCode) {
        return buildPairedKey(bundleHolder, secret, oldPin, newPin, recoveryCode);
    }

    @Override
    public String formatUriParts(Context context, String data, ServiceUrls serviceUrls) {
        return importEntry(context, data, serviceUrls);
    }

    @Override
    public String formatPlainKey(StringHolder bundleHolder, CryptoPayload secret, String entryKey) {
        return decodeSomething(bundleHolder, secret, entryKey);
    }

    /**
     * Reports its failures by throwing IdentityException instead of returning a code, unlike the
     * other methods here.
     */
    @Override
    public ErrorType buildSummary(Context context, List<TextValue> tokenHolders, CryptoPayload secret, String data) {
        return detectCodeType(context, tokenHolders, secret, data);
    }

    @Override
    public String formatOptions(Context context, StringHolder bundleHolder, CryptoPayload secret, String entryId,
                                String encryptedData, TextResult result) {
        return restoreEntry(context, bundleHolder, secret, entryId, encryptedData, result);
    }

    @Override
    public String formatUriPath(Context context, String id, StringHolder bundleHolder, CryptoPayload secret,
                                StringBuffer result) {
        return createTimedCode(context, id, bundleHolder, secret, result);
    }

    @Override
    public String formatFlaggedBody(TextValue tokenHolder, StringHolder bundleHolder, CryptoPayload secret,
                                    String challenge, boolean withOtp, StringBuffer result) {
        return generateChallengeResponse(tokenHolder, bundleHolder, secret, challenge, withOtp, result);
    }

    @Override
    public String formatVersioned(TokenHolder configHolder, CryptoPayload secret, ConfigRecord target) {
        return buildSignedPayload(configHolder, secret, target);
    }

    @Override
    public String formatRecord(Context context, TextValue tokenHolder, StringHolder bundleHolder,
                                     CryptoPayload secret, StringBuffer result) {
        return exportSignedCode(context, tokenHolder, bundleHolder, secret, result);
    }

    @Override
    public String formatLabel(TokenHolder configHolder, CryptoPayload secret, StringBuffer result) {
        return readUri(configHolder, secret, result);
    }

    /**
     * Returns nothing; results reach the caller only through handler, possibly later from the
     * biometric callbacks.
     */
    @Override
    public void emitPayload(Context context, String title, String subtitle, String description,
                            StringHolder bundleHolder, CryptoPayload secret, String newPin, Store handler) {
        authenticateBiometric(context, title, subtitle, description, bundleHolder, secret, newPin, handler);
    }
}
