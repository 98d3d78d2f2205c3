package com.ad4screen.sdk.service.modules.tracking;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps the trimmed text of the first non-blank "error" element in a response. error stays null
 * when there is none.
 */
public class ErrorResponseHandler extends DefaultHandler
{
    public String error;

    private StringBuilder buffer = new StringBuilder(1024);

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
        // Resets state for each document, so one instance can parse several responses.
        buffer = new StringBuilder(1024);
        error = null;
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException
    {
        super.characters(ch, start, length);
        buffer.append(ch, start, length);
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        // The buffer restarts at every opening tag. For an error element with children, only the
        // text after the last child's opening tag is kept.
        if (error == null)
        {
            buffer = new StringBuilder(1024);
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        // The first non-blank error wins. Blank error elements are ignored, and later ones are
        // still checked. The name is taken from qName, without its prefix, because localName is
        // empty with a parser that is not namespace-aware.
        if (error == null && "error".equalsIgnoreCase(qName.substring(qName.indexOf(':') + 1)))
        {
            final String text = buffer.toString().trim();
            if (text.length() > 0)
            {
                error = text;
            }
        }
    }

    @Override
    public InputSource resolveEntity(final String publicId, final String systemId)
    {
        // External entities declared in a response are never loaded
        return new InputSource(new StringReader(""));
    }
}
