/*
 * Carries the media to open, tagged EV_PLAY_OPEN, either as an AbstractFile or as a URL string,
 * optionally with parsed metadata. It mirrors PlayAction's fields and getters but leaves
 * ActionType unset.
 */
package com.selnelor.dlna.dmr.action;

import com.selnelor.dlna.dmr.util.DMRFileInfo;
import com.selnelor.dlna.file.AbstractFile;

public class SetURLAction extends BaseAction {

	private static final long serialVersionUID = 9102253583415654610L;
	
	/**
	 * Null unless a URL constructor set it; the file constructors leave it null, and the URL
	 * constructors leave file null.
	 */
	private String url = null;
	
	private AbstractFile file;
	
	private DMRFileInfo dmrFileInfo = null;

	public SetURLAction(Controller controller, AbstractFile file) {
		this.controller = controller;
		this.file = file;
		actionCode = ActionCode.EV_PLAY_OPEN;
	}
	
	public SetURLAction(Controller controller, AbstractFile file, DMRFileInfo dmrFileInfo) {
		this.controller = controller;
		this.file = file;
		this.dmrFileInfo = dmrFileInfo;
		actionCode = ActionCode.EV_PLAY_OPEN;
	}
	
	public SetURLAction(Controller controller, String url, DMRFileInfo dmrFileInfo) {
		this.controller = controller;
		this.dmrFileInfo = dmrFileInfo;
		actionCode = ActionCode.EV_PLAY_OPEN;
		this.url = url;
	}

	public SetURLAction(Controller controller, String url) {
		this.controller = controller;
		actionCode = ActionCode.EV_PLAY_OPEN;
		this.url = url;
	}

	public AbstractFile getFile() {
		return file;
	}

	public DMRFileInfo getFileInfo() {
		return dmrFileInfo;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Same rule as PlayAction: the text after "lpcm-" up to the next "?" or the end.
	 */
	public String getUrlwithOutlpcmhead() {
		// A null URL passes through as null, and a URL without "lpcm-" comes back unchanged.
		if (url == null)
			return url;
		int index = url.indexOf("lpcm-");
		if (index < 0) {
			return url;
		} else {
			// The "?" search starts at the prefix, so earlier query marks are skipped, and index +
			// 5 steps past "lpcm-".
			int end = url.indexOf("?", index);
			return url.substring(index + 5, end < 0 ? url.length() : end);
		}
	}

}
