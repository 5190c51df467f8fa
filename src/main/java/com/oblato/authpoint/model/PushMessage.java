package com.oblato.authpoint.model;

/**
 * A received push (transaction or device notification): its title, its data (the encrypted
 * authentication payload), its NotificationType code and the time it arrived. The settings store
 * keeps the pending one as JSON.
 */
public class PushMessage {

    private String title;

    private String data;

    private int type;

    private long timestamp;

    public PushMessage(String title, String data, int type, long timestamp) {
        this.title = title;
        this.data = data;
        this.type = type;
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getTransactionTitle() {
        return title;
    }

    public void setTransactionTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public String getContent() {
        return data;
    }

    public String getPayload() {
        return data;
    }

    public String getAuthenticationData() {
        return data;
    }

    public void setAuthenticationData(String data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getTypeCode() {
        return type;
    }

    public int getTypeValue() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
