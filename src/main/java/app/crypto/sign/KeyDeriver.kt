package app.crypto.sign

import app.crypto.sign.digest.KeyComputer

class KeyDeriver : CipherFacade() {
	/**
	 * Uses a new KeyComputer per call. The argument order must match computeKey.
	 */
	fun deriveKey(appID: String, remote_config: String, deviceId: String, platform: String) = KeyComputer().computeKey(appID, remote_config, deviceId, platform)
}
