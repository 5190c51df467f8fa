package app.session.codec;

public final class HexUtils {
	/**
	 * Two lowercase hex digits per byte, so output is twice the input length; null gives null.
	 */
	public static final String toHex(byte[] bytes) {
		String hex = "";
		
		if (bytes == null)
			return null;

		for (int i=0, count=bytes.length;i<count;i++)
			if ((bytes[i]&0xFF) < 16) {
				hex += "0";
				hex += Integer.toHexString(bytes[i]&0xFF);
			} else
				hex += Integer.toHexString(bytes[i]&0xFF);

		return hex;
	}
}
