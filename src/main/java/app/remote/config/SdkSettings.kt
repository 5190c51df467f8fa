package app.remote.config

class SdkSettings {
	/**
	 * All flags start off, retryCount at zero, and strings empty except platform.
	 */
	var isSdkEnabled: Boolean = false
	var isDebugMode: Boolean = false
	var isTestMode: Boolean = false
	var isLoggingEnabled: Boolean = false
	var retryCount: Int = 0
	var appId: String = ""
	var platform: String = "ANDROID"
	var serialNumber: String = ""
	var deviceKey: String = ""
	var token: String = ""

	fun setBatchSize(batchSize: Int) {

	}

	fun setAnalyticsEnabled(enabled: Boolean) {

	}
}
