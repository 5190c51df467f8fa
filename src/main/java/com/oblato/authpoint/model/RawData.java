/*
 * Pairs a byte array with a text label; data starts null and the label starts as Constants.EMPTY.
 */
package com.oblato.authpoint.model;

import com.oblato.authpoint.util.Constants;

public class RawData {

    private byte[] data;

    private String label;

    public RawData() {
        data = null;
        label = Constants.EMPTY;
    }

    public byte[] getData() {
        return data;
    }

    public String getLabel() {
        return label;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
