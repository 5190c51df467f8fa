package app.device;

import app.crypto.cipher.TextCipher;
import app.util.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Managed-token record: activation level, server URLs, OTP settings and keys, encrypted as a whole.
 */
public class SyncRecord {
    @SerializedName("a")
    private int level = 0;
    @SerializedName("b")
    private long elapsed = 0;
    @SerializedName("c")
    private String region = "";
    @SerializedName("d")
    private Long expiration = 0L;
    @SerializedName("e")
    private String note = "";
    @SerializedName("f")
    private ServiceUrls serviceUrls = new ServiceUrls();
    @SerializedName("g")
    private UserProfile stats = new UserProfile();
    @SerializedName("h")
    private String payload = "";
    @SerializedName("i")
    private String cipherParams = "";
    @SerializedName("j")
    private String encodedSecret = "";
    @SerializedName("k")
    private String tokenSerial = "";
    @SerializedName("l")
    private String deviceName = "";
    @SerializedName("m")
    private OtpSettings otpSettings = new OtpSettings();

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getElapsed() {
        return elapsed;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public long getExpiration() {
        return expiration == null ? 0L : expiration;
    }

    public void setExpiration(Long expiration) {
        this.expiration = expiration;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public ServiceUrls getServiceUrls() {
        return serviceUrls;
    }

    public void setServiceUrls(ServiceUrls serviceUrls) {
        this.serviceUrls = serviceUrls;
    }

    public UserProfile getStats() {
        return stats;
    }

    public void setStats(UserProfile stats) {
        this.stats = stats;
    }

    public String getPayload() {
        return payload;
    }

    public String getCipherParams() {
        return cipherParams;
    }

    public void setCipherParams(String cipherParams) {
        this.cipherParams = cipherParams;
    }

    public String getEncodedSecret() {
        return encodedSecret;
    }

    public void setEncodedSecret(String encodedSecret) {
        this.encodedSecret = encodedSecret;
    }

    public String getTokenSerial() {
        return tokenSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public OtpSettings getOtpSettings() {
        return otpSettings;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload == null ? null : payload.toString();
        if (payload != null) {
            stats.applyPayload(payload);
            tokenSerial = payload.optString("serial");
            deviceName = payload.optString("deviceName");
        }
    }

    public void copyFrom(SyncRecord other) {
        this.level = other.level;
        this.elapsed = other.elapsed;
        this.region = other.region;
        this.expiration = other.expiration;
        this.note = other.note;
        this.serviceUrls = other.serviceUrls;
        this.stats = other.stats;
        this.payload = other.payload;
        this.cipherParams = other.cipherParams;
        this.encodedSecret = other.encodedSecret;
        this.tokenSerial = other.tokenSerial;
        this.deviceName = other.deviceName;
        this.otpSettings = other.otpSettings;
    }

    /**
     * Decrypts the holder's text into target. Codes: 417 empty holder, 403 no cipher, 404 no
     * target, 416 undecryptable, 0.
     */
    public static String fetchAndApply(TextValue holder, TextCipher cipher, SyncRecord target) {
        return decryptWith(holder == null ? null : holder.getValue(), cipher, target,
                json -> target.copyFrom(new Gson().fromJson(json, SyncRecord.class)));
    }

    /**
     * Encrypts source (with a stamp) into the holder, which must hold an empty string. Codes: 417,
     * 403 no cipher, 404 no source, 415 encryption failed, 0.
     */
    public static String encryptAndPush(SyncRecord source, TextCipher cipher, TextValue holder) {
        return encryptWith(holder == null ? null : holder.getValue(), cipher, source, value -> holder.setValue(value));
    }

    static String decryptWith(String text, TextCipher cipher, Object target, Consumer<String> apply) {
        if (text == null || text.isEmpty()) {
            return "417";
        } else if (cipher == null) {
            return "403";
        } else if (target == null) {
            return "404";
        }
        try {
            apply.accept(cipher.decrypt(text));
            return "0";
        } catch (Exception e) {
            return "416";
        }
    }

    static String encryptWith(String text, TextCipher cipher, Object source, Consumer<String> store) {
        if (text == null || !text.isEmpty()) {
            return "417";
        } else if (cipher == null) {
            return "403";
        } else if (source == null) {
            return "404";
        }
        try {
            Gson gson = new Gson();
            JsonObject json = gson.toJsonTree(source).getAsJsonObject();
            json.addProperty("z", NetworkUtil.getStamp());
            store.accept(cipher.encrypt(gson.toJson(json)));
            return "0";
        } catch (Exception e) {
            return "415";
        }
    }

}
