package com.obtafen.stereo.recorder;

/**
 * Code module with no process globals of its own.
 */
public class detecter {
	public static String _process_globals() throws Exception{
		return "";
	}
}
