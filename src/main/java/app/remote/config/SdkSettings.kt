package app.remote.config

class SdkSettings {
	/**
	 * All flags start off, retryCount at zero, and strings empty except os.
	 */
	var isRooted: Boolean = false
	@get:JvmName("hasPushPermission") var pushPermission: Boolean = false
	@get:JvmName("hasCameraPermission") var cameraPermission: Boolean = false
	var isEmulator: Boolean = false
	var passcode: Int = 0
	var model: String = ""
	var os: String = "ANDROID"
	var osVersion: String = ""
	var manufacturer: String = ""
	var appVersion: String = ""

	fun setBatchSize(batchSize: Int) {

	}

	fun setAnalyticsEnabled(enabled: Boolean) {

	}
}
