/*
 * Plain Java holder with no Realm base class. Each field is read and written only through its own
 * getter and setter, with no checks, so unset fields stay null or false.
 */
package com.oblato.authpoint.infrastructure.realm;

/** Metadata of a token. */
public class TokenRecord {
    /**
     * The array is kept and returned by reference, so later changes to the caller's array show
     * through getImage.
     */
    private byte[] image;

    private String email;

    private String label;

    private String alias;

    private String serialNumber;

    /**
     * Both flags stay false until set.
     */
    private boolean isThirdParty;

    private boolean isManuallyAdded;

    public String getEmail() {
        return email;
    }

    public byte[] getImage() {
        return image;
    }

    public String getLabel() {
        return label;
    }

    public String getAlias() {
        return alias;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public boolean isManuallyAdded() {
        return isManuallyAdded;
    }

    public boolean isThirdParty() {
        return isThirdParty;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setManuallyAdded(boolean manuallyAdded) {
        isManuallyAdded = manuallyAdded;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setThirdParty(boolean thirdParty) {
        isThirdParty = thirdParty;
    }

}
