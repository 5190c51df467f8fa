package app.sdk.otp.engine.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.device.ServiceUrls;

/**
 * Server reply to the key-generation step.
 */
public class KeyGenerationResponse {

	@SerializedName("status")
	private String status;
	@SerializedName("accountId")
	private String accountId;
	@SerializedName("deviceId")
	private String deviceId;
	@SerializedName("keyLabel")
	private String keyLabel;
	@SerializedName("algorithm")
	private String algorithm;
	@SerializedName("keyChecksum")
	private String keyChecksum;
	@SerializedName("serverTime")
	private long serverTime;
	@SerializedName("codeDigits")
	private int codeDigits;
	@SerializedName("codePeriod")
	private int codePeriod;
	@SerializedName("signatureDigits")
	private int signatureDigits;
	@SerializedName("signaturePeriod")
	private int signaturePeriod;
	@SerializedName("serviceUrls")
	private ServiceUrls serviceUrls;

	public KeyGenerationResponse(String json) {
		KeyGenerationResponse p = new Gson().fromJson(json, KeyGenerationResponse.class);
		if (p == null) {
			return;
		}
		status = p.status;
		accountId = p.accountId;
		deviceId = p.deviceId;
		keyLabel = p.keyLabel;
		algorithm = p.algorithm;
		keyChecksum = p.keyChecksum;
		serverTime = p.serverTime;
		codeDigits = p.codeDigits;
		codePeriod = p.codePeriod;
		signatureDigits = p.signatureDigits;
		signaturePeriod = p.signaturePeriod;
		serviceUrls = p.serviceUrls;
	}

	/**
	 * Status, account, device, checksum and service URLs must be present.
	 */
	public boolean isValid() {
		return status != null && accountId != null && deviceId != null && keyChecksum != null
				&& serviceUrls != null;
	}

	public String getStatus() { return status; }

	public String getAccountId() { return accountId; }

	public String getDeviceId() { return deviceId; }

	public String getKeyLabel() { return keyLabel; }

	public String getAlgorithm() { return algorithm; }

	public String getKeyChecksum() { return keyChecksum; }

	public long getServerTime() { return serverTime; }

	public int getCodeDigits() { return codeDigits; }

	public int getCodePeriod() { return codePeriod; }

	public int getSignatureDigits() { return signatureDigits; }

	public int getSignaturePeriod() { return signaturePeriod; }

	public ServiceUrls getServiceUrls() { return serviceUrls; }
}
