package com.TeldeRia.EvilOperator.WebAPIs;

public class StringUtils {

	/**
	 * Returns the text between the first start tag and the end tag after it, or an empty string when
	 * either tag is missing.
	 */
	public static String getTextBetweenTags(String text, String start, String end) {
		int from = text.indexOf(start);
		if (from < 0)
			return "";
		from += start.length();
		int to = text.indexOf(end, from);
		return to < 0 ? "" : text.substring(from, to);
	}
}
