/*
 * Gson data holder for server status whose JSON keys are the letters a through h, bound by
 * SerializedName rather than by field names. For example, {"a":2,"b":true,"g":false} gives
 * errorCount 2, locked true and verified false. Renaming a field keeps the wire format, but
 * changing a letter breaks it. Keys missing from the JSON leave Java defaults: 0, false or null.
 */
package com.oblato.authpoint.model;

import com.google.gson.annotations.SerializedName;

public class ServerInfo {
    @SerializedName("a")
    private int errorCount;

    @SerializedName("b")
    private boolean locked;

    @SerializedName("c")
    private int version;

    @SerializedName("d")
    private String name;

    @SerializedName("e")
    private long timestamp;

    @SerializedName("f")
    private String url;

    @SerializedName("g")
    private boolean verified;

    @SerializedName("h")
    private String serverMessage;

    public String getServerMessage() {
        return serverMessage;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
