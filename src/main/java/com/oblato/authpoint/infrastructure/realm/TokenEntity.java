/*
 * Realm object keyed by the String deviceId that also holds a notificationId and a long
 * last-update time. The descriptive methods forward to short-named accessors: label maps to
 * deviceId, alias to notificationId and timestamp to lastUpdatedOn.
 */
package com.oblato.authpoint.infrastructure.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity holding a label, an alias and a timestamp.
 */
public class TokenEntity extends RealmObject {
    private String notificationId;

    @PrimaryKey
    private String deviceId;

    private long lastUpdatedOn;

    public TokenEntity() {

    }

    public String getLabel() {
        return v();
    }

    public long getTimestamp() {
        return C();
    }

    public String getAlias() {
        return o();
    }

    /**
     * Writes deviceId, the primary key, rather than a separate label field.
     */
    public void updateLabel(String v) {
        h(v);
    }

    public void updateTimestamp(long v) {
        L(v);
    }

    public void updateAlias(String v) {
        B(v);
    }

    public void B(String v) {
        notificationId = v;
    }

    public long C() {
        return lastUpdatedOn;
    }

    public void L(long v) {
        lastUpdatedOn = v;
    }

    public void h(String v) {
        deviceId = v;
    }

    public String o() {
        return notificationId;
    }

    public String v() {
        return deviceId;
    }

}
