/*
 * Carries a seek request tagged EV_PLAY_SEEK and labelled "SeekAction". It holds a seek mode, a
 * data type and the target as a string, optionally with the media URL and its parsed metadata. The
 * two nested enums map numeric codes to constants and back through switches. The lpcm helper trims
 * the URL the same way the play and set-URL actions do.
 */
package com.selnelor.dlna.dmr.action;

import com.selnelor.dlna.dmr.util.DMRFileInfo;
import com.selnelor.dlna.file.AbstractFile;

public class SeekAction extends BaseAction {

	public enum SeekMode {
		DLNA_SEEK_MODE_ABS_TIME(0x01), // Seek by time
		DLNA_SEEK_MODE_REL_TIME(0x02),
		DLNA_SEEK_MODE_ABS_COUNT(0x03), // Seek by count
		DLNA_SEEK_MODE_REL_COUNT(0x04);

		private int value;

		private SeekMode(int value) {
			this.value = value;
		}

		/**
		 * Looks up the numeric code, not the ordinal, so 2 gives DLNA_SEEK_MODE_REL_TIME. Any
		 * value outside 1 to 4 gives null, so callers must handle a null mode.
		 */
		public static SeekMode getSeekModeByValue(int value) {
			switch (value) {
			case 1:
				return DLNA_SEEK_MODE_ABS_TIME;
			case 2:
				return DLNA_SEEK_MODE_REL_TIME;
			case 3:
				return DLNA_SEEK_MODE_ABS_COUNT;
			case 4:
				return DLNA_SEEK_MODE_REL_COUNT;
			default:
				return null;
			}
		}

		public int getValue() {
			return value;
		}
	}

	public enum DataType {
		/**
		 * Declared out of numeric order, so the ordinal and the code differ: DLNA_PARA_TYPE_INT32
		 * has ordinal 2 but code 1.
		 */
		DLNA_PARA_TYPE_STRING(0x00), DLNA_PARA_TYPE_UINT32(0x02), DLNA_PARA_TYPE_INT32(0x01);

		private int value;

		private DataType(int value) {
			this.value = value;
		}

		/**
		 * Goes through the switch rather than the ordinal, so 1 returns DLNA_PARA_TYPE_INT32. Any
		 * value other than 0, 1 or 2 returns null.
		 */
		public static DataType getDataTypeByValue(int value) {
			switch (value) {
			case 0:
				return DLNA_PARA_TYPE_STRING;
			case 1:
				return DLNA_PARA_TYPE_INT32;
			case 2:
				return DLNA_PARA_TYPE_UINT32;
			default:
				return null;
			}
		}

		public int getValue() {
			return value;
		}
	}

	private SeekMode mode;

	private DataType type;

	/**
	 * Kept as text whatever the declared type is.
	 */
	private String data = null;

	private String url = null;

	private AbstractFile file = null;
	
	private DMRFileInfo dmrFileInfo = null;
	

	public SeekAction(Controller controller, SeekMode mode, DataType type,
			String data) {
		this.controller = controller;
		actionCode = ActionCode.EV_PLAY_SEEK;
		this.mode = mode;
		this.type = type;
		this.data = data;
		ActionType = "SeekAction";
	}

	public SeekAction(Controller controller, SeekMode mode, DataType type,
			String data, String url, DMRFileInfo dmrFileInfo) {
		this.controller = controller;
		actionCode = ActionCode.EV_PLAY_SEEK;
		this.mode = mode;
		this.type = type;
		this.data = data;
		this.url = url;
		this.dmrFileInfo = dmrFileInfo;
		ActionType = "SeekAction";
	}
	
	/**
	 * Sets only the URL and metadata, so mode, type and data stay null and a consumer must check
	 * them before use.
	 */
	public SeekAction(Controller controller, String url, DMRFileInfo dmrFileInfo) {
		this.controller = controller;
		actionCode = ActionCode.EV_PLAY_SEEK;
		this.url = url;
		this.dmrFileInfo = dmrFileInfo;
		ActionType = "SeekAction";
	}

	public String getData() {
		return data;
	}

	public AbstractFile getFile() {
		return file;
	}

	public DMRFileInfo getFileInfo() {
		return dmrFileInfo;
	}
	
	public SeekMode getMode() {
		return mode;
	}

	public DataType getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns the text between "lpcm-" and the first "?" after it (or the end), or the URL
	 * unchanged when no prefix is present.
	 */
	public String getUrlwithOutlpcmhead() {
		if (url == null)
			return url;
		int index = url.indexOf("lpcm-");
		if (index < 0) {
			return url;
		} else {
			// The "?" search starts at the prefix and +5 skips "lpcm-". For "a?b/lpcm-x.wav" the
			// prefix sits at 4, no "?" follows it, and the result is substring(9) = "x.wav".
			int end = url.indexOf("?", index);
			return url.substring(index + 5, end < 0 ? url.length() : end);
		}
	}

}
