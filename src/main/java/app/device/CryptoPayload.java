/*
 * Declares two byte-array keys and a boolean validate check for implementations.
 */
package app.device;

public interface CryptoPayload {

	public byte[] getEncryptionKey();

	public byte[] getDeviceKey();
	
	public boolean validate();
}
