/*
 * Carries a play request tagged EV_PLAY_PLAYing and labelled "PlayAction". It points at the media
 * either by an AbstractFile or by a URL string, optionally with parsed metadata. A constructor
 * leaves null whichever source it doesn't take, so callers check getFile and getUrl to see which
 * form was given. getUrlwithOutlpcmhead returns that URL with its lpcm- prefix trimmed.
 */
package com.selnelor.dlna.dmr.action;

import com.selnelor.dlna.dmr.util.DMRFileInfo;
import com.selnelor.dlna.file.AbstractFile;

public class PlayAction extends BaseAction {

	private static final long serialVersionUID = 9102253583415654611L;

	/**
	 * Null unless one of the String constructors set it.
	 */
	private String url = null;

	private AbstractFile file;
	
	private DMRFileInfo dmrFileInfo = null;
	
	public PlayAction(Controller controller, AbstractFile file) {
		this.controller = controller;
		this.file = file;
		actionCode = ActionCode.EV_PLAY_PLAYing;
		ActionType = "PlayAction";
	}
	
	public PlayAction(Controller controller, AbstractFile file, DMRFileInfo dmrFileInfo) {
		this.controller = controller;
		this.file = file;
		this.dmrFileInfo = dmrFileInfo;
		actionCode = ActionCode.EV_PLAY_PLAYing;
		ActionType = "PlayAction";
	}
	
	public PlayAction(Controller controller, String url, DMRFileInfo dmrFileInfo) {
		this.controller = controller;
		this.dmrFileInfo = dmrFileInfo;
		actionCode = ActionCode.EV_PLAY_PLAYing;
		this.url = url;
		ActionType = "PlayAction";
	}

	public PlayAction(Controller controller, String url) {
		this.controller = controller;
		actionCode = ActionCode.EV_PLAY_PLAYing;
		this.url = url;
		ActionType = "PlayAction";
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
	 * Strips a "lpcm-" prefix. For "x/lpcm-song.wav?rate=44100" it returns "song.wav", the text
	 * after "lpcm-" up to the first "?" after it, or to the end when there is none.
	 */
	public String getUrlwithOutlpcmhead() {
		// A null URL comes back as null, and a URL without the prefix comes back unchanged.
		if (url == null)
			return url;
		int index = url.indexOf("lpcm-");
		if (index < 0) {
			return url;
		} else {
			// The search for "?" starts at the prefix, so a "?" earlier in the URL is ignored. The
			// +5 steps past the five characters of "lpcm-".
			int end = url.indexOf("?", index);
			return url.substring(index + 5, end < 0 ? url.length() : end);
		}
	}

}
