// Stand-in for the iPayy SDK's in.verse.mpayment.util.PaymentUtils (not served by any registry): string
// and permission helpers, and the parser of the "k=v&k=v" result text the payment page hands to the
// JS bridge (r, cc, tx, td, ac, c, tf, ec, em).
package in.verse.mpayment.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class PaymentUtils {

	private PaymentUtils() {
	}

	public static boolean hasPermission(Context context, String permission) {
		return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static Map<String, String> parseResponse(String response) {
		Map<String, String> result = new HashMap<String, String>();
		if (isEmpty(response)) {
			return result;
		}
		for (String pair : response.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			result.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
		return result;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
