package com.oblato.authpoint.model;

/**
 * Details of an own token for the info dialog: TokenInfoPresenter fills it (serial, issuer region,
 * push registration status, app id, time reference) and InfoFragment shows it.
 */
public class TokenDetails {

    private String serialNumber;

    private String region;

    private String pushStatus;

    private String pushId;

    private String timeReference;

    public void setSerial(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setIssuer(String region) {
        this.region = region;
    }

    public void setStatus(String pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setLabel(String pushId) {
        this.pushId = pushId;
    }

    public void setExpiry(String timeReference) {
        this.timeReference = timeReference;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getRegion() {
        return region;
    }

    public String getPushStatus() {
        return pushStatus;
    }

    public String getPushId() {
        return pushId;
    }

    public String getTimeReference() {
        return timeReference;
    }
}
