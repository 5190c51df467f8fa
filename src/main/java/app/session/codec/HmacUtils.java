package app.session.codec;

import app.config.ResourceIds;
import app.util.ResourceStrings;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {
	/**
	 * The algorithm name is the resource string with the bit count appended. Key and data use the
	 * platform default charset, and any failure is rethrown unchanged.
	 */
	public static byte[] computeHmac(int bits, String key, String data) {		
		try {
			String algorithm = ResourceStrings.get(ResourceIds.HMAC_ALGORITHM);
			Mac mac = Mac.getInstance(algorithm + bits);
			mac.init(new SecretKeySpec(key.getBytes(),  algorithm + bits));
			return mac.doFinal(data.getBytes());
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// rethrows checked exceptions unchanged without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
