package app.device;

/**
 * Plain mutable holder: flags start false and counters at zero. Nothing here keeps attempts within
 * limit or makes the flags agree with one another.
 */
public class SessionStatus {
    public boolean enabled = false;
    public boolean verified = false;
    public boolean locked = false;
    public boolean active = false;
    public boolean expired = false;
    public int attempts = 0;
    public int limit = 0;

    public int getLimit() {
        return this.limit;
    }

    public int getAttempts() {
        return this.attempts;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isExpired() {
        return this.expired;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
