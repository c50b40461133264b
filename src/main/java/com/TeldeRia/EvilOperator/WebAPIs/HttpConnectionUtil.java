package com.TeldeRia.EvilOperator.WebAPIs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one place that makes HTTP requests. Cookies are kept between calls, so the captcha fetched
 * and the login that answers it are one session with the service.
 */
public class HttpConnectionUtil {

	private static final CookieManager cookies = new CookieManager();

	/** Returns the body of a GET of the url; a failed request or an error status throws. */
	public static byte[] get(String url) throws IOException {
		URI uri = URI.create(url);
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		for (Map.Entry<String, List<String>> header : cookies.get(uri, new HashMap<String, List<String>>()).entrySet())
			for (String value : header.getValue())
				connection.addRequestProperty(header.getKey(), value);
		try {
			InputStream in = connection.getInputStream();
			cookies.put(uri, connection.getHeaderFields());
			return in.readAllBytes();
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Writes the body of the url to the file at path, which an existing file keeps unless overwrite.
	 * Returns false when the request or the write fails.
	 */
	public static boolean downloadFile(String url, String path, boolean overwrite) {
		File file = new File(path);
		if (file.exists() && !overwrite)
			return true;
		try {
			byte[] body = get(url);
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String getTextBetweenTags(String text, String start, String end) {
		return StringUtils.getTextBetweenTags(text, start, end);
	}
}
