/*
 * DecodeException for a decode that runs out of memory or cannot get a native handle.
 */
package com.selnelor.dlna.util.imagedecode;

public class DecodeOutOfMemoryException extends DecodeException {

	public DecodeOutOfMemoryException() {
		super("out of memory");
	}

	public DecodeOutOfMemoryException(String detailMessage) {
		super(detailMessage);
	}
}
