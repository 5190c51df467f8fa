package app.remote.config

/**
 * PIN-required flag and security level; RemoteConfigParser fills both from the security section.
 */
class PinSecurity {
	var isPinRequired: Boolean = false
	var securityLevel: String = ""
}
