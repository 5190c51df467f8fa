/*
 * Turns a device record into a JSON string; every key name comes from a ResourceStrings lookup
 * rather than a literal.
 */
package app.device

import app.config.ResourceIds
import app.util.ResourceStrings
import org.json.JSONArray
import org.json.JSONObject

class DeviceRecord(
	private val timestamp: Long,
	private val serialNumbers: Array<String>,
	private val type: DeviceType,
	private val issuedAt: Long
) {
	fun toJson(): String {
		val jsonObject = JSONObject()
		jsonObject.put(ResourceStrings.getString(ResourceIds.KEY_TIMESTAMP), timestamp)
		serialNumbers?.run {
			jsonObject.put(ResourceStrings.getString(ResourceIds.KEY_SERIAL_NUMBERS), JSONArray(serialNumbers))
		}
		// Only the type's value property is written, so the JSON holds that value and not the type
		// object.
		jsonObject.put(ResourceStrings.getString(ResourceIds.KEY_TYPE), type.value)
		jsonObject.put(ResourceStrings.getString(ResourceIds.KEY_ISSUED_AT), issuedAt)
		return jsonObject.toString()
	}
}
