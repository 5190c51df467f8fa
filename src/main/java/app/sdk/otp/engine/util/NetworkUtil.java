package app.sdk.otp.engine.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtil {

	public static String getNetworkOperator(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null ? "" : manager.getNetworkOperatorName();
	}

	/**
	 * name=value pairs split at '&' and the first '='; values stay URL-encoded.
	 */
	public static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}
}
