package app.sdk.otp.engine.uri;

/**
 * Defaults the parser found for an otpauth URI: issuer source type, period, algorithm and digits.
 */
public class OtpUriDetails {

	private final int type;
	private final int period;
	private final int algorithm;
	private final int digits;

	public OtpUriDetails(int type, int period, int algorithm, int digits) {
		this.type = type;
		this.period = period;
		this.algorithm = algorithm;
		this.digits = digits;
	}

	public int getType() { return type; }

	public int getPeriod() { return period; }

	public int getAlgorithm() { return algorithm; }

	public int getDigits() { return digits; }
}
