package app.session.codec;

import java.security.SecureRandom;

public class RandomUtils {
	public static String randomString(int length) {
		if (length < 30) {
			// Two numbers of length/2 digits each, so an odd length loses one character: 9 gives
			// 8.
			return randomDigitString(length/2) + randomDigitString(length/2);
		} else {
			byte bytes[] = new byte[length/2];
			SecureRandom random = new SecureRandom();
			random.nextBytes(bytes);
			return new String(org.bouncycastle.util.encoders.Hex.encode(bytes));
		}
	}
	
	public static int randomDigits(int digits) {
		SecureRandom random = new SecureRandom();
		int min = (int) Math.pow(10, digits-1);
		return random.nextInt(min * 10 - min) + min;
	}

	private static String randomDigitString(int digits) {
		if (digits <= 9) return "" + randomDigits(digits);
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		sb.append(1 + random.nextInt(9));
		for (int i = 1; i < digits; i++) sb.append(random.nextInt(10));
		return sb.toString();
	}
}
