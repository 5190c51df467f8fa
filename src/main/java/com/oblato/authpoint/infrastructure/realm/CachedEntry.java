/*
 * Realm model for one stored account. The public accessors delegate to one-letter methods, and
 * each of those reads or writes exactly one field. The field they reach often differs from the
 * accessor's name, as mapped on the field declarations below.
 */
package com.oblato.authpoint.infrastructure.realm;

import android.content.Context;

import com.oblato.authpoint.util.AppUtils;

import io.realm.RealmObject;

/**
 * An account representation for Realm database.
 */
public class CachedEntry extends RealmObject {

    /**
     * getLabel/setLabel use alias, getTag/setTag use label, getSecret/setSecret use serialNumber,
     * getToken/setToken use email, and getSubtitle/setSubtitle use brandingLabel.
     */
    private String brandingLabel, serialNumber, alias, email, label;
    /**
     * getHash/setHash use brandingImage; getKeyBytes, setKeyBytes and updateKeyBytes use img.
     */
    private byte[] brandingImage, img;
    /**
     * isEnabled/setEnabled use isManuallyAdded; isActive/setActive use isThirdParty.
     */
    private boolean isManuallyAdded, isThirdParty;

    public String getLabel() {
        return g();
    }

    public byte[] getHash() {
        return t();
    }

    public String getSubtitle() {
        return e();
    }

    public String getToken() {
        return r();
    }

    public byte[] getKeyBytes() {
        return y();
    }

    public String getTag() {
        return k();
    }

    public String getSecret() {
        return l();
    }

    public boolean isEnabled() {
        return J();
    }

    public boolean isActive() {
        return f();
    }

    public void setLabel(String value) {
        q(value);
    }

    public void setHash(byte[] bytes) {
        m(bytes);
    }

    public void setSubtitle(String value) {
        c(value);
    }

    public void setToken(String value) {
        w(value);
    }

    public void setKeyBytes(byte[] bytes) {
        n(bytes);
    }

    /**
     * Writes img only when AppUtils.isIconToken returns false for the bytes; otherwise the stored
     * bytes stay as they were. On a managed object, Realm requires this, like every setter here,
     * to run inside a write transaction.
     */
    public void updateKeyBytes(byte[] bytes, Context context) {
        if (!AppUtils.isIconToken(bytes, context)) {
            n(bytes);
        }
    }

    public void setEnabled(boolean value) {
        G(value);
    }

    public void setTag(String value) {
        s(value);
    }

    public void setSecret(String value) {
        i(value);
    }

    public void setActive(boolean value) {
        I(value);
    }

    public void G(boolean value) {
        isManuallyAdded = value;
    }

    public void I(boolean value) {
        isThirdParty = value;
    }

    public boolean J() {
        return isManuallyAdded;
    }

    public void c(String value) {
        brandingLabel = value;
    }

    public String e() {
        return brandingLabel;
    }

    public boolean f() {
        return isThirdParty;
    }

    public String g() {
        return alias;
    }

    public void i(String value) {
        serialNumber = value;
    }

    public String k() {
        return label;
    }

    public String l() {
        return serialNumber;
    }

    public void m(byte[] bytes) {
        brandingImage = bytes;
    }

    public void n(byte[] bytes) {
        img = bytes;
    }

    public void q(String value) {
        alias = value;
    }

    public String r() {
        return email;
    }

    public void s(String value) {
        label = value;
    }

    public byte[] t() {
        return brandingImage;
    }

    public void w(String value) {
        email = value;
    }

    public byte[] y() {
        return img;
    }
}
