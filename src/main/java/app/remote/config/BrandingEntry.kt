/*
 * Pairs an optional Branding with a list of serial numbers, empty by default.
 */
package app.remote.config

class BrandingEntry {
	var branding: Branding? = null
	var serialNumbers: List<String> =  mutableListOf<String>()

	fun setPinSettings(pinSettings: PinSettings) {

	}
}
