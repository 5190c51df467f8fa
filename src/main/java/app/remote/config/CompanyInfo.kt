package app.remote.config

/**
 * Company name and image URL; RemoteConfigParser fills both from the branding section.
 */
class CompanyInfo {
	var companyName: String = ""
	var companyImageUrl: String = ""
}
