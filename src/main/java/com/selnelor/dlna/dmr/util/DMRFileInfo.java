package com.selnelor.dlna.dmr.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Metadata of the media a control point sends with its open request, as DMRFileHandler reads it
 * from the DIDL-Lite text. It travels to the player inside the actions, so it is Serializable.
 */
public class DMRFileInfo implements Serializable {
	/**
	 * Every field, duration included, is kept as a string. None is parsed or checked.
	 */
	private String title;
	private String creator;
	private String date;
	private String album;
	private String genre;
	private String artist;
	private String albumURI;
	private String upnpClass;
	private String duration;
	/**
	 * Null until the first addCurrentResInf. Serializing this object needs ResNode to be
	 * Serializable as well.
	 */
	private List<ResNode> currentResInfs;

	/**
	 * Keeps insertion order. A duplicate entry is added again.
	 */
	public void addCurrentResInf(ResNode resNode) {
		if (currentResInfs == null) {
			currentResInfs = new ArrayList<ResNode>();
		}
		currentResInfs.add(resNode);
	}

	public String getAlbum() {
		return album;
	}

	public String getAlbumURI() {
		return albumURI;
	}

	public String getArtist() {
		return artist;
	}

	public String getCreator() {
		return creator;
	}

	/**
	 * The res entries in document order; null when the metadata had none.
	 */
	public List<ResNode> getCurrentResInfs() {
		// The live list is returned, so a caller's changes alter this object.
		return currentResInfs;
	}

	public String getDate() {
		return date;
	}

	public String getDuration() {
		return duration;
	}

	public String getGenre() {
		return genre;
	}

	public String getTitle() {
		return title;
	}

	public String getUpnpClass() {
		return upnpClass;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setAlbumURI(String albumURI) {
		this.albumURI = albumURI;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpnpClass(String upnpClass) {
		this.upnpClass = upnpClass;
	}
}
