/*
 * Turns a remote config JSON response into MobileConfig objects appended to mobileConfigs. Every
 * key name is looked up through ResourceStrings at the start of each call. Within each array
 * element, the branding, security and serial sections are read in separate try blocks, so a
 * JSONException in one leaves only that field at its default.
 */
package app.remote.config

import app.config.ResourceIds
import app.util.ResourceStrings
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RemoteConfigParser {
	/**
	 * Accumulates across calls: parseResponse only appends, so parsing twice keeps both results.
	 */
	val mobileConfigs = mutableListOf<MobileConfig>()

	fun parseResponse(remoteConfigResponse: String) {
		val keyBranding = ResourceStrings.getString(ResourceIds.KEY_BRANDING)
		val keyCompanyName = ResourceStrings.getString(ResourceIds.KEY_COMPANY_NAME)
		val keyCompanyImageUrl = ResourceStrings.getString(ResourceIds.KEY_COMPANY_IMAGE_URL)
		val keySecurity = ResourceStrings.getString(ResourceIds.KEY_SECURITY)
		val keyPinRequired = ResourceStrings.getString(ResourceIds.KEY_PIN_REQUIRED)
		val keyPinSecurityLevel = ResourceStrings.getString(ResourceIds.KEY_PIN_SECURITY_LEVEL)
		val keySerialNumbers = ResourceStrings.getString(ResourceIds.KEY_SERIAL_NUMBERS)
		val keyMobileConfigs = ResourceStrings.getString(ResourceIds.KEY_MOBILE_CONFIGS)

		val jsonObject = JSONObject(remoteConfigResponse)
		// Errors here are not caught, so bad JSON or a missing configs key fails the whole call;
		// the toString round trip accepts an array or a string holding array JSON.
		val mobileConfigsArray = JSONArray(jsonObject.get(keyMobileConfigs).toString())
		val size = mobileConfigsArray.length()

		for (i in 0 until size) {
			val currentObj = MobileConfig()
			val jsonObj = mobileConfigsArray
				.optJSONObject(i)

			// A missing or malformed section leaves the matching field unset
			try {
				// Both company fields must be present, otherwise companyInfo stays null; a
				// branding object with only a name gives null.
				val branding = JSONObject(jsonObj.get(keyBranding).toString())
				val companyName = branding.getString(keyCompanyName)
				val companyImageUrl = branding.getString(keyCompanyImageUrl)
				currentObj.companyInfo = CompanyInfo().apply {
					this.companyImageUrl = companyImageUrl
					this.companyName = companyName
				}
			} catch (jsonException: JSONException) { }

			try {
				val securityOBj = JSONObject(jsonObj.get(keySecurity).toString())
				val pinRequiredStr = securityOBj.getString(keyPinRequired)
				val pinSecurityLevel = securityOBj.getString(keyPinSecurityLevel)
				currentObj.pinSecurity = PinSecurity().apply {
					// toBoolean is true only for "true" in any case, so "yes" or "1" gives false.
					this.isPinRequired = pinRequiredStr.toBoolean()
					this.securityLevel = pinSecurityLevel
				}
			} catch (jsonException: JSONException) { }

			try {
				val serialsJsonArray = mobileConfigsArray
					.optJSONObject(i)
					.get(keySerialNumbers)
				val serialsArray = JSONArray(serialsJsonArray.toString())
				val serials = mutableListOf<String>()
				for (index in 0 until serialsArray.length()) {
					// Each item is stringified, so a number such as 123 is stored as "123".
					serials.add(serialsArray.get(index).toString())
				}
				currentObj.serialNumbers = serials
			} catch (jsonException: JSONException) { }

			// Added even when every section failed, so three array elements always give three
			// configs.
			mobileConfigs.add(currentObj)
		}
	}
}
