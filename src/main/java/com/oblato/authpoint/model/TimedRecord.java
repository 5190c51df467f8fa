/*
 * Builds a record from a TokenEntity, taking timestamp from getTimestamp and label from getAlias.
 */
package com.oblato.authpoint.model;

import com.oblato.authpoint.infrastructure.realm.TokenEntity;

public class TimedRecord {
    private long timestamp;
    private String label;

    public TimedRecord(TokenEntity token) {
        reserved(token.getLabel());
        setTimestamp(token.getTimestamp());
        setLabel(token.getAlias());
    }

    public void reserved(String reserved) {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The constructor fills this from the entity's alias; later calls replace it.
     */
    public void setLabel(String label) {
        this.label = label;
    }
}
