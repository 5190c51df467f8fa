/*
 * Lists the outcomes ConfigBackend.checkSessions can return for sessions.
 */
package app.config;

public enum ErrorType {
	INVALID, UNSUPPORTED, ACTIVATION_QRCODE, THIRD_PARTY_ACTIVATION, AUTHENTICATION,
}
