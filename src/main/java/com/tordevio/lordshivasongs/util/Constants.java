/*
 * Holds shared static constants: two auto-hide settings, a click-toggle flag, two broadcast action
 * names and a launch key string.
 */
package com.tordevio.lordshivasongs.util;

public class Constants {
	public static final boolean AUTO_HIDE = true;

	/**
	 * Measured in milliseconds, so 3000 is three seconds.
	 */
	public static final int AUTO_HIDE_DELAY_MILLIS = 3000;

	public static final boolean TOGGLE_ON_CLICK = true;

	public final static String BROADCAST_ACTION_PLAYBACK_STARTED = "com.tordevio.deepsleep.PLAYBACK_STARTED";
	public final static String BROADCAST_ACTION_PLAYBACK_COMPLETED = "com.tordevio.deepsleep.PLAYBACK_COMPLETED";
	public final static String  KEY_LAUNCH_FROM_SPLASH = "LAUNCH_FROM_SPLASH";

}
