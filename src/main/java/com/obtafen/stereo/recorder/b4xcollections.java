package com.obtafen.stereo.recorder;

/**
 * Code module with no process globals of its own.
 */
public class b4xcollections {
	public static String _process_globals() throws Exception{
		return "";
	}
}
