package com.selnelor.dlna.player;

/**
 * The thread that decodes an image for the player and reports to DecodeFinishListener. Nothing in
 * this library starts one; only its error type is named.
 */
public class DecodeImageThread {

	/**
	 * 错误信息 of a finished decode.
	 */
	public enum DecodeError {
	}
}
