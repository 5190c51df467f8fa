/*
 * Keeps a string value beside its default; both start as Constants.EMPTY, and a later
 * setDefaultValue leaves value unchanged.
 */
package com.oblato.authpoint.model;

import com.oblato.authpoint.util.Constants;

/**
 * Holds a configuration value and its default value.
 */
public class Config {
    private String value;
    private String defaultValue;

    public Config() {
        this.defaultValue = Constants.EMPTY;
        // Copies the default only once; after construction the two fields change independently.
        this.value = this.defaultValue;
    }

    public String getValue() {
        return this.value;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
