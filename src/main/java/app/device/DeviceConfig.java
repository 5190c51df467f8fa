/*
 * Plain settings holder that Gson maps through single-letter SerializedName keys, with numeric
 * fields starting at 0, flags at false and the label empty. Every field has a getter, but timeout,
 * version and label have no setters. After construction they change only through field-level
 * mapping such as Gson's reflection.
 */
package app.device;

import com.google.gson.annotations.SerializedName;

public class DeviceConfig {

	@SerializedName("a")
	private int timeout;
	@SerializedName("b")
	private boolean autoActivate;
	@SerializedName("c")
	private int retryLimit;
	@SerializedName("d")
	private int batchSize;
	/**
	 * The constructor does not set this field, so it relies on Java's default of false.
	 */
	@SerializedName("e")
	private boolean encrypted; 
	@SerializedName("f")
	private int priority;
	@SerializedName("g")
	private int quota;
	@SerializedName("h")
	private int version;
	@SerializedName("i")
	private String label;	
	@SerializedName("j")
	private boolean enabled;
	
	/**
	 * Gson uses a no-argument constructor when one exists, so keys absent from the JSON keep these
	 * defaults, and label stays "" rather than null.
	 */
	public DeviceConfig() {
		this.autoActivate = false;
		this.enabled = false;
		
		this.timeout = 0;
		this.batchSize = 0;
		this.retryLimit = 0;
		this.priority = 0;
		this.quota = 0;
		this.version = 0;
		
		this.label = "";
	}
	
	public int getPriority() {
		return this.priority;
	}
	
	public int getQuota() {
		return this.quota;
	}
	
	public boolean isEncrypted() {
		return this.encrypted;
	}
	public boolean isAutoActivate() {
		return this.autoActivate;
	}
	public int getRetryLimit() {
		return this.retryLimit;
	}
	public int getBatchSize() {
		return this.batchSize;
	}
	public int getVersion() {
		return this.version;
	}
	public String getLabel() {
		return this.label;
	}
	public int getTimeout() {
		return this.timeout;
	}
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public void setQuota(int quota) {
		this.quota = quota;
	}
	
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}
	
	public void setAutoActivate(boolean autoActivate) {
		this.autoActivate = autoActivate;
	}
	
	public void setRetryLimit(int retryLimit) {
		this.retryLimit = retryLimit;
	}
	
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
	
	public void setEnabled(boolean isEnabled) {
		this.enabled = isEnabled;
	}
}
