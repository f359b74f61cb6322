/*
 * Defines consecutive integer error codes 1000 through 1005 for invalid arguments, missing keys or
 * content IDs, absent or empty content, and failed inserts.
 */
package com.tordevio.lordshivasongs.util.error;

public class ErrorCode {

    public final static int INVALID_ARGUMENTS           = 1000 ;
    public final static int PRIMARY_KEY_MISSING         = 1001 ;
    public final static int CONTENT_ID_MISSING          = 1002 ;
    public final static int CONTENT_NOT_FOUND           = 1003 ;
    public final static int EMPTY_CONTENT_DB            = 1004 ;
    public final static int CONTENTINFO_INSERT_FAILED   = 1005 ;
	
}
