/*
 * Plain byte constants with no behavior: 0 means success and 1 through 11 each name a distinct
 * failure, compared against a native return byte.
 */
package com.selnelor.dlna.exception;

/**
 * DLNA Native层的返回值。
 */
public class ErrorReturnValue
{
	public static final byte RET_OK = 0;
	public static final byte RET_INVALID_VAL = 1;
	public static final byte RET_GENERIC_ERROR = 2;
	public static final byte RET_EMPTY = 3;
	public static final byte RET_NOMEM = 4;
	public static final byte RET_DEV_UNAVAILABLE = 5;
	public static final byte RET_INVALID_URL = 6;
	public static final byte RET_FAIL = 7;
	public static final byte RET_DMC_BUSY = 8;
	public static final byte RET_NOT_INITIALIZED = 9;
	/**
	 * Hex literals continue the decimal sequence: 0xa is 10 and 0xb is 11.
	 */
	public static final byte RET_EXIST = 0xa;
	public static final byte RET_INVALID_PARAM = 0xb;
}
