package com.velverel.music.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps a list of names in one preference string, joined with ";".
 */
public final class StringHelper {

	public static String toStringAll(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(";");
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * The inverse of toStringAll; an empty string gives an empty list, and empty entries are kept
	 * so that a lyric's times and words stay paired.
	 */
	public static List<String> spiltString(String s) {
		if (s.length() == 0) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Arrays.asList(s.split(";", -1)));
	}
}
