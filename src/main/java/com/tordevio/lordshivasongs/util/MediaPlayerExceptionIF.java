package com.tordevio.lordshivasongs.util;

/**
 * an interface for exception classes of MediaPlayer
 */
public interface MediaPlayerExceptionIF {

	/**
	 * MediaPlayerException returns -1 and null here when nothing was set.
	 */
	public int getErrorCode() ;
	public String getErrorMessage() ;
	
}
