// Stand-in for the host framework's string helpers.
package com.taurus.core.util;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
