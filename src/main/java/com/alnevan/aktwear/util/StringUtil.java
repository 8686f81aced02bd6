package com.alnevan.aktwear.util;

/**
 * String checks.
 */
public class StringUtil {

	/** True for a string that is not null and not only whitespace. */
	public static boolean stringValid(String s) {
		return s != null && s.trim().length() > 0;
	}
}
