package app.remote.config;

/**
 * Time left of a token's current code.
 */
public class CodeTimer {
    private int remaining;

    public CodeTimer() {
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }
}
