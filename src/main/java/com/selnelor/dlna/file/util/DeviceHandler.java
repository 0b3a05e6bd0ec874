package com.selnelor.dlna.file.util;

import com.selnelor.dlna.file.DLNADevice;
import com.selnelor.dlna.file.DMRDevice;
import com.selnelor.dlna.file.DMSDevice;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds DLNADevice objects from a device list. A device is kept only when a "type" of DMS or DMR
 * was seen and both UUID and name were set before the closing "dev" tag.
 */
public class DeviceHandler extends BaseHandler {
	private static final String TAG = "DeviceHandler";
	private String name;
	private String UUID;
	private Stack<String> tagStack = new Stack<String>();
	private Vector<DLNADevice> devices = new Vector<DLNADevice>();
	private DLNADevice device;
	private StringBuffer tagBuffer;

	/**
	 * handle the group characters inside a tag
	 * 
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		String value = new String(ch, start, length);
		// SAX may split one text node into several calls, so text is appended to the buffer, which
		// startElement resets.
		tagBuffer.append(value);
	}

	/**
	 * handle the end Document
	 */
	@Override
	public void endDocument() {
		return;
	}

	/**
	 * handle the end tag
	 * 
	 * @param uri
	 *            , the qualified name of the namespace
	 * @param name
	 *            , the local name of the namespace
	 * @param qName
	 *            , the name of the end element
	 */
	@Override
	public void endElement(String uri, String name, String qName) {
		// An incomplete dev element is dropped without a trace. Its stored UUID, name and device
		// are cleared all the same, so they never carry into the next dev element.
		if (qName.equals("dev")) {
			if (device != null) {
				if (UUID != null && this.name != null) {
					device.setUUID(UUID);
					device.setName(this.name);
					devices.add(device);
				}
			}
			UUID = null;
			this.name = null;
			device = null;
		} else if (qName.equals("UUID")) {
			UUID = tagBuffer.toString();
			// tagStack is only pushed and popped, never read. "dev" is never pushed, so only the
			// UUID, name and type end tags pop.
			tagStack.pop();
		} else if (qName.equals("name")) {
			this.name = tagBuffer.toString();
			tagStack.pop();
		} else if (qName.equals("type")) {
			// Any type other than "DMS" or "DMR" leaves device unchanged.
			if (tagBuffer.toString().equals("DMS")) {
				device = new DMSDevice();
			} else if (tagBuffer.toString().equals("DMR")) {
				device = new DMRDevice();
			}
			tagStack.pop();
		}

	}

	@Override
	public Vector<DLNADevice> getDevices() {
		return devices;
	}

	/**
	 * parser the content of the xml file
	 * 
	 * @param content
	 *            , the content of the xml file
	 * @return, if parser successful, return true; else return false
	 */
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
	 * handle the start element
	 * 
	 * @param uri
	 *            , the qualified name of the namespace
	 * @param name
	 *            , the local name of the namespace
	 * @param qName
	 *            , the name of the start element
	 * @param attributes
	 *            , the set of the attribute
	 */
	@Override
	public void startElement(String uri, String name, String qName,
			Attributes attributes) {
		if (!qName.equals("dev")) {
			tagStack.push(qName);
		}

		// A new buffer per element, so the text of an end tag holds only that element's own text,
		// provided there are no nested children.
		tagBuffer = new StringBuffer();

	}

}
