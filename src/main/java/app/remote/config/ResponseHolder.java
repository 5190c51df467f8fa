package app.remote.config;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK response for a device/app record: keys, counters and labels.
 */
public class ResponseHolder {
    private String activationKey = "";
    private int counter;
    private int deviceCount;
    private long expirySeconds;
    private Map<String, KeyItem> items = new HashMap<>();
    private String label = "";
    private String value = "";
    private boolean locked;

    public ResponseHolder() {
    }

    public String getActivationKey() {
        return activationKey;
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public long getExpirySeconds() {
        return expirySeconds;
    }

    public void setExpirySeconds(long expirySeconds) {
        this.expirySeconds = expirySeconds;
    }

    public Map<String, KeyItem> getItems() {
        return items;
    }

    public void setItems(Map<String, KeyItem> items) {
        this.items = items;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
