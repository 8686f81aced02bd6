package com.alnevan.aktwear.util;

import java.util.regex.Pattern;

/**
 * Phone number checks.
 */
public class TelNumberCheck {

	/** Mainland China mobile numbers: 11 digits, starting with 1 and then 3 to 9. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobile(String number) {
		return number != null && MOBILE.matcher(number).matches();
	}
}
