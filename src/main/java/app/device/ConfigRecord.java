package app.device;

import app.crypto.cipher.TextCipher;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Stored third-party token: its otpauth URI and flags, encrypted as a whole.
 */
public class ConfigRecord {
    @SerializedName("a")
    private String cacheKey = "";
    @SerializedName("b")
    private boolean backupEnabled = false;
    @SerializedName("c")
    private String fingerprint = "";

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public boolean isBackupEnabled() {
        return backupEnabled;
    }

    public void setBackupEnabled(boolean backupEnabled) {
        this.backupEnabled = backupEnabled;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }
    private transient StatusInfo statusInfo;

    public StatusInfo getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(StatusInfo statusInfo) {
        this.statusInfo = statusInfo;
    }

    public void copyFrom(ConfigRecord other) {
        this.cacheKey = other.getCacheKey();
        this.backupEnabled = other.isBackupEnabled();
        this.fingerprint = other.getFingerprint();
        this.statusInfo = other.getStatusInfo();
    }

    /**
     * Decrypts the holder's text into target. Codes: 417 empty holder, 403 no cipher, 404 no
     * target, 416 undecryptable, 0.
     */
    public static String pullRecord(TokenHolder holder, TextCipher cipher, ConfigRecord target) {
        return SyncRecord.decryptWith(holder == null ? null : holder.getToken(), cipher, target,
                json -> target.copyFrom(new Gson().fromJson(json, ConfigRecord.class)));
    }

    /**
     * Encrypts source (with a stamp) into the holder, which must hold an empty string. Codes: 417,
     * 403 no cipher, 404 no source, 415 encryption failed, 0.
     */
    public static String pushRecord(ConfigRecord source, TextCipher cipher, TokenHolder holder) {
        return SyncRecord.encryptWith(holder == null ? null : holder.getToken(), cipher, source, value -> holder.setToken(value));
    }

}
