package com.oblato.authpoint.infrastructure.realm;

import io.realm.g0;
import io.realm.r0;

/**
 * Realm entity holding a label, an alias and a timestamp.
 */
public class TokenEntity extends g0 implements r0 {
    private String alias;

    private String label;

    private long timestamp;

    public TokenEntity() {

    }

    /**
     * Public accessors route through the r0 overrides: label via v/h, timestamp via C/L, alias via
     * o/B. When renaming, keep each pair pointing at the same field.
     */
    public String getLabel() {
        return v();
    }

    public long getTimestamp() {
        return C();
    }

    public String getAlias() {
        return o();
    }

    public void setLabel(String v) {
        h(v);
    }

    public void setTimestamp(long v) {
        L(v);
    }

    public void setAlias(String v) {
        B(v);
    }

    @Override
    public void B(String v) {
        alias = v;
    }

    @Override
    public long C() {
        return timestamp;
    }

    @Override
    public void L(long v) {
        timestamp = v;
    }

    @Override
    public void h(String v) {
        label = v;
    }

    @Override
    public String o() {
        return alias;
    }

    @Override
    public String v() {
        return label;
    }

}
