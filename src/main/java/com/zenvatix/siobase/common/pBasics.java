/*
 * Null-safe string checks: a non-empty test, and equality where two nulls match.
 */
package com.zenvatix.siobase.common;

public class pBasics {

	public static boolean isNotNullAndEmpty(String value) {
		return value!=null && !value.isEmpty();
	}

	public static boolean isEquals(String first, String second) {
		return first==null ? second==null : first.equals(second);
	}

}
