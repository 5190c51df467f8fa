package app.remote.config

/**
 * Declares setters taking a PIN-required flag and a security-level string.
 */
class PinSettings {
	fun setPinRequired(pinRequired: Boolean) {

	}

	fun setSecurityLevel(securityLevel: String) {

	}
}
