/*
 * Holds two public, mutable settings: an optional kind and a beta flag.
 */
package com.zenvatix.siobase.common;

public class pPragma {

	public static enum pragmaKindEnum {
		neo_cli_market
	}

	/**
	 * Null until assigned, meaning no kind is chosen.
	 */
	public pragmaKindEnum PRAGMAKIND = null;

	public boolean ISBETA = false;

}
