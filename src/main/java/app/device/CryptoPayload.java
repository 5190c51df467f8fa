package app.device;

/**
 * Data and signature are raw byte arrays. What validate checks is left to each implementation.
 */
public interface CryptoPayload {

	public byte[] getSignature();

	public byte[] getData();
	
	public boolean validate();
}
