/*
 * Holds alias, serial and token strings. The alias accessors read and write the field named
 * serial, and the serial accessors the field named alias, so each get and set pair still
 * round-trips.
 */
package com.oblato.authpoint.model;

public class Tuple {

    private String alias;

    private String serial;

    private String token;

    public Tuple() {
    }

    public String getAlias() {
        return serial;
    }

    public String getSerial() {
        return alias;
    }

    public String getToken() {
        return token;
    }

    public void setAlias(String alias) {
        this.serial = alias;
    }

    public void setSerial(String serial) {
        this.alias = serial;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
