/*
 * Parses a metadata XML string into a DMRFileInfo with SAX callbacks. startDocument creates the
 * info object and startElement resets the text and attribute buffers. characters fills the text
 * buffer, and endElement stores that text by tag name, turning each res element into a ResNode.
 * When parsing throws, parse falls back to a string search for the title alone and returns false.
 */
package com.selnelor.dlna.dmr.util;

import com.selnelor.dlna.file.util.BaseHandler;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DMRFileHandler extends BaseHandler
{

    private static final String TAG        = "DMRFileHandler";

    private DMRFileInfo         dmrFileInfo;
    
    /**
     * Reset at every start tag, so any text an element has before a nested child is lost.
     */
    private StringBuffer tagBuffer;
    
    private StringBuffer attrBuffer;

    /*
     * (non-Javadoc)
     * @see com.selnelor.dlna.file.util.BaseHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char ch[], int start, int length)
    {
        // SAX may deliver one element's text in several chunks, so each chunk is appended rather
        // than assigned.
        String valueString = new String(ch, start, length);
        tagBuffer.append(valueString);
    }

    /*
     * (non-Javadoc)
     * @see com.selnelor.dlna.file.util.BaseHandler#endDocument()
     */
    @Override
    public void endDocument()
    {

    }

    /*
     * (non-Javadoc)
     * @see com.selnelor.dlna.file.util.BaseHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String name)
    {
        // Matching uses the qualified name, so the prefixes must be exactly dc: and upnp:, and
        // other elements are ignored.
        if (name.equals("dc:title"))
        {
            dmrFileInfo.setTitle(tagBuffer.toString());
        }else if (name.equals("dc:creator"))
        {
            dmrFileInfo.setCreator(tagBuffer.toString());
        }
        else if (name.equals("dc:date"))
        {
            dmrFileInfo.setDate(tagBuffer.toString());
        }
        else if (name.equals("upnp:album"))
        {
            dmrFileInfo.setAlbum(tagBuffer.toString());
        }
        else if (name.equals("upnp:genre"))
        {
            dmrFileInfo.setGenre(tagBuffer.toString());
        }
        else if (name.equals("upnp:artist"))
        {
            dmrFileInfo.setArtist(tagBuffer.toString());
        }
        else if (name.equals("upnp:albumArtURI"))
        {
        	// Keeps the first album art URI met and skips any later ones.
        	if(dmrFileInfo.getAlbumURI() == null) {
        		dmrFileInfo.setAlbumURI(tagBuffer.toString());
        	}
        }
        else if (name.equals("upnp:class"))
        {
            dmrFileInfo.setUpnpClass(tagBuffer.toString());
        }
        else if (name.equals("res"))
        {
            // Pairs the element's text as the URL with the protocolInfo saved when its start tag
            // was read.
            ResNode resNode = new ResNode();
            String resUrl = tagBuffer.toString();
            String protocolInfo = attrBuffer.toString();
            resNode.setResUrl(resUrl);
            resNode.setProtocolInfo(protocolInfo);
            dmrFileInfo.addCurrentResInf(resNode);
        }
    }

    public DMRFileInfo getFileInfo()
    {
        return dmrFileInfo;
    }

    @Override
    public boolean parse(String content)
    {
        try
        {
            parseXML(this, content);
        }
        catch (ParserConfigurationException e)
        {
            // On any of the three failures only the title is recovered, and false tells the caller
            // the other fields may be missing.
            parseTitle(content);
            return false;
        }
        catch (SAXException e)
        {
            parseTitle(content);
            return false;
        }
        catch (IOException e)
        {
            parseTitle(content);
            return false;
        }

        return true;
    }
    
    public void parseTitle(String content)
    {
        if (content == null)
        {
            return;
        }

        String startTag = "<dc:title>";
        String endTag = "</dc:title>";
        // For "<dc:title>Song</dc:title>", start is 0 and the text runs from 0 + 10 to the end
        // tag, giving "Song". The text is taken raw, with no entity decoding, and a missing tag
        // leaves the title untouched.
        int start = content.indexOf(startTag);
        if (start < 0)
        {
            return;
        }

        int end = content.indexOf(endTag, start);
        if (end < 0)
        {
            return;
        }

        dmrFileInfo.setTitle(content.substring(start + startTag.length(), end));
    }

    @Override
    public void startDocument()
    {
        // Each parse that reaches the document start gets a new object, so fields from an earlier
        // parse don't carry over.
        dmrFileInfo = new DMRFileInfo();
    }

    /*
     * (non-Javadoc)
     * @see com.selnelor.dlna.file.util.BaseHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
     * org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
    {
        attrBuffer = new StringBuffer();
        // getValue gives null when the attribute is absent, and appending a null String writes the
        // text "null", so a res without protocolInfo stores "null".
        attrBuffer.append(attributes.getValue("protocolInfo"));
        tagBuffer = new StringBuffer();
    }
}
