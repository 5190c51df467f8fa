package app.device;

import app.crypto.cipher.TextCipher;
import app.session.codec.HexEncoder;
import app.util.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class KeyBundle {
    @SerializedName("a")
    private String key = "";
    @SerializedName("b")
    private int version = 0;
    @SerializedName("c")
    private boolean enabled = false;
    @SerializedName("d")
    private String salt = "";
    @SerializedName("e")
    private int level = 0;
    @SerializedName("f")
    private boolean locked = false;
    @SerializedName("g")
    private String signature = "";
    @SerializedName("h")
    private Map<String, PushRegistration> entries = new HashMap();
    @SerializedName("i")
    private String name = "";
    @SerializedName("j")
    private long timestamp = 0L;
    /**
     * Ten serialized fields plus the z stamp added by encryptRequest make eleven members.
     * Decrypted JSON with fewer is refused.
     */
    private static int MIN_FIELD_COUNT = 11;

    /**
     * Returns a status string, checked in this order: 417 for a missing or empty body, 403 without
     * a decryptor, 404 without a target, then 424, 416 or 0.
     */
    public static String decryptResponse(StringHolder responseBody, TextCipher decryptor, KeyBundle target) {
        if (responseBody != null && responseBody.getValue() != null && !responseBody.getValue().isEmpty()) {
            if (decryptor == null) {
                return "403";
            } else if (target == null) {
                return "404";
            } else {
                try {
                    String decrypted = decryptor.decrypt(responseBody.getValue());
                    Gson gs = new Gson();
                    // Gson yields null for empty text. A null or non-object result ends in the
                    // catch with 416.
                    JsonObject jObj = gs.fromJson(decrypted, JsonObject.class);
                    if (jObj.size() < MIN_FIELD_COUNT) {
                        return "424";
                    } else {
                        KeyBundle parsed = gs.fromJson(decrypted, KeyBundle.class);
                        // The target is overwritten before key and salt are normalized, so a later
                        // failure returns 416 with the target already changed.
                        target.copyFrom(parsed);
                        String tKey = target.getKey();
                        // A key or salt of any length other than 64 is passed through
                        // normalizeKey.
                        if (tKey != null && !tKey.isEmpty() && tKey.length() != 64) {
                            tKey = normalizeKey(tKey);
                            target.setKey(tKey);
                        }

                        String tSalt = target.getSalt();
                        if (tSalt != null && !tSalt.isEmpty() && tSalt.length() != 64) {
                            tSalt = normalizeKey(tSalt);
                            target.setSalt(tSalt);
                        }

                        return "0";
                    }
                } catch (Exception e) {
                    return "416";
                }
            }
        } else {
            return "417";
        }
    }

    /**
     * The holder must be non-null and hold an empty string. On success it receives the cipher
     * text; on failure it is left unchanged. Codes are 417, 403, 404, 415 or 0.
     */
    public static String encryptRequest(KeyBundle source, TextCipher inputKey, StringHolder encryptor) {
        if (encryptor != null && encryptor.getValue() != null && encryptor.getValue().isEmpty()) {
            if (inputKey == null) {
                return "403";
            } else if (source == null) {
                return "404";
            } else {
                try {
                    Gson gson = new Gson();
                    JsonElement jElm = gson.toJsonTree(source);
                    JsonObject jObj = jElm.getAsJsonObject();
                    // The stamp is added to the tree, not to source, so the bundle itself gains no
                    // field.
                    jObj.addProperty("z", NetworkUtil.getStamp());
                    String njson = gson.toJson(jObj);
                    String encrypted = inputKey.encrypt(njson);
                    encryptor.setValue(encrypted);
                    return "0";
                } catch (Exception e) {
                    return "415";
                }
            }
        } else {
            return "417";
        }
    }

    /**
     * A 64-character value is kept, and any other non-empty value is replaced by the hex form of
     * its digest. Null or empty gives an empty string.
     */
    public static String normalizeKey(String key) {
        if (key != null && !key.isEmpty()) {
            if (key.length() != 64) {
                byte[] digest = CryptoUtils.transform(256, key.getBytes());
                key = HexEncoder.encode(digest);
            }

            return key;
        } else {
            return "";
        }
    }

    public String getInstanceId() {
        return this.signature;
    }

    public Map<String, PushRegistration> getEntries() {
        return this.entries;
    }

    public String getKey() {
        return this.key;
    }

    public int getVersion() {
        return this.version;
    }

    public String getSalt() {
        return this.salt;
    }

    public int getLevel() {
        return this.level;
    }

    public String getName() {
        return this.name;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * Shares the entries map with other rather than copying it.
     */
    public void copyFrom(KeyBundle other) {
        this.key = other.getKey();
        this.version = other.getVersion();
        this.enabled = other.isEnabled();
        this.salt = other.getSalt();
        this.level = other.getLevel();
        this.locked = other.isLocked();
        this.signature = other.getInstanceId();
        this.entries = other.getEntries();
        this.name = other.getName();
        this.timestamp = other.getTimestamp();
    }

    public void setInstanceId(String signature) {
        this.signature = signature;
    }

    public void setEntries(Map<String, PushRegistration> entries) {
        this.entries = entries;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
