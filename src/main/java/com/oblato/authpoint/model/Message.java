/*
 * Parses a JSON string into data, type and createdOn. A missing key or an unconvertible value
 * makes the constructor throw JSONException.
 */
package com.oblato.authpoint.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    private String data;
    private int type;
    private long createdOn;

    public Message(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        data = json.getString("data");
        type = json.getInt("type");
        createdOn = json.getLong("createdOn");
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public String getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
