package com.TeldeRia.EvilOperator.WebAPIs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The web service's calls. Each returns the reply body as its caller parses it, or an empty string
 * when the request fails. The service's address is the system property eviloperator.service.
 */
public class EvilOperatorApiCalls {

	static String url(String path, String... params) {
		StringBuilder url = new StringBuilder(System.getProperty("eviloperator.service", "http://localhost:8080"));
		url.append(path);
		for (int i = 0; i < params.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(params[i]).append('=');
			url.append(URLEncoder.encode(String.valueOf(params[i + 1]), StandardCharsets.UTF_8));
		}
		return url.toString();
	}

	static String text(String path, String... params) {
		try {
			return new String(HttpConnectionUtil.get(url(path, params)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** JSON with "down", 1 while the service is down. */
	public static String getConstants() {
		return text("/constants");
	}

	/** JSON with "number", the free pranks left to the device today. */
	public static String getFreePranksNum(String deviceId) {
		return text("/freepranks", "deviceid", deviceId);
	}

	/** Markup with &lt;number&gt;, the tokens left on the token id. */
	public static String getUserPrankCount(String tokenId, String deviceId) {
		return text("/prankcount", "tokenid", tokenId, "deviceid", deviceId);
	}

	/** A new captcha for this session, or null when it can't be fetched. */
	public static Bitmap getCaptchaImage() {
		try {
			byte[] png = HttpConnectionUtil.get(url("/captcha"));
			return BitmapFactory.decodeByteArray(png, 0, png.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Markup with &lt;result&gt;: 1 logged in, 2 unknown token id, 3 wrong captcha. */
	public static String login(String captcha, String tokenId) {
		return text("/login", "captcha", captcha, "tokenid", tokenId);
	}

	/** Markup with &lt;error&gt;: 0 submitted, 1 missing fields, 2 invalid verifier, 3 name too long, 4 already submitted. */
	public static String submitPrank(String callId, String shortName, String userName) {
		return text("/submit", "callid", callId, "shortname", shortName, "username", userName);
	}

	/** JSON of the placed call, or with "error" holding why it was refused. */
	public static String placeFreePrank(String phone1, String phone2, boolean record, String deviceId) {
		return text("/freecall", "phone1", phone1, "phone2", phone2, "record", record ? "1" : "0", "deviceid", deviceId);
	}

	/** JSON of the placed call, or with "error" holding why it was refused; costs a token a minute. */
	public static String placeTokenPrank(String tokenId, String deviceId, String phone1, String phone2,
			String callerId1, String callerId2, int minutes, boolean record) {
		return text("/tokencall", "tokenid", tokenId, "deviceid", deviceId, "phone1", phone1, "phone2", phone2,
				"callerid1", callerId1, "callerid2", callerId2, "length", String.valueOf(minutes),
				"record", record ? "1" : "0");
	}
}
