/*
 * Carries a message's notification id, timestamp, thread id, type and user id as public fields
 * with short Gson keys, plus a validity check and a field-by-field copy.
 */
package app.device;

import com.google.gson.annotations.SerializedName;

public class MessageMeta {
	
	@SerializedName("nid")
	public String notificationId;
	
	@SerializedName("ts")
	public long timestamp;
	
	@SerializedName("tid")
	public String threadId;
	
	@SerializedName("tp")
	public int type;
	
	@SerializedName("u")
	public String userId;

	/**
	 * -1 marks timestamp and type as unset for isValid; notificationId is left null and isValid
	 * does not check it.
	 */
	public MessageMeta() {
		this.timestamp = -1;
		this.type = -1;
		
		this.threadId = "";
		this.userId = "";
	}
	
	public String getNotificationId() {
		return this.notificationId;
	}
	public long getTimestamp() {
		return this.timestamp;
	}

	public String getThreadId() {
		return this.threadId;
	}
	
	public int getType() {
		return this.type;
	}
	public String getUserId() {
		return this.userId;
	}
	
	/**
	 * Only -1 is rejected, so a timestamp of 0 or a type of 0 still passes.
	 */
	public boolean isValid() {
		if (this.type == -1) {
			return false;
		}
		if (this.timestamp == -1) {
			return false;
		}
		if (this.userId == null || this.userId.isEmpty()) {
			return false;
		}
		
		return true;
	}

	public void copyFrom(MessageMeta meta) {
		
		this.threadId = meta.getThreadId();
		this.type = meta.getType();
		this.timestamp = meta.getTimestamp();
		this.userId = meta.getUserId();
		this.notificationId = meta.getNotificationId();
		
	}
}
