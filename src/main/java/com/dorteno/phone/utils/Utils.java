package com.dorteno.phone.utils;

public class Utils {
	/**
	 * True for a value that holds more than whitespace.
	 */
	public static boolean isAvailable(String value) {
		return value != null && !value.trim().equals("");
	}
}
