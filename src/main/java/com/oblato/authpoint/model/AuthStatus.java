/*
 * Per-account status built from an AccountConfig plus server data. Both public constructors chain
 * to the private one, which copies isPinEnabled into active. They then set verified from the
 * InfoHolder or from the DetailsInfo status.
 */
package com.oblato.authpoint.model;

import app.remote.config.DetailsInfo;
import app.remote.config.InfoHolder;

public class AuthStatus {
    private int attempts;

    private boolean verified;

    private boolean active;

    /**
     * Private, so every instance passes through it first by way of this(...).
     */
    private AuthStatus(AccountConfig accountConfig) {
        setDisplayName(accountConfig.getDeviceId());
        setActive(accountConfig.isPinEnabled());
    }

    public int getAttempts() {
        return attempts;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isActive() {
        return active;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setSerial(String serial) {
    }

    public void setDisplayName(String serial) {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public AuthStatus(AccountConfig accountConfig, InfoHolder infoHolder) {
        this(accountConfig);
        setVerified(infoHolder.isVerified());
    }

    /**
     * Only this path fills attempts, from the same status object; the InfoHolder constructor
     * leaves it at 0.
     */
    public AuthStatus(AccountConfig accountConfig, DetailsInfo detailsInfo) {
        this(accountConfig);
        setVerified(detailsInfo.getStatus().isVerified());
        setAttempts(detailsInfo.getStatus().getAttempts());
        setSerial(detailsInfo.getStatus().getSerial());
    }
}
