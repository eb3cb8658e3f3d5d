/*
 * SAX handler that reads the integer text of totalRecord and vs elements into the package-visible
 * fields totalRecord and vs. startElement sets a tag flag and endElement clears it. characters
 * parses text only while currentTag equals exactly one of those flags.
 */
package com.torbedor.iReader.read.chap;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class TotalRecordHandler extends DefaultHandler2
{
	private int currentTag;
	private static final int RECORDTAG = 0x120;
	private static final int VSTAG = 0x100;
	int totalRecord;
	int vs;
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		// For example, <totalRecord>42</totalRecord> sets currentTag to RECORDTAG, so the text
		// "42" is parsed to 42. Empty text gives 0, and non-numeric text makes Integer.parseInt
		// throw NumberFormatException out of the parse.
		if (currentTag == RECORDTAG)
		{
			String str = new String(ch, start, length);
			totalRecord = TextUtils.isEmpty(str)?0:Integer.parseInt(str);

		} else if (currentTag == VSTAG)
		{
			String str = new String(ch, start, length);
			vs = Integer.parseInt(str);
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		if (localName.compareTo("totalRecord") == 0)
		{
			currentTag &= (~RECORDTAG);
		} else if (localName.compareTo("vs") == 0)
		{
			currentTag &= (~VSTAG);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		if (localName.compareTo("totalRecord") == 0)
		{
			currentTag |= RECORDTAG;
		} else if (localName.compareTo("vs") == 0)
		{
			currentTag |= VSTAG;
		}
	}

}
