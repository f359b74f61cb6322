/*
 * Checked exception that carries an integer code and a message, read through the
 * MediaPlayerExceptionIF getters. Setters can change both after construction.
 */
package com.tordevio.lordshivasongs.util;

public class MediaPlayerException extends Exception implements MediaPlayerExceptionIF {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays -1 unless the two-argument constructor or setErrorCode sets it.
	 */
	int errCode = -1 ;
	String errMsg = null ;

	public MediaPlayerException() {
		super() ;
	}

	public MediaPlayerException(int errCode, String errMsg) {
		super(errMsg) ;

		this.errCode = errCode ;
		this.errMsg = errMsg ;
	}

	public void setErrorCode(int errCode) {
		this.errCode = errCode ;
	}
	
	public void setErrorMessage(String errMsg) {
		this.errMsg = errMsg ;
	}

	@Override
	public int getErrorCode() {
		return this.errCode ;
	}

	@Override
	public String getErrorMessage() {
		return this.errMsg ;
	}

}
