package app.device;

import com.google.gson.annotations.SerializedName;

/**
 * Code and signature (challenge) OTP settings of a managed token.
 */
public class OtpSettings {
    @SerializedName("a")
    private int codeDigits = 0;
    @SerializedName("b")
    private int codePeriod = 0;
    @SerializedName("c")
    private boolean codeEnabled = false;
    @SerializedName("d")
    private int signatureDigits = 0;
    @SerializedName("e")
    private int signaturePeriod = 0;
    @SerializedName("f")
    private boolean signatureEnabled = false;
    @SerializedName("g")
    private int timeout = 0;
    @SerializedName("h")
    private boolean enabled = false;

    public int getCodeDigits() {
        return codeDigits;
    }

    public void setCodeDigits(int codeDigits) {
        this.codeDigits = codeDigits;
    }

    public int getCodePeriod() {
        return codePeriod;
    }

    public void setCodePeriod(int codePeriod) {
        this.codePeriod = codePeriod;
    }

    public void setCodeEnabled(boolean codeEnabled) {
        this.codeEnabled = codeEnabled;
    }

    public int getSignatureDigits() {
        return signatureDigits;
    }

    public void setSignatureDigits(int signatureDigits) {
        this.signatureDigits = signatureDigits;
    }

    public int getSignaturePeriod() {
        return signaturePeriod;
    }

    public void setSignaturePeriod(int signaturePeriod) {
        this.signaturePeriod = signaturePeriod;
    }

    public void setSignatureEnabled(boolean signatureEnabled) {
        this.signatureEnabled = signatureEnabled;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
