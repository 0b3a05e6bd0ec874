package com.selnelor.dlna.file.util;

import com.selnelor.dlna.file.AbstractFile;
import com.selnelor.dlna.file.DMSFile;
import com.selnelor.dlna.file.FileType;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds DMSFile entries from a media listing. Fields are gathered from child end tags and
 * committed when the "item" element closes.
 */
public class FileHandler extends BaseHandler {

	private static final String TAG = "FileHandler";
	private Stack<String> tagStack = new Stack<String>();
	private Vector<AbstractFile> files = new Vector<AbstractFile>();
	private StringBuffer tagBuffer = new StringBuffer();

	private String id;
	private String name;
	private FileType type;
	private String url;
	private String album;
	private String artist;
	private long fileSize;
	private String date;
	private String genre;
	private String albumArtURI;
	private int sumNumFile;
	private int numOfChildren;

	private AbstractFile file;

	/**
	 * handle the character information in the element
	 * 
	 * @param ch
	 *            , the character array
	 * @param start
	 *            , the start position in the character array
	 * @param length
	 *            , the number of characters to use from the character array
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		String value = new String(ch, start, length);
		// Text may arrive in several chunks, so it is accumulated until the end tag.
		tagBuffer.append(value);
	}

	/**
	 * handle the end of the document
	 */
	@Override
	public void endDocument() {
		// This runs after the last item is committed, so the -1 shows up only on files created by
		// a later parse with no rootmedia total.
		sumNumFile = -1;
	}

	/**
	 * handle the end of the element , mainly process info of the element
	 * 
	 * @param uri
	 *            , the Namespace URI
	 * @param name
	 *            , the local-name (the name of the element without prefix)
	 * @param qName
	 *            , Qualified XML Name, prefix : local-name
	 */
	@Override
	public void endElement(String uri, String name, String qName) {
		// Every start tag pushes, so this pop always has a matching push.
		tagStack.pop();

		if (qName.equals("item")) {
			// Items that lack a POS element, id, name or a valid type are skipped. Either way the
			// per-item fields are reset, so their values never leak into the next item.
			if (null != file && this.id != null && this.name != null
					&& this.type != null && file instanceof DMSFile) {
				((DMSFile) file).setId(this.id);
				file.setName(this.name);
				file.setFileType(this.type);
				((DMSFile) file).setUrl(this.url);

				((DMSFile) file).setSumNumOfSubFiles(sumNumFile);
				((DMSFile) file).setNumOfChildren(this.numOfChildren);
				((DMSFile) file).setAlbum(this.album);
				((DMSFile) file).setArtist(this.artist);
				file.setFileSize(this.fileSize);
				((DMSFile) file).setDate(this.date);
				((DMSFile) file).setGenre(this.genre);
				((DMSFile) file).setAlbumArtURI(this.albumArtURI);

				files.add(file);
			}
			this.id = null;
			this.name = null;
			this.type = null;
			this.file = null;

			this.url = null;
			this.numOfChildren = 0;
			this.album = null;
			this.artist = null;
			this.fileSize = 0;
			this.date = null;
			this.genre = null;
			this.albumArtURI = null;
		} else if (qName.equals("OBJID")) {
			this.id = tagBuffer.toString();
		} else if (qName.equals("NAME")) {
			this.name = tagBuffer.toString();
		} else if (qName.equals("TYPE")) {
			try {
				// A non-numeric TYPE is ignored, and an unmapped number returns before assignment.
				// Either way type stays null and the item is rejected at "item".
				int typeValue = Integer.parseInt(tagBuffer.toString());
				FileType tmpType;
				switch (typeValue) {
				case 1:// video
					tmpType = FileType.VIDEO;
					break;
				case 2:// Audio
					tmpType = FileType.AUDIO;
					break;
				case 3:// Image
					tmpType = FileType.IMAGE;
					break;
				case 4:// Directory
					tmpType = FileType.DIRECTORY;
					break;
				default:
					return;
				}
				this.type = tmpType;
			} catch (NumberFormatException e) {

			}

		} else if (qName.equals("URL")) {
			this.url = tagBuffer.toString();
		} else if (qName.equals("POS")) {
			// POS creates the DMSFile, so it must close before "item" or the item is discarded.
			file = new DMSFile();
		} else if (qName.equals("childCount")) {
			if (tagBuffer.toString().length() != 0) {
				try {
					this.numOfChildren = Integer.parseInt(tagBuffer.toString());
				} catch (NumberFormatException e) {
					this.numOfChildren = 0;
				}
			} else {
				this.numOfChildren = 0;
			}
		} else if (qName.equals("album")) {
			this.album = tagBuffer.toString();
		} else if (qName.equals("artist")) {
			this.artist = tagBuffer.toString();
		} else if (qName.equals("size")) {
			try {
				fileSize = Long.parseLong(tagBuffer.toString());
			} catch (NumberFormatException e) {
				fileSize = 0;
			}
		} else if (qName.equals("date")) {
			this.date = tagBuffer.toString();
		} else if (qName.equals("genre")) {
			this.genre = tagBuffer.toString();
		} else if (qName.equals("albumArtURI")) {
			this.albumArtURI = tagBuffer.toString();
		}
	}

	@Override
	public Vector<AbstractFile> getFiles() {
		return files;
	}

	@Override
	public boolean parse(String content) {
		try {
			BaseHandler.parseXML(this, content);
		} catch (ParserConfigurationException e) {
			return false;
		} catch (SAXException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@Override
	public void startDocument() {
		return;
	}

	/**
	 * handle the start of the element
	 * 
	 * @param uri
	 *            , the Namespace URI
	 * @param name
	 *            , the local-name (the name of the element without prefix)
	 * @param qName
	 *            , Qualified XML Name, prefix : local-name
	 * @param attributes
	 *            , the attributes
	 */
	@Override
	public void startElement(String uri, String name, String qName,
			Attributes attributes) {
		tagStack.push(qName);
		if (qName.equals("rootmedia")) {
			try {
				// A missing total attribute passes null, and Integer.parseInt(null) throws
				// NumberFormatException, so sumNumFile becomes 0.
				sumNumFile = Integer.parseInt(attributes.getValue("total"));
			} catch (NumberFormatException e) {
				sumNumFile = 0;
			}
		}
		// The shared buffer is cleared on every start tag, so the text of a mixed-content parent
		// holds only the text after its last child.
		tagBuffer.setLength(0);

	}

}
