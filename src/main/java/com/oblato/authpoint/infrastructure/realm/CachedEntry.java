package com.oblato.authpoint.infrastructure.realm;

import android.content.Context;

import com.oblato.authpoint.util.AppUtils;

import io.realm.RealmObject;
import io.realm.t0;

/**
 * An account representation for Realm database.
 */
public class CachedEntry extends RealmObject implements t0 {

    /**
     * secret and keyBytes are separate columns: setSecret fills the string secret, setKeyBytes
     * fills the byte array.
     */
    private String subtitle, secret, label, token, tag;
    private byte[] hash, keyBytes;
    private boolean enabled, active;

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

    /**
     * enabled and active are independent flags. EntryGroupRepository files an entry by active
     * alone.
     */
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

    public void updateKeyBytes(byte[] bytes, Context context) {
        // Leaves keyBytes unchanged when AppUtils.isIconToken reports true for the given bytes. No
        // error is raised in that case.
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

    @Override
    public void G(boolean value) {
        enabled = value;
    }

    @Override
    public void I(boolean value) {
        active = value;
    }

    @Override
    public boolean J() {
        return enabled;
    }

    @Override
    public void c(String value) {
        subtitle = value;
    }

    @Override
    public String e() {
        return subtitle;
    }

    @Override
    public boolean f() {
        return active;
    }

    @Override
    public String g() {
        return label;
    }

    @Override
    public void i(String value) {
        secret = value;
    }

    @Override
    public String k() {
        return tag;
    }

    @Override
    public String l() {
        return secret;
    }

    @Override
    public void m(byte[] bytes) {
        hash = bytes;
    }

    @Override
    public void n(byte[] bytes) {
        keyBytes = bytes;
    }

    @Override
    public void q(String value) {
        label = value;
    }

    @Override
    public String r() {
        return token;
    }

    @Override
    public void s(String value) {
        tag = value;
    }

    @Override
    public byte[] t() {
        return hash;
    }

    @Override
    public void w(String value) {
        token = value;
    }

    @Override
    public byte[] y() {
        return keyBytes;
    }
}
