package app.remote.config;

/**
 * Code settings of a token record.
 */
public class CodeConfig {
    private int period;
    private int digits;

    public CodeConfig() {
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getDigits() {
        return digits;
    }

    public void setDigits(int digits) {
        this.digits = digits;
    }
}
