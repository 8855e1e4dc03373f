/*
 * Holds the current pPragma in a replaceable static field.
 */
package com.zenvatix.siobase.common;

public class psCommon {

	public static pPragma currentPragma = new pPragma();

}
