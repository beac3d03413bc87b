/*
 * Reports whether a string is null or has zero length.
 */
package net.alrinex.android.dhqq.util;

public class StringUtil {
	public static boolean isNullOrEmpty(String str) {
		return null == str || str.length() < 1;
	}
	
}
