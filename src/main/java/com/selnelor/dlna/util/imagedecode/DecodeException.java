/*
 * Checked exception that reports a failed image decode.
 */
package com.selnelor.dlna.util.imagedecode;

public class DecodeException extends Exception {

	public DecodeException() {
		super("DecodeException");
	}

	public DecodeException(String detailMessage) {
		super(detailMessage);
	}
}
