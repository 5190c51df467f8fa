package app.remote.config

/**
 * One parsed config: optional company and PIN sections plus serial numbers.
 */
class MobileConfig {
	var companyInfo: CompanyInfo? = null
	var pinSecurity: PinSecurity? = null
	var serialNumbers: List<String> = mutableListOf<String>()
}
