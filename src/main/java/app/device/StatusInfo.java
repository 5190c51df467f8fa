package app.device;

/**
 * Parameters of a third-party OTP token, as read from its otpauth URI.
 */
public class StatusInfo {
    private String label = "";
    private int type = 0;
    private String detail = "";
    private String source = "";
    // -1 leaves period, algorithm and digits out of a URI built from these fields
    private int limit = -1;
    private int ttl = -1;
    private int priority = -1;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
