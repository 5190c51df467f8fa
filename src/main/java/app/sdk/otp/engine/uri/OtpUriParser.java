package app.sdk.otp.engine.uri;

/**
 * Splits an otpauth label "issuer:account" and picks the issuer. Type 100: the issuer comes from the
 * (still encoded) issuer parameter; type 0: from the label prefix. Defaults: 30 s, SHA-1 (1), 6 digits.
 */
public class OtpUriParser {

	public OtpUriDetails parse(String label, String issuer, int secretLength, StringBuffer account,
							   StringBuffer issuerName) {
		if (label == null || secretLength <= 0) {
			return null;
		}
		int colon = label.indexOf(':');
		String name = (colon >= 0 ? label.substring(colon + 1) : label).trim();
		if (name.isEmpty()) {
			return null;
		}
		account.append(name);
		if (issuer != null && !issuer.isEmpty()) {
			issuerName.append(issuer);
			return new OtpUriDetails(100, 30, 1, 6);
		}
		issuerName.append(colon >= 0 ? label.substring(0, colon).trim() : "");
		return new OtpUriDetails(0, 30, 1, 6);
	}
}
