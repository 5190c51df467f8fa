package app.remote.config;

/**
 * Three parts of a push-token update: user name, token and result.
 */
public class StatusInfo {
    private String firstPart;
    private String secondPart;
    private String thirdPart;

    public void setFirstPart(String firstPart) { this.firstPart = firstPart; }

    public void setSecondPart(String secondPart) { this.secondPart = secondPart; }

    public void setThirdPart(String thirdPart) { this.thirdPart = thirdPart; }

    public String getFirstPart() { return firstPart; }

    public String getSecondPart() { return secondPart; }

    public String getThirdPart() { return thirdPart; }
}
