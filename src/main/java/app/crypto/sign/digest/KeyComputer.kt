/*
 * Concatenates the app ID, remote_config, the hex of a CryptoUtils transform of the device ID and
 * the hex of the uppercased platform, then hashes that, keyed by appID, to a 32 length.
 */
package app.crypto.sign.digest

import app.device.CryptoUtils
import app.session.codec.HexEncoder

class KeyComputer : HasherBase() {

	fun computeKey(appID: String, remote_config: String, deviceId: String, platform: String): String {
		val keyMaterial = StringBuilder()
			.append(appID).append(remote_config)
			.append(HexEncoder.encode(CryptoUtils.transform(1, deviceId.toByteArray())))
			.append(HexEncoder.encode(platform.uppercase().toByteArray()))
			.toString()

		setData(keyMaterial)
		setOutputLength(32)
		setKey(appID)

		return computeHash()
	}
}
