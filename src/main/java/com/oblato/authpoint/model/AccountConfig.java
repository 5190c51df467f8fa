/*
 * Holds one account's settings in memory and converts them to and from a CachedEntry, field for
 * field, through the constructor and toSettings. Two values are derived from it: getEffectiveKey
 * picks between the secret and public key bytes, and resolveUrl picks between the server URL, the
 * organization and a short form of the device id. Equality, hashing and toString all rest on the
 * device id.
 */
package com.oblato.authpoint.model;

import android.content.Context;

import com.oblato.authpoint.infrastructure.realm.CachedEntry;
import com.oblato.authpoint.util.AppUtils;

import java.util.Arrays;

public class AccountConfig {

    private String accountName;
    private byte[] publicKey;
    private String organization;
    private String domain;
    private byte[] secret;
    private boolean biometricEnabled;
    private String serverUrl;
    private String deviceId;
    private boolean pinEnabled;

    public AccountConfig() {

    }

    /**
     * Each CachedEntry getter feeds one field, and toSettings writes them back through the
     * matching setters, so both mappings must change together. Otherwise a round trip would move
     * values between fields; for example, deviceId travels in the entry's secret slot and the key
     * secret in keyBytes.
     */
    public AccountConfig(CachedEntry settings) {
        setAccountName(settings.getLabel());
        setPublicKey(settings.getHash());
        setOrganization(settings.getSubtitle());
        setDomain(settings.getToken());
        setSecret(settings.getKeyBytes());
        setBiometricEnabled(settings.isEnabled());
        setPinEnabled(settings.isActive());
        setServerUrl(settings.getTag());
        setDeviceId(settings.getSecret());
    }

    private String computeDeviceHash() {
        return AppUtils.shortSerial(getDeviceId());
    }

    /**
     * True only when serverUrl is non-null and non-empty, differs from organization or
     * organization is null, and differs from the short device id. For example, a serverUrl equal
     * to organization gives false.
     */
    private boolean hasChanged() {
        if (getServerUrl() != null) {
            if ((getOrganization() != null && getOrganization().equals(getServerUrl()))
                    || getServerUrl().isEmpty()) {
                return false;
            } else {
                return !getServerUrl().equals(computeDeviceHash());
            }
        }
        return false;
    }

    public CachedEntry toSettings() {
        CachedEntry settings = new CachedEntry();
        settings.setLabel(getAccountName());
        settings.setHash(getPublicKey());
        settings.setSubtitle(getOrganization());
        settings.setToken(getDomain());
        settings.setKeyBytes(getSecret());
        settings.setEnabled(isBiometricEnabled());
        settings.setActive(isPinEnabled());
        settings.setTag(getServerUrl());
        settings.setSecret(getDeviceId());
        return settings;
    }

    public void clearSecret() {
        secret = null;
    }

    public String getAccountName() {
        return accountName;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public String getOrganization() {
        return organization;
    }

    /**
     * Two configs are equal when the other's device id is non-null and equals this one's. In every
     * other case equality falls back to identity, so a config without a device id equals only
     * itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof AccountConfig) {
            AccountConfig other = (AccountConfig) obj;
            String currentDevice = other.getDeviceId();
            if (currentDevice == null) {
                return super.equals(obj);
            } else if (currentDevice.equals(getDeviceId())) {
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return getDeviceId() != null ? getDeviceId().hashCode() : 0;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Returns the secret when PIN is on, or when both keys are set with different contents;
     * otherwise returns the public key, or the secret if the public key is null. With publicKey
     * {1,2} and secret {1,3}, the secret wins; with equal contents and PIN off, the public key is
     * returned.
     */
    public byte[] getEffectiveKey() {
        if (isPinEnabled() || hasKeyMismatch()) {
            return getSecret();
        }
        return getPublicKey() != null ? getPublicKey() : getSecret();
    }

    /**
     * With PIN off and no change detected, a non-empty organization is used, and a null or empty
     * one falls back to the short device id.
     */
    public String resolveUrl() {
        if (isPinEnabled() || hasChanged()) {
            return getServerUrl();
        }
        if (getOrganization() != null) {
            return getOrganization().isEmpty() ? computeDeviceHash() : getOrganization();
        }
        return computeDeviceHash();
    }

    public byte[] getSecret() {
        return secret;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Arrays.equals compares contents, so equal bytes in separate arrays are not a mismatch; a
     * null on either side is never one.
     */
    public boolean hasKeyMismatch() {
        return getSecret() != null && getPublicKey() != null && !Arrays.equals(getPublicKey(), getSecret());
    }

    public boolean isBiometricEnabled() {
        return biometricEnabled;
    }

    public boolean isPinEnabled() {
        return pinEnabled;
    }

    public void setAccountName(String label) {
        accountName = label;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        return getDeviceId();
    }

    public void setSecret(byte[] secret) {
        this.secret = secret;
    }

    /**
     * Keeps the previous secret when AppUtils.isIconToken returns true for the bytes, and stores
     * the array reference only otherwise.
     */
    public void storeSecret(final byte[] secret, final Context context) {
        if (!AppUtils.isIconToken(secret, context)) {
            this.secret = secret;
        }
    }

    public void setBiometricEnabled(boolean biometricEnabled) {
        this.biometricEnabled = biometricEnabled;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setDeviceId(String deviceSerial) {
        this.deviceId = deviceSerial;
    }

    public void setPinEnabled(boolean pinEnabled) {
        this.pinEnabled = pinEnabled;
    }
}
