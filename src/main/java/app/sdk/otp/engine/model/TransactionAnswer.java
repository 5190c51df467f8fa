package app.sdk.otp.engine.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.device.DeviceDetails;

/**
 * Answer to a transaction: identified by transaction id and detail, or by the token serial.
 */
public class TransactionAnswer {

	@SerializedName("transactionId")
	private String transactionId;
	@SerializedName("detail")
	private DeviceDetails detail;
	@SerializedName("serial")
	private String serial;
	@SerializedName("data")
	private String data;
	@SerializedName("timestamp")
	private Long timestamp;

	public TransactionAnswer(String transactionId, DeviceDetails detail, String data, Long timestamp) {
		this.transactionId = transactionId;
		this.detail = detail;
		this.data = data;
		this.timestamp = timestamp;
	}

	public TransactionAnswer(String serial, String data, Long timestamp) {
		this.serial = serial;
		this.data = data;
		this.timestamp = timestamp;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
