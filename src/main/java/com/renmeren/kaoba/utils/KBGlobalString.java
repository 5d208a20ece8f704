/*
 * Returns a fixed platform name; it never changes at run time.
 */
package com.renmeren.kaoba.utils;

public class KBGlobalString {

	/** the platform name sent with every request */
	public static String getPlatform() {
		return "android";
	}
}
