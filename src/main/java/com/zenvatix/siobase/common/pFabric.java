/*
 * Writes reported events and exceptions to the Android error log, tagged pFabric.
 */
package com.zenvatix.siobase.common;

import android.util.Log;

public class pFabric {

	public static void reportEvent(String event) {
		Log.e("pFabric", event);
	}

	public static void reportEvent(Throwable thrown) {
		Log.e("pFabric", "Exception reported", thrown);
	}

}
