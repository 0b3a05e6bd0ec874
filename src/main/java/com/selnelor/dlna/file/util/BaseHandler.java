/*
 * Base for SAX handlers that turn an XML string into lists of files or devices. A subclass
 * implements the callbacks and parse, and both handlers shown call parseXML from parse. parseXML
 * builds a fresh reader, registers the handler and feeds it the string, so results build up in the
 * handler's own fields. getFiles and getDevices return null unless a subclass overrides them.
 */
package com.selnelor.dlna.file.util;

import com.selnelor.dlna.file.AbstractFile;
import com.selnelor.dlna.file.DLNADevice;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseHandler extends DefaultHandler {

	public abstract boolean parse(String content);
	
	@Override
	public abstract void characters(char[] ch, int start, int len);

	@Override
	public abstract void endDocument();

	@Override
	public abstract void endElement(String uri, String localName, String name);
	public Vector<AbstractFile> getFiles() {
		return null;
	}

	public Vector<DLNADevice> getDevices() {
		return null;
	}
	
	@Override
	public abstract void startDocument();
	@Override
	public abstract void startElement(String uri, String localName, String name, Attributes attributes);
	
	public static void parseXML(BaseHandler handler, String content) throws IOException, ParserConfigurationException, SAXException {
		// Null or empty content returns without any callback or exception, so a caller sees
		// success and empty results.
		if (null == content || content.length() == 0)
			return;

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();

		XMLReader reader = parser.getXMLReader();
		// With namespace processing off, the parser reports plain element names in qName, which
		// the subclasses match against; localName may be empty.
		reader.setFeature("http://xml.org/sax/features/namespaces", false);
		reader.setFeature("http://xml.org/sax/features/namespace-prefixes",
				false);
		// content comes from remote devices, so external entities are not resolved
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setContentHandler(handler);
		StringReader content_reader = new StringReader(content);
		InputSource source = new InputSource(content_reader);
		reader.parse(source);
		content_reader.close();
	}
}
