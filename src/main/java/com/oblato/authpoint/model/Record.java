/*
 * Holds four strings (header, body, footer and signature), each null until set through plain
 * accessors.
 */
package com.oblato.authpoint.model;

public class Record {

    private String header;
    private String body;
    private String footer;
    private String signature;

    public Record() {

    }

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }

    public String getFooter() {
        return footer;
    }

    public String getSignature() {
        return signature;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setNote(String note) {
        // The note is the user label, which the confirmation screen shows from the signature.
        this.signature = note;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * Writes the same field as setNote, so whichever of the two runs last decides what
     * getSignature returns.
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }

}
