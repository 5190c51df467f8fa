package app.sdk.otp.engine.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.device.DeviceDetails;

/**
 * Server message model, written and read as JSON through Gson.
 */
public class TransactionHolder {

	@SerializedName("transactionId")
	private String transactionId;
	@SerializedName("detail")
	private DeviceDetails detail;

	public TransactionHolder(String transactionId, DeviceDetails detail) {
		this.transactionId = transactionId;
		this.detail = detail;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
