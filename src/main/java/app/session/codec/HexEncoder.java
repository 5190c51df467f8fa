package app.session.codec;

/**
 * Hex text of bytes (lowercase) and back.
 */
public final class HexEncoder {
	public static String encode(byte[] bytes) {
		return HexUtils.toHex(bytes);
	}

	public static byte[] decode(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return out;
	}

	public static byte[] fromHex(String hex) {
		return decode(hex);
	}
}
