/*
 * Writes a message at error level under the "MyTag" tag.
 */
package com.elnonia.core.utils;

import android.util.Log;

public class MyLog {

	public static void log(String string){
		Log.e("MyTag", string);
	}
}
